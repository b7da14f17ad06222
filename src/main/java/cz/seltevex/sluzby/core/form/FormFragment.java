/*
 * Drives a server-defined form screen. It loads the form definition either from a URL or from JSON
 * passed in its arguments, and FormBuilder builds the views into the container. It then attaches a
 * picker to each item by its type, such as a date dialog, map, rich-text editor, image list,
 * camera or gallery with crop and upload, grouped-choice dialog or category search. Each picker's
 * result comes back through onActivityResult, is matched to its item by name, label or
 * lastCallFormItemName, and is written into that item, after which visibility rules are
 * re-evaluated. Submitting validates, posts the form, and then either finishes the host activity
 * with the JSON response or hands the next step to a listener.
 */
package cz.seltevex.sluzby.core.form;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.soundcloud.android.crop.Crop;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.ImageListFormGridItemActivity;
import cz.seltevex.sluzby.core.activities.ImageListFormSingleItemActivity;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.fragments.DatePickerDialogFragment;
import cz.seltevex.sluzby.core.fragments.ImageListFormItemFragment;
import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.fragments.SmartGroupedChoiceDialogFragment;
import cz.seltevex.sluzby.core.model.FileResponseData;
import cz.seltevex.sluzby.core.model.FormMessage;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.GroupedChoiceItem;
import cz.seltevex.sluzby.core.model.LatLngSerializable;
import cz.seltevex.sluzby.core.model.TepmPictureId;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.utils.ImageFormHelper;
import cz.seltevex.sluzby.core.ws.QueueProvider;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FormFragment extends Fragment implements Form.FormListener, DatePickerDialogFragment.NoticeDateDialogListener {

    /**
     * Key of the extra that finishActivityWithResult puts on the host activity's own intent,
     * holding the submit response as a JSON string.
     */
    public static final String FORM_JSON_RESPONSE = "FORM_JSON_RESPONSE";

    /**
     * Argument key for the form definition URL; onCreate reads it into formDefinitionUrl.
     */
    protected static final String FORM_DEFINITION_URL_PARAM = "formDefinitionUrlParam";

    /**
     * Argument key for an inline JSON form definition; it is used only when no URL argument is
     * present.
     */
    protected static final String FORM_JSON_PARAM = "FORM_JSON_PARAM";

    /**
     * Argument key for the flag that onCreate copies into isFormSecured, which is later handed to
     * FormBuilder.build.
     */
    protected static final String MUST_BE_SECURED = "MUST_BE_SECURED";

    /**
     * Argument key for the include-submit-button flag that the factory methods write.
     */
    protected static final String INLUDE_SUBMIT_BUTTON = "INLUDE_SUBMIT_BUTTON";

    /**
     * Request code given to the grouped-choice dialog as its target request code, so its result
     * reaches onActivityResult under this value.
     */
    public static final int SMART_GROUPED_CHOICE_REQUEST_CODE = 201;

    /**
     * Request code for SearchSuggestActivity when it is opened to pick a category for a
     * CategoryFormItem.
     */
    public static final int CATEGORY_SELECT_REQUEST_CODE = 202;

    public static final int IMAGE_EDIT_REQUEST_CODE = 203;

    /**
     * Request code for the camera intent started by startCamera; its result starts the crop step.
     */
    public static final int IMAGE_CAPTURE_REQUEST_CODE = 455;

    /**
     * File name for the camera output. It goes in the external storage root when that is mounted,
     * or in the app cache otherwise, so each capture overwrites the previous one.
     */
    public static final String CAPTURE_FILE_NAME = "capturedImage.jpg";

    /**
     * Extra key under which the grouped-choice dialog returns its groups; the first returned value
     * per label is cached in smartGroups.
     */
    public static final String SMART_GROUPED_CHOICE_GROUP = "SMART_GROUPED_CHOICE_GROUP";

    public static final String SMART_GROUPED_CHOICE_SELECTED_ITEM = "SMART_GROUPED_CHOICE_SELECTED_ITEM";

    public static final String SMART_GROUPED_CHOICE_LABEL = "SMART_GROUPED_CHOICE_LABEL";

    /**
     * The loaded form, null until buildForm or createFormFromStaticView runs. Because the instance
     * is retained, it survives configuration changes and onActivityCreated does not load it again.
     */
    protected Form form;

    /**
     * When this is non-null it takes precedence over formDefinitionJson as the definition source.
     */
    protected String formDefinitionUrl;

    protected String formDefinitionJson;

    protected View loadingView;

    protected TextView errorTextView;

    protected LinearLayout formContainerLayout;

    protected ScrollView formScrollView;

    /**
     * Passed to FormBuilder.build. Whether the definition request is secured depends on login
     * state, not on this flag.
     */
    protected boolean isFormSecured = false;

    protected FormFragmentListener formFragmentListener;

    /**
     * File Uri handed to the camera as its output. It is kept here because the capture result is
     * read from this field and not from the returned intent; it is then used as the crop source.
     */
    protected Uri selectedImageUri;

    /**
     * Created lazily by the first SmartGroupedChoiceFormItem during setListeners and shared by all
     * such items; onStop stops it and sets it back to null.
     */
    private QueueProvider queueProvider;

    /**
     * Groups returned by the grouped-choice dialog, keyed by item label. Once a label has an
     * entry, later taps open the dialog with these groups instead of the item's own groups.
     */
    protected Map<String, GroupedChoiceGroups> smartGroups = new HashMap<>();

    /**
     * Name of the file item that last opened the camera or gallery. The crop and capture results
     * carry no item name, so those onActivityResult branches look the item up by this value.
     */
    protected String lastCallFormItemName = "";

    /**
     * String resource shown by the success dialog after the last step is submitted; it is
     * protected so it can be replaced.
     */
    protected int dialogMessage = R.string.submit_confirm_message;

    /**
     * Request code for the combined camera and storage-write permission request made in
     * openCamera.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 2;

    public void setFormFragmentListener(FormFragmentListener formFragmentListener) {
        this.formFragmentListener = formFragmentListener;
    }

    /**
     * With no arguments both definition sources stay null, so onActivityCreated loads nothing; a
     * form must then come from createFormFromStaticView.
     */
    public static FormFragment newInstance() {
        return new FormFragment();
    }

    /**
     * Delegates with includeSubmitButton set to true.
     */
    public static FormFragment newInstance(String formDefinitionUrl, boolean isFormIsSecured) {
        return newInstance(formDefinitionUrl, isFormIsSecured, true);
    }

    public static FormFragment newInstance(String formDefinitionUrl, boolean isFormIsSecured, boolean includeSubmitButton) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString(FORM_DEFINITION_URL_PARAM, formDefinitionUrl);
        args.putBoolean(MUST_BE_SECURED, isFormIsSecured);
        args.putBoolean(INLUDE_SUBMIT_BUTTON, includeSubmitButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No URL argument is set here, so onActivityCreated takes the JSON branch and parses this
     * string synchronously.
     */
    public static FormFragment newInstanceWithJson(String json, boolean isFormIsSecured, boolean includeSubmitButton) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString(FORM_JSON_PARAM, json);
        args.putBoolean(MUST_BE_SECURED, isFormIsSecured);
        args.putBoolean(INLUDE_SUBMIT_BUTTON, includeSubmitButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment;
     * arguments travel in the Bundle instead.
     */
    public FormFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes. That keeps the built form, and
        // onActivityCreated skips reloading it when form is already set; onViewStateRestored
        // moves its views into the new view.
        setRetainInstance(true);
        // Lets the fragment contribute to the options menu of its host.
        setHasOptionsMenu(true);
        // Keys missing from the Bundle come back as null or false, so a partial Bundle leaves the
        // matching source unset.
        if (getArguments() != null) {
            formDefinitionUrl = getArguments().getString(FORM_DEFINITION_URL_PARAM);
            isFormSecured = getArguments().getBoolean(MUST_BE_SECURED);
            formDefinitionJson = getArguments().getString(FORM_JSON_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_form, container, false);
    }

    /**
     * Looks up the views used by loading, submit and the violation summary. formContainerLayout is
     * where FormBuilder places rows and where rows of a retained form are moved.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        formContainerLayout = (LinearLayout) view.findViewById(R.id.formContainer);
        formScrollView = (ScrollView) view.findViewById(R.id.formScrollView);
        loadingView = view.findViewById(R.id.loadingView);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
    }

    /**
     * Loads the definition only while form is null, which means on first creation, or on
     * re-creation if an earlier load failed. The URL route is asynchronous and shows the loading
     * view until the callback fires. The JSON route builds at once.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (form == null) {
            if(formDefinitionUrl != null) {
                RestCallback<FormDefinition> formDefinitionCallback = new RestCallback<FormDefinition>() {
                    @Override
                    public void onStarting() {
                        loadingView.setVisibility(View.VISIBLE);
                        formScrollView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted(RestResponse<FormDefinition> response) {
                        loadingView.setVisibility(View.GONE);
                        formScrollView.setVisibility(View.VISIBLE);
                        // On success the form is built from the result; on failure the status code
                        // and exception go to ErrorHandler and the form stays null.
                        if (response.isValid()) {
                            buildForm(response.getResult());
                        } else {
                            ErrorHandler.displayError(getView(), response.getException().statusCode, response.getException(), getActivity());
                        }
                    }
                };
                SluzbyRestClient restClient = new SluzbyRestClient();
                // A secured GET is used whenever any user is logged in, regardless of
                // isFormSecured.
                if (AccountManager.isAnyUserLogedIn()) {
                    restClient.getSecuredAsync(formDefinitionUrl, formDefinitionCallback, FormDefinition.class, null);
                } else {
                    restClient.getAsync(formDefinitionUrl, formDefinitionCallback, FormDefinition.class);
                }
            } else if(!TextUtils.isEmpty(formDefinitionJson)){
                // Parse or build errors are only printed, which leaves the form null and an empty
                // scroll view on screen.
                try {
                    loadingView.setVisibility(View.GONE);
                    formScrollView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    FormDefinition formDefinition =  gson.fromJson(formDefinitionJson,FormDefinition.class);
                    buildForm(formDefinition);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A retained built form moves its views, with what was entered, into the new container.
        // This comes after the new view's state is restored, so the moved rows keep their own.
        if (form != null && form.getSubmitButton() != null) {
            // The old container is found as the parent of the submit button. In the JSON case form
            // is built synchronously straight into the current formContainerLayout, so the parent
            // is that same container and the loop does not run.
            ViewGroup oldContainer = (ViewGroup) form.getSubmitButton().getParent();
            // Removing index 0 each time keeps the original row order while the rows are appended
            // to the new container.
            while (oldContainer != formContainerLayout && oldContainer.getChildCount() > 0) {
                View child = oldContainer.getChildAt(0);
                oldContainer.removeView(child);
                formContainerLayout.addView(child);
            }
            loadingView.setVisibility(View.GONE);
            formScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the grouped-choice queue when the fragment stops. Nothing outside setListeners creates
     * a new queue, so items only get one when a form is built again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (queueProvider != null) {
            queueProvider.stopQueue();
            queueProvider = null;
        }
    }

    /**
     * Builds the form and then wires it up in order: listener, menu button, title, initial
     * visibility, item listeners, submit button, and the loaded callback. Any exception is printed
     * and skips the remaining steps, so onFormLoaded is not called for a failed build.
     */
    private void buildForm(FormDefinition formDefinition) {
        try {
            form = FormBuilder.build(formDefinition, formContainerLayout, isFormSecured);
            form.setFormListener(this);
            if(formFragmentListener != null) {
                // The right menu button is shown only when the form has a further step.
                formFragmentListener.setDisplayRightMenuButton(form.hasNextStep());
            }

            if (getActivity() != null) {
                getActivity().setTitle(form.getTitle());
            }
            // Every item is passed once as the changed source, so visibility rules reflect initial
            // values before any user input. Each call scans all items, which makes this quadratic
            // in the item count.
            for (Map.Entry<String, FormItem> entry : form.getItems().entrySet()) {
                changeVisibility(form, entry.getValue());
                Log.d("Okay: ", entry.getKey());
            }
            Collection<FormItem> formItems = form.getItems().values();
            setListeners(formItems);
            form.getSubmitButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });
            onFormLoaded(form);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Attaches type-specific handlers. The branches form an if-else chain, so an item matching
     * more than one checked type gets only the first matching branch's listener.
     */
    private void setListeners(Collection<FormItem> formItems) {
        for (final FormItem formItem : formItems) {
            // Opening the picker on focus gain and also on click covers both a tap that focuses
            // the field and a later tap on a field that already has focus.
            if (formItem instanceof DateFormItem) {
                ((DateFormItem) formItem).getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            onDateItemClicked(view);
                        }
                    }
                });
                ((DateFormItem) formItem).getEditText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDateItemClicked(view);
                    }
                });
            } else if (formItem instanceof MapFormItem) {
                ((MapFormItem) formItem).getRow().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMapItemClicked(view);
                    }
                });
            } else if (formItem instanceof WysiwygFormItem) {
                ((WysiwygFormItem) formItem).getRow().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onWysiwygItemClicked(view);
                    }
                });
            } else if (formItem instanceof ImageListFormItem) {
                final ImageListFormItem imageListFormItem = (ImageListFormItem) formItem;
                // Shows the image for the item's current value before any tap, so a preset value
                // is visible on load.
                imageListFormItem.setImage(getActivity(), imageListFormItem.findImage(imageListFormItem.getValue()));
                imageListFormItem.getRow().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item's mode picks the grid or single activity; any other mode leaves
                        // the tap without effect.
                        switch (imageListFormItem.getModeEnum()) {
                            case GRID:
                                onImageListItemClicked(view, ImageListFormGridItemActivity.class);
                                break;
                            case SINGLE:
                                onImageListItemClicked(view, ImageListFormSingleItemActivity.class);
                                break;
                            default:
                                break;
                        }

                    }
                });
            } else if (formItem instanceof FileFormItem) {
                final FileFormItem imageFormItem = (FileFormItem) formItem;
                imageFormItem.getRow().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Items with a title open FileFormActivity to edit it; all others go
                        // through the camera-or-gallery dialog.
                        if(imageFormItem.getData().hasTitle) {
                            openFileChooserWithTitleEdit(view);
                        } else {
                            openCameraOrGallery(imageFormItem);
                        }
                    }
                });
                // Deleting clears the preview and sets the value to a FileResponseData with delete
                // set, rather than clearing the value.
                imageFormItem.getRow().findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ImageView)imageFormItem.getView().findViewById(R.id.imageView)).setImageBitmap(null);
                        FileResponseData fileResponseData =  new FileResponseData();
                        fileResponseData.delete = true;
                        imageFormItem.setValue(fileResponseData);
                    }
                });
            } else if (formItem instanceof SmartGroupedChoiceFormItem) {
                // A single queue is shared by all grouped-choice items, and it holds the activity
                // only through a WeakReference.
                if(queueProvider == null) {
                    queueProvider = new QueueProvider(new WeakReference<>(getActivity()));
                }

                final SmartGroupedChoiceFormItem groupedChoiceFormItem = (SmartGroupedChoiceFormItem) formItem;
                queueProvider.insertItem(groupedChoiceFormItem);
                groupedChoiceFormItem.getView().findViewById(R.id.valueTextView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SmartGroupedChoiceDialogFragment dialog = null;
                        String label = groupedChoiceFormItem.getLabel();

                        // Cached groups for this label win over the item's own groups. When
                        // neither exists the dialog is null and the tap does nothing.
                        if (smartGroups.containsKey(label)) {
                            dialog = SmartGroupedChoiceDialogFragment.newInstance(smartGroups.get(label), label);
                        } else {
                            if(groupedChoiceFormItem.groups != null) {
                                dialog = SmartGroupedChoiceDialogFragment.newInstance(groupedChoiceFormItem.groups, label);
                            }
                        }
                        if (dialog != null) {
                            // Setting this fragment as the target makes the dialog's result arrive
                            // in onActivityResult under SMART_GROUPED_CHOICE_REQUEST_CODE.
                            dialog.setTargetFragment(FormFragment.this, SMART_GROUPED_CHOICE_REQUEST_CODE);
                            dialog.show(getActivity().getSupportFragmentManager(), "groupedChoiceDialog");
                        }
                    }
                });
            } else if (formItem instanceof TextFormItem) {
                final TextFormItem textFormItem = ((TextFormItem) formItem);
                // On focus loss, the layout tag of this field acts as an autofill key. Every item
                // whose autofillItemKey equals it, and whose text is still empty, receives this
                // field's text. For example, a field tagged "email" fills an empty item keyed
                // "email" but leaves one the user already typed in.
                textFormItem.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            String key = (String) textFormItem.textInputLayout.getTag();
                            for (FormItem itemToFill : form.getItems().values()) {
                                if (!TextUtils.isEmpty(itemToFill.autofillItemKey) && key.equals(itemToFill.autofillItemKey)) {
                                    // The target is cast to TextFormItem, so only text items may
                                    // declare an autofillItemKey.
                                    TextInputLayout inputLayout = ((TextFormItem) itemToFill).textInputLayout;
                                    if(TextUtils.isEmpty(inputLayout.getEditText().getText())){
                                        inputLayout.getEditText().setText(textFormItem.getEditText().getText());
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (formItem instanceof SpinnerFormItem) {
                // spinner on item selected change listener
                final SpinnerFormItem spinnerFormItem = ((SpinnerFormItem) formItem);
                spinnerFormItem.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A new spinner selection re-runs the visibility rules with the spinner as
                        // the changed item.
                        changeVisibility(form, spinnerFormItem);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else if(formItem instanceof CategoryFormItem) {
                final CategoryFormItem categoryFormItem = (CategoryFormItem)formItem;
                categoryFormItem.getView().findViewById(R.id.valueTextView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item's name travels in the intent and is expected back in the
                        // result, where onActivityResult uses it to find this item again.
                        Intent intent = new Intent(getActivity(), SearchSuggestActivity.class);
                        intent.putExtra(SearchSuggestFragment.SUGGEST_TYPE_KEY, SearchSuggestFragment.Type.WHAT);
                        intent.putExtra(SearchSuggestFragment.SUGGEST_WHAT_TYPE, SearchSuggestFragment.SUGGEST_FORM_CATEGORY);
                        intent.putExtra(CategoryFormItem.CATEGORY_FORM_ITEM_NAME, categoryFormItem.getName());
                        intent.putStringArrayListExtra(SearchSuggestFragment.SUGGEST_CATEGORY_TYPES, categoryFormItem.getSuggestionTypes());
                        startActivityForResult(intent, CATEGORY_SELECT_REQUEST_CODE);
                    }
                });
            }
        }
    }

    /**
     * Dispatches each picker result by request code. Every branch writes into a form item and
     * relies on form being non-null. Branches that receive a name extra look the item up by that
     * name; the crop and capture branches use lastCallFormItemName; the grouped-choice branch
     * matches by label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes WYSIWYG_REQUEST_KEY, 58 and ADD_IMAGE_ACTIVITY_REQUEST_KEY are paired with
        // the codes passed to startActivityForResult in onWysiwygItemClicked, onMapItemClicked and
        // openFileChooserWithTitleEdit, so each pair must change together. Each branch also checks
        // for its name extra before it looks up the item.
        if (requestCode == WysiwygActivity.WYSIWYG_REQUEST_KEY && resultCode == Activity.RESULT_OK && data.hasExtra(WysiwygActivity.WYSIWYG_ITEM_NAME_EXTRA)) {
            WysiwygFormItem formItem = (WysiwygFormItem) form.getItem(data.getStringExtra(WysiwygActivity.WYSIWYG_ITEM_NAME_EXTRA));
            String wysiwygValue = data.getStringExtra(WysiwygActivity.WYSIWYG_DATA_EXTRA);
            formItem.setValue(wysiwygValue);
        }
        if (requestCode == 58 && resultCode == Activity.RESULT_OK && data.hasExtra(MapFormActivity.MAP_ITEM_NAME_EXTRA)) {
            MapFormItem formItem = (MapFormItem) form.getItem(data.getStringExtra(MapFormActivity.MAP_ITEM_NAME_EXTRA));
            LatLngSerializable latLngSerializable = (LatLngSerializable) data.getSerializableExtra(MapFormActivity.GPS_POSITION_TAG);
            formItem.setLatLngSerializable(latLngSerializable);
        }
        if (requestCode == FileFormActivity.ADD_IMAGE_ACTIVITY_REQUEST_KEY && resultCode == Activity.RESULT_OK && data.hasExtra(FileFormActivity.PICTURE_ID_EXTRA)) {
            FileFormItem formItem = (FileFormItem) form.getItem(data.getStringExtra(FileFormActivity.FILE_ITEM_NAME_EXTRA));
            int pictureID = data.getIntExtra(FileFormActivity.PICTURE_ID_EXTRA, -1);
            String label = data.getStringExtra(FileFormActivity.PICTURE_LABEL_EXTRA);
            FileResponseData fileResponseData =  new FileResponseData();
            fileResponseData.id = pictureID;
            fileResponseData.title = label;
            formItem.setValue(fileResponseData);
            ImageView imageView = (ImageView)formItem.getView().findViewById(R.id.imageView);
            imageView.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra(FileFormActivity.PICTURE_LOCAL_PATH)));
        }
        // Gallery pick result. The crop is fixed to the item's maxWidth:maxHeight ratio, so an 800
        // by 600 limit gives a 4:3 crop. Its output goes to the cache file "cropped", which is
        // overwritten on every crop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            FileFormItem formItem = (FileFormItem)form.getItem(lastCallFormItemName);
            int maxWidth = formItem.getData().maxWidth;
            int maxHeight = formItem.getData().maxHeight;
            Uri source = data.getData();
            Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
            // Starting the crop with this fragment routes its result back here as
            // Crop.REQUEST_CROP.
            Crop.of(source,destination).withAspect(maxWidth, maxHeight).start(getActivity(), this);
        }
        // Crop finished: the cropped file is resized and uploaded for the item that started the
        // flow.
        if(requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri imagePath = Crop.getOutput(data);
            saveFile(new File(imagePath.getPath()), (FileFormItem)form.getItem(lastCallFormItemName));
        }
        // Both grid and single image-list pickers are started with this request code, so both
        // results land here. The returned key becomes the value, the returned value names the
        // image to show, and visibility is re-evaluated.
        if (requestCode == ImageListFormSingleItemActivity.REGISTRATION_FEATURE_REQUEST_KEY && resultCode == Activity.RESULT_OK) {
            ImageListFormItem formItem = (ImageListFormItem) form.getItem(data.getStringExtra(ImageListFormSingleItemActivity.IMAGE_LIST_ITEM_NAME_EXTRA));
            String k = data.getStringExtra(ImageListFormItemFragment.SELECTED_KEY_KEY);
            String v = data.getStringExtra(ImageListFormItemFragment.SELECTED_KEY_VALUE);
            formItem.setValue(k);
            formItem.setImage(getActivity(), v);
            changeVisibility(form, formItem);
        }
        // The item is found by label, not by name, so the first item whose label equals the
        // returned one receives the selection. That item must be a SmartGroupedChoiceFormItem, or
        // the cast fails.
        if (requestCode == SMART_GROUPED_CHOICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String label = data.getStringExtra(SMART_GROUPED_CHOICE_LABEL);
            Iterator<HashMap.Entry<String, FormItem>> iterator = form.getItems().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, FormItem> entry = iterator.next();
                if (label.equals(entry.getValue().getLabel())) {
                    SmartGroupedChoiceFormItem formItem = (SmartGroupedChoiceFormItem) entry.getValue();
                    GroupedChoiceItem selectedItem = (GroupedChoiceItem) data.getSerializableExtra(SMART_GROUPED_CHOICE_SELECTED_ITEM);

                    formItem.setSelectedItem(selectedItem);

                    // Only the first groups returned for a label are cached; later results keep
                    // the cached ones.
                    if (!smartGroups.containsKey(label)) {
                        smartGroups.put(label, (GroupedChoiceGroups) data.getSerializableExtra(SMART_GROUPED_CHOICE_GROUP));
                    }
                    break;
                }
            }
        }
        // After a category is set, each webview handler entry maps a WebViewItem name to a
        // JavaScript method, which is called with the category title; names with no matching item
        // are skipped.
        if(requestCode == CATEGORY_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            CategoryFormItem categoryFormItem = (CategoryFormItem)form.getItem(data.getStringExtra(CategoryFormItem.CATEGORY_FORM_ITEM_NAME));
            Category category = (Category) data.getSerializableExtra(SearchSuggestFragment.SUGGEST_RETURN_OBJECT_KEY);
            categoryFormItem.setSelectedItem(category);

            if(categoryFormItem.getWebviewHandlers() != null) {
                for(Map.Entry<String, String> entry : categoryFormItem.getWebviewHandlers().entrySet() ) {

                    WebViewItem webViewItem = (WebViewItem)form.getItem(entry.getKey());
                    if(webViewItem != null) {
                        webViewItem.handleJSMethod(entry.getValue(), categoryFormItem.getTitle());
                    }
                }
            }
        }
        // Camera result. The captured file is read from selectedImageUri and cropped like a
        // gallery pick. Any failure here only shows a toast and logs the error.
        if (requestCode == IMAGE_CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try
            {
                FileFormItem formItem = (FileFormItem)form.getItem(lastCallFormItemName);
                Uri source = selectedImageUri;
                int maxWidth = formItem.getData().maxWidth;
                int maxHeight = formItem.getData().maxHeight;
                Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
                Crop.of(source,destination).withAspect(maxWidth, maxHeight).start(getActivity(), this);
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(), "Failed to load", Toast.LENGTH_SHORT).show();
                Log.e("Camera", e.toString());
            }
        }
    }

    /**
     * Resizes the file according to the item's data. If resizing yields no bitmap, nothing
     * happens. Otherwise the bitmap is written to the cache file "temp1" and posted to the item's
     * storageUrl. Only a valid response sets the item's value, as a FileResponseData holding the
     * returned id, and shows the preview. A failure shows an error and clears the preview and
     * title but leaves the value as it was.
     */
    private void saveFile(File file, final FileFormItem fileFormItem) {

        final Bitmap bitmap = ImageFormHelper.resizeImage(file, fileFormItem.getData());
        if (bitmap != null) {
            try {
                // The fixed name "temp1" means each upload overwrites the previous temporary file.
                final File bitmapFile = FileUtils.saveBitmap(bitmap, getActivity().getCacheDir(), "temp1");
                FileEntity fileEntity = new FileEntity(bitmapFile);

                SluzbyRestClient restClient = new SluzbyRestClient();
                restClient.postAsync(fileFormItem.getData().storageUrl , new RestCallback<TepmPictureId>() {
                    @Override
                    public void onStarting() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted(RestResponse<TepmPictureId> response) {
                        loadingView.setVisibility(View.GONE);
                        if (response.isValid()) {

                            FileResponseData fileResponseData =  new FileResponseData();
                            fileResponseData.id = response.getResult().id;

                            fileFormItem.setValue(fileResponseData);
                            ((ImageView)fileFormItem.getView().findViewById(R.id.imageView)).setImageBitmap(bitmap);
                            fileFormItem.getView().findViewById(R.id.hintTextView).setVisibility(View.GONE);
                            fileFormItem.getView().findViewById(R.id.imageView).setVisibility(View.VISIBLE);
                        } else {
                            ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                            ((ImageView)fileFormItem.getView().findViewById(R.id.imageView)).setImageBitmap(null);
                            ((TextView)fileFormItem.getView().findViewById(R.id.titleTextView)).setText(null);
                        }
                    }

                    @Override
                    public List<Header> getHeaders() {
                        List<Header> requestProperties = new ArrayList<>();
                        // The saved file's name is sent as a request header alongside the raw file
                        // body.
                        requestProperties.add(new BasicHeader("X-Dorverex-Filename", bitmapFile.getName() ));

                        return requestProperties;
                    }
                }, TepmPictureId.class, fileEntity);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passing EXTRA_OUTPUT makes the camera write the full image to this file, which the returned
     * intent does not need to carry. Storing the Uri in selectedImageUri is what lets the capture
     * branch of onActivityResult find it.
     */
    public void startCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photo = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            photo = new File(Environment.getExternalStorageDirectory(),  CAPTURE_FILE_NAME);
        } else {
            photo = new File(getActivity().getCacheDir(), CAPTURE_FILE_NAME);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(photo));
        selectedImageUri = Uri.fromFile(photo);  // path stored in a field
        startActivityForResult(intent, IMAGE_CAPTURE_REQUEST_CODE);
    }

    /**
     * Hides the keyboard and validates locally. An invalid form scrolls to the top and lists the
     * failing items without any request. A valid form is submitted asynchronously, and its
     * response chooses between finishing, handing off a next step, or showing errors.
     */
    public void submitForm() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            // A bare View stands in when nothing has focus, so there is always a view to take a
            // window token from.
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (form.isValid()) {

            if (errorTextView != null) {
                errorTextView.setVisibility(View.GONE);
            }

            SluzbyRestClient restClient = new SluzbyRestClient();
            restClient.submitFormAsync(form, new RestCallback() {
                @Override
                public void onStarting() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCompleted(final RestResponse response) {
                    loadingView.setVisibility(View.GONE);
                    if (response.isValid()) {
                        // On the last step an uncancelable dialog appears, using the server's
                        // FormMessage text when a result exists. Its OK button finishes the
                        // activity with the response JSON.
                        if (!form.hasNextStep()) {
                            if (response.getResult() != null) {
                                ErrorDialogBuilder.createAndShowUncancelable(getString(dialogMessage), ((FormMessage) response.getResult()).message, android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finishActivityWithResult(response.getJsonData());
                                            }
                                        },
                                        getActivity()
                                );
                            } else {
                                ErrorDialogBuilder.createAndShowUncancelable(dialogMessage, android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finishActivityWithResult(response.getJsonData());
                                            }
                                        },
                                        getActivity()
                                );
                            }
                        } else {
                            // For a next step, a host activity that implements the listener takes
                            // precedence over the set listener. With neither, the activity
                            // finishes with RESULT_OK but without the response JSON.
                            if (getActivity() instanceof FormFragmentListener) {
                                ((FormFragmentListener) getActivity())
                                        .onFormSubmited(form, response);
                            } else if (formFragmentListener != null) {
                                formFragmentListener.onFormSubmited(form, response);
                            } else {
                                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                                getActivity().finish();
                            }
                        }
                    } else {
                        // For an unprocessable-entity status, the server's violations are put on
                        // the matching items and summarized; any other failure gets a generic
                        // error dialog.
                        if (response.getException().statusCode == ErrorHandler.RESPONSE_STATUS_UNPROCESSABLE_ENTITY) {
                            List<String> formItemsWithError = getFormItemsWithError(response.getException().violations);
                            formScrollView.scrollTo(0, 0);
                            showViolationsSummary(formItemsWithError);
                        } else {
                            ErrorDialogBuilder.createAndShow(response.getException(),
                                    getActivity());
                        }
                    }
                }
            });
        } else {
            formScrollView.scrollTo(0, 0);
            showViolationsSummary(form.getFormItemsWithError());
        }
    }

    /**
     * Puts the JSON on the host's own intent and returns that intent as the result, so the caller
     * reads it under FORM_JSON_RESPONSE.
     */
    protected void finishActivityWithResult(JSONObject data) {
        getActivity().getIntent().putExtra(FORM_JSON_RESPONSE, data.toString());
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    /**
     * Called by Form when an item's value changes; it re-applies the visibility rules with that
     * item as the source.
     */
    @Override
    public void onFormItemValueChanged(Form form, FormItem formItem) {
        changeVisibility(form, formItem);
    }

    /**
     * For every item that carries visibility rules, each rule entry is evaluated against the
     * changed item. The rules are cast to Gson's LinkedTreeMap, the type Gson produces for untyped
     * JSON objects. A failed cast or rule is printed and skips only that item. ColorChoiceItems
     * without rules are instead told which sections the changed item makes visible.
     */
    private void changeVisibility(Form form, FormItem formItem) {
        for (FormItem otherItem : form.getItems().values()) {
            if (otherItem.getVisibility() != null) {
                try {
                    LinkedTreeMap<String, Object> visibility = (LinkedTreeMap<String, Object>) otherItem.getVisibility();

                    for (Map.Entry<String, Object> entry : visibility.entrySet()) {
                        otherItem.setViewVisibility(entry, formItem);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(otherItem instanceof ColorChoiceItem) {
                ((ColorChoiceItem) otherItem).addVisibleSections(formItem);
            }
        }
    }

    /**
     * Maps server violations, keyed by item name, onto items. A key of "null" marks a form-level
     * message that is added as it stands. A key equal to an item name sets that item's error and
     * adds its label. For example, {"null": "Expired", "email": "Invalid"} yields ["Expired",
     * label of email]. Keys matching no item add nothing, and a null map yields an empty list.
     */
    private List<String> getFormItemsWithError(Map<String, String> violations) {
        List<String> formItemsWithError = new ArrayList<String>();

        if (violations != null) {
            for (HashMap.Entry<String, String> entry : violations.entrySet()) {
                String path = entry.getKey();
                if (path.equals("null")) {
                    formItemsWithError.add(entry.getValue());
                }
                for (FormItem formItem : form.getItems().values()) {
                    if (formItem.getName().equals(path)) {
                        formItem.setErrorString(entry.getValue());
                        formItemsWithError.add(formItem.getLabel());
                        break;
                    }
                }
            }
        }
        return formItemsWithError;
    }

    /**
     * Builds the summary with a leading space before the first entry and ", " before each later
     * one. For example, ["Name", "Email"] gives " Name, Email" after the topFromError text, and an
     * empty list gives that text alone. Nothing is shown when errorTextView is null.
     */
    private void showViolationsSummary(List<String> formItemsWithError) {
        if (errorTextView != null) {
            String topError = "";
            for (String error : formItemsWithError) {
                topError = topError + (TextUtils.isEmpty(topError) ? " " : ", ") + error;
            }
            errorTextView.setText(getActivity().getApplicationContext().getString(R.string.topFromError) + topError);
            errorTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes an empty Form, registers this fragment as its listener, and reports it loaded. Unlike
     * buildForm it attaches no item or submit listeners.
     */
    protected void createFormFromStaticView() {
        form = new Form();
        form.setFormListener(this);
        onFormLoaded(form);
    }

    /**
     * The clicked view's tag must hold the item name. The current value is sent so the picker can
     * mark it, and the name comes back in the result to find the item again.
     */
    public void onImageListItemClicked(View view, Class<?> activityClass) {
        String itemName = (String) view.getTag();
        ImageListFormItem formItem = (ImageListFormItem) form.getItem(itemName);
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtra(ImageListFormSingleItemActivity.IMAGE_LIST_ITEM_NAME_EXTRA, formItem.getName());
        intent.putExtra(ImageListFormItemFragment.URL_LIST_KEY, formItem.getChoicesUrl());
        intent.putExtra(ImageListFormItemFragment.LABEL_KEY, formItem.getLabel());
        intent.putExtra(ImageListFormItemFragment.BUTTON_TEXT_KEY, formItem.getButtonTitle());
        intent.putExtra(ImageListFormItemFragment.SELECTED_KEY_KEY, formItem.getValue());
        startActivityForResult(intent, ImageListFormSingleItemActivity.REGISTRATION_FEATURE_REQUEST_KEY);
    }

    /**
     * The item's service URL and name go to the editor; the name returns with the edited text so
     * onActivityResult can find the item.
     */
    public void onWysiwygItemClicked(View view) {
        String itemName = (String) view.getTag();
        WysiwygFormItem formItem = (WysiwygFormItem) form.getItem(itemName);
        Intent intent = new Intent(getActivity(), WysiwygActivity.class);
        intent.putExtra(WysiwygActivity.WYSIWYG_URL_EXTRA, formItem.getService());
        intent.putExtra(WysiwygActivity.WYSIWYG_ITEM_NAME_EXTRA, formItem.getName());
        startActivityForResult(intent, WysiwygActivity.WYSIWYG_REQUEST_KEY);
    }

    /**
     * The view tag names the item, and the dialog opens on today's date instead of the item's
     * current date. The dialog lives in the child fragment manager and reports back through
     * onDateSet.
     */
    public void onDateItemClicked(View view) {
        String itemName = (String) view.getTag();
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        Date date = new Date();
        bundle.putLong(DatePickerDialogFragment.DATE_LONG_DATE, date.getTime());
        bundle.putString(DatePickerDialogFragment.FORM_ITEM_NAME_TAG, itemName);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setListener(this);
        datePickerDialogFragment.show(getChildFragmentManager(), "date_dialog");
    }

    /**
     * The item's current position is sent so the map can start from it. Request code 58 must match
     * the map branch in onActivityResult.
     */
    public void onMapItemClicked(View view) {
        String itemName = (String) view.getTag();
        MapFormItem formItem = (MapFormItem) form.getItem(itemName);
        Intent intent = new Intent(getActivity(), MapFormActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(MapFormActivity.GPS_POSITION_TAG, formItem.getLatLngSerializable());

        intent.putExtras(bundle);
        intent.putExtra(MapFormActivity.MAP_ITEM_NAME_EXTRA, formItem.getName());
        startActivityForResult(intent, 58);
    }

    /**
     * The item's whole data object is serialized to JSON for FileFormActivity. The item name
     * travels along so the result can be matched back to the item.
     */
    public void openFileChooserWithTitleEdit(View view) {
        String itemName = (String) view.getTag();
        FileFormItem formItem = (FileFormItem) form.getItem(itemName);

        Gson gson = new Gson();
        String jsonData = gson.toJson(formItem.getData());

        Intent intent = new Intent(getActivity(), FileFormActivity.class);
        intent.putExtra(FileFormActivity.FILE_ITEM_NAME_EXTRA, formItem.getName());
        intent.putExtra(FileFormActivity.DATA_JSON_EXTRA, jsonData);
        startActivityForResult(intent, FileFormActivity.ADD_IMAGE_ACTIVITY_REQUEST_KEY);
    }

    /**
     * Walks the parallel permission and result arrays. The camera starts only if both camera and
     * storage write were granted; if either is denied, nothing happens and no message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            boolean hasCameraPermission = false;
            boolean hasWritePermission = false;
            for(int i = 0; i < permissions.length; i++)
            {
                String permission = permissions[i];
                int result = grantResults[i];

                if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                {
                    if(result == PackageManager.PERMISSION_GRANTED)
                    {
                        hasWritePermission = true;
                    }
                }
                if (permission.equals(Manifest.permission.CAMERA))
                {
                    if(result == PackageManager.PERMISSION_GRANTED)
                    {
                        hasCameraPermission = true;
                    }
                }
            }

            if(hasCameraPermission && hasWritePermission)
            {
                startCamera();
            }
        }
    }

    /**
     * Index 0 of the dialog list opens the camera and index 1 the gallery, matching the order of
     * the two labels.
     */
    public void openCameraOrGallery(final FileFormItem item){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.choose_source);
        CharSequence[] choiceItems = { getResources().getString(R.string.take_photo),
                getResources().getString(R.string.choose_from_gallery)};
        dialog.setItems(choiceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Take Photo Code here
                    openCamera(item);
                }
                else if (which == 1) {
                    // Choose image from Gallery Code Here
                    pickImageFromGallery(item);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The item name is recorded first so that the later crop result can find this item. On Android
     * 6 and above, if either permission is missing both are requested, and
     * onRequestPermissionsResult starts the camera once they are granted.
     */
    public void openCamera(FileFormItem imageFormItem){
        lastCallFormItemName = imageFormItem.getName();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {

            if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                startCamera();
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
        else
        {
            //below android 6, no runtime permissions
            startCamera();
        }
    }

    /**
     * The item name is recorded before picking, because the pick result carries none. Passing this
     * fragment routes the result back as Crop.REQUEST_PICK.
     */
    public void pickImageFromGallery(FileFormItem imageFormItem){
        lastCallFormItemName = imageFormItem.getName();
        Crop.pickImage(getActivity(),this);
    }

    @Override
    public void onDateSet(String formItemTag, int year, int monthOfYear, int dayOfMonth) {
        // The time of day is reset, so the chosen date is at midnight.
        DateFormItem formItem = (DateFormItem) form.getItem(formItemTag);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // monthOfYear goes straight into Calendar.MONTH, so it must be zero-based, with 0 meaning
        // January.
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        formItem.setDate(calendar.getTime());
    }

    /**
     * Returns null until a form has been built or created.
     */
    public Form getForm() {
        return form;
    }

    /**
     * Unlike submit, which picks a single receiver, this notifies both the host activity, if it
     * implements the listener, and the set listener when both exist.
     */
    public void onFormLoaded(Form form) {
        if (getActivity() instanceof FormFragmentListener) {
            ((FormFragmentListener) getActivity()).onFormLoaded(form);
        }
        if (formFragmentListener != null) {
            formFragmentListener.onFormLoaded(form);
        }
    }

    /**
     * Callbacks for a host: a submit that has a further step, a finished load, and whether the
     * right menu button should show.
     */
    public interface FormFragmentListener {
        void onFormSubmited(Form form, RestResponse response);

        void onFormLoaded(Form form);

        void setDisplayRightMenuButton(boolean displayButton);
    }
}
