/*
 * Turns a FormDefinition into Android views and a Form object. build walks each group and adds
 * three kinds of view to the given LinearLayout: a title, one view per recognised item, and a
 * footer. It then appends a submit button. Each item's type string picks a factory method. The
 * factory inflates a layout, fills in the label, hint and starting value, and wraps the view in
 * the matching FormItem subclass, which the Form stores under the item's name. All inflation goes
 * through a static inflater that build sets on entry and clears before returning, so the factory
 * methods only work while build is running.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;

import cz.seltevex.sluzby.core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FormBuilder {

	/**
	 * Type keys are matched with String.equals in createFormItem, so matching is exact and
	 * case-sensitive; a type spelled any other way yields no item.
	 */
	private static final String FORM_TYPE_TEXT = "text";
	private static final String FORM_TYPE_INT = "int";
	private static final String FORM_TYPE_FLOAT = "float";
	private static final String FORM_TYPE_EMAIL = "email";
	private static final String FORM_TYPE_TEXTAREA = "textarea";
	private static final String FORM_TYPE_CHECKBOX = "checkbox";
	private static final String FORM_TYPE_DATE = "date";
	private static final String FORM_TYPE_GPS = "gps";
	private static final String FORM_TYPE_CHECKBOX_LIST = "checkbox_list";
	private static final String FORM_TYPE_IMAGE_LIST = "image_list";
	private static final String FORM_TYPE_WYSIWYG = "wysiwyg";
	private static final String FORM_TYPE_SELECT = "select";
	private static final String FORM_TYPE_PASSWORD = "password";
	private static final String FORM_TYPE_IMAGE = "image";
	private static final String FORM_TYPE_FILE = "file";
	private static final String FORM_TYPE_HIDDEN = "hidden";
	private static final String FORM_TYPE_PHONE = "phone";
	private static final String FORM_TYPE_RADIO = "radio";
    private static final String FORM_TYPE_COLOR_SELECT = "color_select";
	private static final String FORM_TYPE_CATEGORY = "category";
	private static final String FORM_TYPE_SMART_GROUPED_CHOICE = "smart_grouped_choice";
	private static final String FORM_TYPE_SECTIONAL_COLOR_SELECT = "sectional_color_select";
	private static final String FORM_TYPE_WEBVIEW = "webview";

	/**
	 * Shared by every private factory method; holds a value only between the first and last lines
	 * of build.
	 */
	private static LayoutInflater layoutInflater;


	/**
	 * Copies the form-level settings from the definition first, then builds group by group.
	 * isFormSecured is only stored on the Form here.
	 */
	public static Form build(FormDefinition formDefinition, LinearLayout formContainer, boolean isFormSecured) throws JSONException {
		// Taken from the container's own context so inflated views match the screen that hosts
		// them.
		layoutInflater = (LayoutInflater) formContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Form form = new Form(formDefinition.getSubmitUrl());
		form.setTitle(formDefinition.getTitle());
		form.setSecured(isFormSecured);
		form.setChecksumSequnce(formDefinition.getChecksumSequnce());
		form.setSubmitTitle(formDefinition.getSubmitTitle());
		form.setHasNextStep(formDefinition.hasNext());
		form.setHasPreviousStep(formDefinition.hasPrevious());
		form.setSubmitMethod(formDefinition.getSubmitMethod());
		form.setBackUrl(formDefinition.getBackUrl());


		// Each group adds title, items, then footer in that order, so the container's children
		// follow the definition's group and item order.
		for (FormDefinition.FormGroup group : formDefinition.getGroups()) {
			formContainer.addView(createSectionTitle(group.title, formContainer));

			for (FormDefinition.FormItem item : group.items) {

				// Returns null for a null or unknown type. Such items are skipped with no view and
				// no entry in the form.
				FormItem formItem = createFormItem(item, formContainer);

				if (formItem != null) {
					// Items without a view, such as hidden fields, are not added to the layout and
					// get no visibility, visibility type or label.
					if (formItem.getView() != null) {
						formContainer.addView(formItem.getView());
						formItem.setVisibility(item.visibility);
						formItem.setVisibilityType(item.visibilityType);
						formItem.setLabel(item.label);
					}

					// The autofill key is set only when non-null and non-empty.
					if (!TextUtils.isEmpty(item.autofill)) {
						formItem.setAutofillItemKey(item.autofill);
					}

					// Stored under its name even when it has no view, so hidden values still take
					// part in the form.
					form.getItems().put(formItem.getName(), formItem);
				}
			}

			formContainer.addView(createSectionFooter(group.footer, formContainer));
		}

		// Added after all groups, so the submit button is always the container's last child.
		final Button submitButton = createSubmitButton(formDefinition.getSubmitTitle(), formContainer);
		formContainer.addView(submitButton);
		form.setSubmitButton(submitButton);

		layoutInflater = null;

		return form;
	}

	/**
	 * A null or empty title inflates form_section_dummy_title and sets no text. Otherwise the root
	 * of form_section_title is cast to TextView, so that layout's root must be a TextView.
	 */
	private static View createSectionTitle(String title, LinearLayout container) throws JSONException {
		final View v;

		if (TextUtils.isEmpty(title)) {
			v = layoutInflater.inflate(R.layout.form_section_dummy_title, container, false);
		} else {
			v = layoutInflater.inflate(R.layout.form_section_title, container, false);
			((TextView) v).setText(title);
		}

		return v;
	}

	/**
	 * Same rule as the section title: an empty footer reuses the dummy title layout, and
	 * form_section_footer's root must be a TextView.
	 */
	private static View createSectionFooter(String title, LinearLayout container) {
		final View v;

		if (TextUtils.isEmpty(title)) {
			v = layoutInflater.inflate(R.layout.form_section_dummy_title, container, false);
		} else {
			v = layoutInflater.inflate(R.layout.form_section_footer, container, false);
			((TextView) v).setText(title);
		}

		return v;
	}

	private static Button createSubmitButton(String submitTitle, LinearLayout container) throws JSONException {
		// Casting the inflated root requires form_button to have a Button as its root.
		Button submitButton = (Button) layoutInflater.inflate(R.layout.form_button, container, false);
		submitButton.setText(submitTitle);
		return submitButton;
	}

	private static FormItem createFormItem(FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		// Logs every item definition at debug level before dispatch.
		Log.d("FormBuilder.FormItem", item.toString());

		FormItem returnedItem = null;

		if (item.type != null) {
			final String type = item.type;

			if (type.equals(FORM_TYPE_TEXT)) {
				returnedItem = createTextItem(item, container);

			} else if (type.equals(FORM_TYPE_TEXTAREA)) {
				returnedItem = createTextAreaItem(item, container);

			} else if (type.equals(FORM_TYPE_EMAIL)) {
				returnedItem = createEmailItem(item, container);

			} else if (type.equals(FORM_TYPE_PASSWORD)) {
				returnedItem = createPasswordItem(item, container);

			} else if (type.equals(FORM_TYPE_INT)) {
				// int and float share one factory; the type string is passed on as the format that
				// picks parsing and input type.
				returnedItem = createNumberItem(item, container, type);

			} else if (type.equals(FORM_TYPE_FLOAT)) {
				returnedItem = createNumberItem(item, container, type);

			} else if (type.equals(FORM_TYPE_PHONE)) {
				returnedItem = createPhoneItem(item, container);

			} else if (type.equals(FORM_TYPE_CHECKBOX)) {
				returnedItem = createCheckboxItem(item, container);

			} else if (type.equals(FORM_TYPE_HIDDEN)) {
				returnedItem = createHiddenItem(item);

			} else if (type.equals(FORM_TYPE_SELECT)) {
				returnedItem = createSelectItem(item, container);

			} else if (type.equals(FORM_TYPE_COLOR_SELECT)) {
                returnedItem = createColorSelectItem(item, container);

            } else if (type.equals(FORM_TYPE_DATE)) {
				returnedItem = createDate(item, container);

			} else if (type.equals(FORM_TYPE_GPS)) {
				returnedItem = createMapItem(item, container);

			} else if (type.equals(FORM_TYPE_CHECKBOX_LIST)){
				returnedItem = createCheckBoxListItem(item, container);

			} else if (type.equals(FORM_TYPE_IMAGE_LIST)) {
				returnedItem = createImageList(item, container);

			} else if (type.equals(FORM_TYPE_RADIO)) {
				returnedItem = createRadioListItem(item, container);

			} else if (type.equals(FORM_TYPE_IMAGE)) {
				returnedItem = createImageItem(item, container);

			} else if (type.equals(FORM_TYPE_FILE)) {
				returnedItem = createFileItem(item, container);

			}else if (type.equals(FORM_TYPE_SMART_GROUPED_CHOICE)){
				returnedItem = createSmartGroupedChoiceElement(item, container);
			}else if (type.equals(FORM_TYPE_SECTIONAL_COLOR_SELECT)){
                returnedItem = createSectionalColorElement(item, container);
            }else if (type.equals(FORM_TYPE_WEBVIEW)) {
				returnedItem = createWebViewElement(item, container);
			}
			else if(type.equals(FORM_TYPE_CATEGORY)){
				returnedItem = createCategoryItem(item,container);
			}
			else if(type.equals(FORM_TYPE_WYSIWYG)){
				returnedItem = createWysiwygItem(item,container);
			}
		}

		return returnedItem;
	}

	/**
	 * With a non-empty choicesUrl the spinner gets only the URL, and neither inline choices nor a
	 * default value are applied. Otherwise the inline choices are set first and the default value
	 * second.
	 */
	private static SpinnerFormItem createSelectItem(FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		final String choicesUrl = item.choicesUrl;

		View v = layoutInflater.inflate(R.layout.form_spinner, container, false);
		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		title.setText(item.label);

		SpinnerFormItem formItem = new SpinnerFormItem(v, item.isRequired, item.name);

		if (!TextUtils.isEmpty(choicesUrl)) {
			formItem.setChoicesUrl(choicesUrl);
		} else {
			formItem.setChoices(item.choices);
			formItem.setDefaultValue(item);
		}

		return formItem;
	}

	/**
	 * Same flow as createSelectItem, but the spinner is flagged as a colour spinner before choices
	 * are applied.
	 */
	private static SpinnerFormItem createColorSelectItem(FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		final String choicesUrl = item.choicesUrl;

		View v = layoutInflater.inflate(R.layout.form_spinner, container, false);
		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		title.setText(item.label);

		SpinnerFormItem formItem = new SpinnerFormItem(v, item.isRequired, item.name);
		formItem.setColourSpinner(true);

		if (!TextUtils.isEmpty(choicesUrl)) {
			formItem.setChoicesUrl(choicesUrl);
		} else {
			formItem.setChoices(item.choices);
			formItem.setDefaultValue(item);
		}

		return formItem;
	}

	/**
	 * Builds a labelled switch row. The description line is hidden when empty and shown otherwise.
	 */
	private static CheckboxFormItem createCheckboxItem(FormDefinition.FormItem item, LinearLayout container) {
		View v = layoutInflater.inflate(R.layout.form_checkbox, container, false);
		v.setTag(item.name);

		final TextView title = (TextView) v.findViewById(android.R.id.text1);
		TextView subtitle = (TextView) v.findViewById(android.R.id.text2);
		final SwitchCompat checkBox = (SwitchCompat) v.findViewById(R.id.checkBoxSwitch);

		// A tap anywhere on the row flips the switch, not only a tap on the switch itself.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		title.setText(item.label);

		if (TextUtils.isEmpty(item.description)) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(item.description);
		}

		// The cast accepts only a Boolean value. A null value fails on unboxing and a String such
		// as "true" fails the cast; either exception is printed and the switch keeps its layout
		// default.
		try {
			checkBox.setChecked((Boolean) item.value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return new CheckboxFormItem(v, item.isRequired, item.name);
	}

	/**
	 * Builds one switch row per choice inside the list layout and hands each row to the
	 * CheckBoxListFormItem. item.choices is iterated directly, so it must not be null here.
	 */
	private static FormItem createCheckBoxListItem(final FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		View v = layoutInflater.inflate(R.layout.form_checkbox_list, container, false);
		v.setTag(item.name);

		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		LinearLayout checkboxLinearLayout = (LinearLayout) v.findViewById(R.id.checkboxLinearLayout);

		title.setText(item.label);

		final CheckBoxListFormItem result = new CheckBoxListFormItem(v, item.isRequired, item.name);

		// Clears any choices before new rows are added.
		result.clearChoices();

		for (ChoiceItem choiceItem: item.choices) {
			// Inflated with the inner layout as parent only for layout parameters; the row is
			// attached later through addChoice.
			View checkBoxView = layoutInflater.inflate(R.layout.form_checkbox, checkboxLinearLayout, false);
            final TextView chTitle = (TextView)checkBoxView.findViewById(android.R.id.text1);
            final SwitchCompat checkBox = (SwitchCompat) checkBoxView.findViewById(R.id.checkBoxSwitch);
			// Each row carries its ChoiceItem as its tag.
			checkBoxView.setTag(choiceItem);
            // The row starts checked when its key is in the default value. With keys a, b, c and
            // value ["a","c"], rows a and c start on.
            checkBox.setChecked(isInDefault(choiceItem.k, item.value));
			checkBoxView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			});

			chTitle.setText(choiceItem.v);
			result.addChoice(checkBoxView);
		}


		return result;
	}

	/**
	 * Builds one RadioButton per choice and passes them with the index of the default choice to
	 * setChoices.
	 */
	private static FormItem createRadioListItem(FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		View v = layoutInflater.inflate(R.layout.form_radio_list, container, false);
		v.setTag(item.name);

		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);

		title.setText(item.label);

		final RadioListFormItem result = new RadioListFormItem(v, item.isRequired, item.name);

		List<RadioButton> choices = new ArrayList<RadioButton>();

		ChoiceItem choiceItem;
		ChoiceItem defaultChoice = null;
		int checkIndex = 0;
		for (int i = 0; i < item.choices.size(); i++) {
			choiceItem = item.choices.get(i);
			RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.form_radio, radioGroup, false);

			// defaultChoice changes only when this choice's key equals item.value; otherwise it
			// keeps its earlier value.
			defaultChoice = choiceItem.k.equals(item.value) ? choiceItem : defaultChoice;

			radioButton.setText(choiceItem.v);
			radioButton.setTag(choiceItem);

			choices.add(radioButton);

			// True only when the choice matched on this pass. With keys a, b, c and value "b",
			// checkIndex becomes 1 at i=1 and stays 1 at i=2. If nothing matches, checkIndex stays
			// 0, and index 0 is what setChoices receives.
			if (defaultChoice == choiceItem) {
				checkIndex = i;
			}

		}
		result.setChoices(choices, checkIndex);

		return result;
	}

	/**
	 * The name tag and hint go on the TextInputLayout, not the root FrameLayout. The required
	 * marker is shown only for required items.
	 */
	private static TextFormItem createTextItem(FormDefinition.FormItem item, LinearLayout container) {
		FrameLayout v = (FrameLayout) layoutInflater.inflate(R.layout.form_text_item, container, false);
		TextInputLayout datasetTextInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayout);

		datasetTextInputLayout.setTag(item.name);
		datasetTextInputLayout.setHint(item.label);

		if (item.isRequired) {
			TextView isRequired = (TextView) v.findViewById(R.id.isRequiredTextView);
			isRequired.setVisibility(View.VISIBLE);
		}


		// Only a String value survives the cast in getTypedStringValue; any other type becomes
		// null and leaves the field empty.
		datasetTextInputLayout.getEditText().setText(getTypedStringValue(item.value, FORM_TYPE_TEXT));

		return new TextFormItem(v, item.isRequired, item.name);
	}

	/**
	 * Shares the text item layout. format decides both how the starting value is rendered and
	 * which numeric keyboard is set.
	 */
	private static FormItem createNumberItem(FormDefinition.FormItem item, LinearLayout container, String format) {
		FrameLayout v = (FrameLayout) layoutInflater.inflate(R.layout.form_text_item, container, false);
		TextInputLayout datasetTextInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayout);

		datasetTextInputLayout.setTag(item.name);
		datasetTextInputLayout.setHint(item.label);

		if (item.isRequired) {
			TextView isRequired = (TextView) v.findViewById(R.id.isRequiredTextView);
			isRequired.setVisibility(View.VISIBLE);
		}



		// For int, a stored 3.7 is shown as "3" and -2.9 as "-2", because intValue truncates
		// toward zero.
		datasetTextInputLayout.getEditText().setText(getTypedStringValue(item.value, format));

		FormItem<JsonPrimitive> numberFormItem;

		// Int input allows a sign. The float branch below allows a decimal point but sets no
		// signed flag.
		if (format.equals(FORM_TYPE_INT)) {
			datasetTextInputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			numberFormItem = new IntegerFormItem(v, item.isRequired, item.name);
		} else {
			// The same text as above: String.valueOf(item.value), or empty when item.value is null.
			datasetTextInputLayout.getEditText().setText(getTypedStringValue(item.value, FORM_TYPE_FLOAT));
			datasetTextInputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			numberFormItem = new FloatFormItem(v, item.isRequired, item.name);
		}

		return  numberFormItem;
	}

	/**
	 * Builds on the plain text item and switches it to multi-line. IME_NULL and
	 * setSingleLine(false) let Enter add a new line instead of moving on.
	 */
	private static TextFormItem createTextAreaItem(FormDefinition.FormItem item, LinearLayout container) {
		TextFormItem textFormItem = createTextItem(item, container);

		textFormItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		textFormItem.getEditText().setImeOptions(EditorInfo.IME_NULL);
		textFormItem.getEditText().setSingleLine(false);

		return textFormItem;
	}

	/**
	 * The input type set here replaces the one from the shared text layout; the same holds for the
	 * password and phone items below.
	 */
	private static TextFormItem createEmailItem(FormDefinition.FormItem item, LinearLayout container) {
		TextFormItem textFormItem = createTextItem(item, container);
		textFormItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		return textFormItem;
	}

	/**
	 * The password variation masks the typed characters.
	 */
	private static TextFormItem createPasswordItem(FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		TextFormItem textFormItem = createTextItem(item, container);
		textFormItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		return textFormItem;
	}

	private static TextFormItem createPhoneItem(FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		TextFormItem textFormItem = createTextItem(item, container);
		textFormItem.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

		return textFormItem;
	}

	/**
	 * Carries only the value and name and has no view.
	 */
	private static HiddenFormItem createHiddenItem(FormDefinition.FormItem item) {
		return new HiddenFormItem(item.value, item.name);
	}

	/**
	 * The label goes on the title view, and the URL from the definition goes to the item.
	 */
	private static WysiwygFormItem createWysiwygItem(FormDefinition.FormItem item, LinearLayout container) {

		View v = layoutInflater.inflate(R.layout.form_wysiwyg_item, container, false);
		TextView title = (TextView) v.findViewById(R.id.titleTextView);

		title.setText(item.label);

		return new WysiwygFormItem(v, item.isRequired, item.name, item.wysiwygUrl);
	}

	/**
	 * The hint is replaced only when chooseTitle is non-null, keeping the layout's text otherwise.
	 */
	private static FileFormItem createImageItem(FormDefinition.FormItem item, LinearLayout container) {
		View v = layoutInflater.inflate(R.layout.form_image_item, container, false);
		v.setTag(item.name);

		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		TextView hint = (TextView) v.findViewById(R.id.hintTextView);
		ImageButton deleteButton = (ImageButton) v.findViewById(R.id.deleteButton);

		title.setText(item.label);

		if (item.chooseTitle != null) {
			hint.setText(item.chooseTitle);
		}

		final FileFormItem formItem = new FileFormItem(v, item, item.isRequired);

		// A thumbnail URL means an existing image, so the delete button is shown only then.
		if (!TextUtils.isEmpty(item.thumbnailUrl)) {
			formItem.setThubnailUrl(item.thumbnailUrl);

			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		return formItem;
	}

	/**
	 * Uses the single-image layout. The delete button follows thumbnailUrl as in createImageItem,
	 * but the URL itself is not passed on here.
	 */
	private static FormItem createImageList(FormDefinition.FormItem item, LinearLayout container) throws JSONException {
		View v = layoutInflater.inflate(R.layout.form_image_item, container, false);
		v.setTag(item.name);

		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		TextView hint = (TextView) v.findViewById(R.id.hintTextView);
		ImageButton deleteButton = (ImageButton) v.findViewById(R.id.deleteButton);

		title.setText(item.label);

		if (item.chooseTitle != null) {
			hint.setText(item.chooseTitle);
		}

		ImageListFormItem imagelistFormItem = new ImageListFormItem(v, item);

		if (!TextUtils.isEmpty(item.thumbnailUrl)) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		return imagelistFormItem;
	}

	/**
	 * Reuses the image layout but changes only the title, so the hint and delete button keep their
	 * layout defaults.
	 */
	private static FileFormItem createFileItem(FormDefinition.FormItem item, LinearLayout container) {
		View v = layoutInflater.inflate(R.layout.form_image_item, container, false);
		v.setTag(item.name);

		TextView title = (TextView) v.findViewById(R.id.titleTextView);

		title.setText(item.label);

		return new FileFormItem(v, item, item.isRequired);
	}

	/**
	 * Reuses the wysiwyg layout for the map field.
	 */
	private static MapFormItem createMapItem(FormDefinition.FormItem item, LinearLayout container) {

		View v = layoutInflater.inflate(R.layout.form_wysiwyg_item, container, false);
		v.setTag(item.name);

		TextView title = (TextView) v.findViewById(R.id.titleTextView);

		title.setText(item.label);

		// item.value must be null or a String; any other type throws ClassCastException, which is
		// not caught and ends build.
		return new MapFormItem(v, item.isRequired, item.name, (String) item.value);
	}

	/**
	 * Same text layout as other text fields. The name tag is set on both the TextInputLayout and
	 * its EditText.
	 */
	private static DateFormItem createDate(FormDefinition.FormItem item, LinearLayout container) {
		FrameLayout v = (FrameLayout) layoutInflater.inflate(R.layout.form_text_item, container, false);
		TextInputLayout datasetTextInputLayout = (TextInputLayout) v.findViewById(R.id.textInputLayout);

		datasetTextInputLayout.setTag(item.name);
		datasetTextInputLayout.setHint(item.label);

		if (item.isRequired) {
			TextView isRequired = (TextView) v.findViewById(R.id.isRequiredTextView);
			isRequired.setVisibility(View.VISIBLE);
		}


		datasetTextInputLayout.getEditText().setTag(item.name);
		DateFormItem formItem = new DateFormItem(v, item.isRequired, item.name);

		// The starting value goes through DateFormItem.setValue rather than straight into the
		// EditText. A non-String value arrives as null.
		formItem.setValue(getTypedStringValue(item.value, FORM_TYPE_TEXT));

		return formItem;
	}



	/**
	 * Tags the root with the item name and passes the whole definition to the item.
	 */
	private static SmartGroupedChoiceFormItem createSmartGroupedChoiceElement(FormDefinition.FormItem item, LinearLayout container) {
		View v = layoutInflater.inflate(R.layout.form_grouped_choice, container, false);
		v.setTag(item.name);
		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		title.setText(item.label);
		return new SmartGroupedChoiceFormItem(v, item);
	}

    /**
     * Uses the spinner layout flagged as a colour spinner, with the definition's sections. Choices
     * come only from choicesUrl; without one no choices are set here.
     */
    private static ColorChoiceItem createSectionalColorElement(FormDefinition.FormItem item, LinearLayout container) {
        final String choicesUrl = item.choicesUrl;

        View v = layoutInflater.inflate(R.layout.form_spinner, container, false);
        TextView title = (TextView) v.findViewById(R.id.titleTextView);
        title.setText(item.label);

        ColorChoiceItem formItem = new ColorChoiceItem(v, item.isRequired, item.name, item.sections);
        formItem.setColourSpinner(true);

        if (!TextUtils.isEmpty(choicesUrl)) {
            formItem.setChoicesUrl(choicesUrl);
        }

        return formItem;
    }

    private static WebViewItem createWebViewElement(FormDefinition.FormItem item, LinearLayout container) {
		View v = layoutInflater.inflate(R.layout.form_webview_item, container, false);
		WebView view = (WebView) v.findViewById(R.id.webView);

		// Returning false keeps link navigation inside this WebView instead of handing URLs to
		// another app.
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		// Loading starts during build, before the view is attached to the container.
		view.loadUrl(item.webviewUrl);
		view.setVisibility(View.VISIBLE);

		return new WebViewItem(item, v, view);
	}


	/**
	 * Shares the grouped-choice layout but sets no name tag on the root.
	 */
	private static CategoryFormItem createCategoryItem(FormDefinition.FormItem item, LinearLayout container) {
		View v = layoutInflater.inflate(R.layout.form_grouped_choice, container, false);
		TextView title = (TextView) v.findViewById(R.id.titleTextView);
		title.setText(item.label);
		return new CategoryFormItem(item, v);
	}

	/**
	 * Reports whether key k matches the default value. Only an ArrayList is treated as a list of
	 * defaults; any other value, including null or another List type, is wrapped as a single
	 * element.
	 */
	private static boolean isInDefault(String k, Object defaultValue) {
		final List<Object> defaultValues;

		if (defaultValue instanceof ArrayList) {
			defaultValues = (ArrayList) defaultValue;
		} else {
			defaultValues = new ArrayList<Object>();
			defaultValues.add(defaultValue);
		}

		// Uses String.equals, so types must match. With k "2", the value "2" matches but a Double
		// 2.0 does not.
		for (Object value: defaultValues) {
			if (k.equals(value)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null for a null value or for any conversion that throws, so callers show an empty
	 * field.
	 */
	private static String getTypedStringValue(Object value, String type) {
		if (value != null) {
			try {
				switch (type) {
					case FORM_TYPE_INT:
						// int requires a Double; an Integer or String value throws here and falls
						// through to null.
						return String.valueOf(((Double) value).intValue());
					case FORM_TYPE_FLOAT:
						// float accepts any type through String.valueOf: a Double 2.5 gives "2.5"
						// and 3.0 gives "3.0".
						return String.valueOf(value);
					default:
						// Every other type, including text and date, expects a String; other types
						// fail the cast and yield null.
						return (String) value;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}
}
