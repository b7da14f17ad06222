/*
 * Activity that lets the user pick an image, optionally give it a label, and upload it when Done
 * is tapped. onCreate reads the field definition from the JSON in DATA_JSON_EXTRA and sets up the
 * label box, any existing thumbnail and the picker button. Returning from the picker sets
 * filePath, and save posts that file to the definition's storageUrl. On success it finishes with
 * RESULT_OK and returns the new picture id, the local path and the label. Cancel finishes with
 * RESULT_CANCELED. save depends on filePath having been set by an earlier pick.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.TepmPictureId;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.utils.ImageFormHelper;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFormActivity extends AppCompatActivity {

    /**
     * Request code the calling form can use to recognise this activity's result.
     */
    public static final int ADD_IMAGE_ACTIVITY_REQUEST_KEY = 50;
    public static final String PICTURE_ID_EXTRA = "PICTURE_ID_EXTRA";
    public static final String PICTURE_LOCAL_PATH = "PICTURE_LOCAL_PATH";
    public static final String PICTURE_LABEL_EXTRA = "PICTURE_LABEL_EXTRA";
    public static final String FILE_ITEM_NAME_EXTRA = "FILE_ITEM_NAME_EXTRA";

    public static final String DATA_JSON_EXTRA = "DATA_JSON_EXTRA";

    private EditText descriptionEditText;

    private ImageView imageView;
    private ImageView editImageView;
    private Button fileButton;

    private String filePath;
    private FormDefinition.FormItem formItemData;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_image);

        initActionBar();

        String json = getIntent().getStringExtra(DATA_JSON_EXTRA);
        // The caller must put a serialized FormDefinition.FormItem under DATA_JSON_EXTRA; every
        // later step reads formItemData.
        formItemData = new Gson().fromJson(json, FormDefinition.FormItem.class);

        loadingView = findViewById(R.id.loadingView);
        imageView = (ImageView) findViewById(R.id.imageView);
        editImageView = (ImageView) findViewById(R.id.editImageView);
        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        fileButton = (Button) findViewById(R.id.fileButton);
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });

        // When the definition allows no title, the label box is hidden, so an empty label is
        // returned.
        if (!formItemData.hasTitle) {
            descriptionEditText.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(formItemData.title)){
                descriptionEditText.setText(formItemData.title);
            }
        }

        // With an existing thumbnail, the image is shown on the button, its text is cleared and
        // the edit overlay appears.
        if (!TextUtils.isEmpty(formItemData.thumbnailUrl))
        {
            Picasso.with(this).load(formItemData.thumbnailUrl).into(imageView);
            fileButton.setText(null);
            editImageView.setVisibility(View.VISIBLE);
        } else {
            editImageView.setVisibility(View.GONE);
        }

        loadImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // the picked image is the file save() uploads
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            filePath = ImageFormHelper.getFilePath(resultIntent, this);
        }
    }

    private void initActionBar() {
        // The inflater comes from the action bar's themed context, so the custom Done/Cancel view
        // picks up the action bar theme.
        LayoutInflater layoutInflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        final View customNav = layoutInflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);

        customNav.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        customNav.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        // The mask turns on the custom view and turns off the home icon and title at the same
        // time.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void loadImage(){
    }

    private void save(){
        // filePath comes only from onActivityResult, so Done before a successful pick has no file
        // to send.
        File file = new File(filePath);
        FileEntity fileEntity = new FileEntity(file);
        // The upload is asynchronous; the callbacks below toggle the loading view and finish or
        // report an error.
        SluzbyRestClient restClient = new SluzbyRestClient();
        restClient.postAsync(formItemData.storageUrl,

                new RestCallback<TepmPictureId>() {
                    @Override
                    public void onStarting() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted(RestResponse<TepmPictureId> response) {
                        loadingView.setVisibility(View.GONE);

                        if (response.isValid()){
                            // The launching intent is reused as the result, so the caller gets its
                            // own extras back together with the new ones.
                            Intent intent = getIntent();
                            intent.putExtra(PICTURE_ID_EXTRA, response.getResult().id);
                            intent.putExtra(PICTURE_LOCAL_PATH, filePath);
                            // The label is stored as a String, which the form reads back.
                            intent.putExtra(PICTURE_LABEL_EXTRA, descriptionEditText.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // On failure the activity stays open with its file and label, so the
                            // user can tap Done again.
                            ErrorDialogBuilder.createAndShow(response.getException(), FileFormActivity.this);
                        }
                    }

                    @Override
                    public List<Header> getHeaders() {
                        List<Header> requestProperties = new ArrayList<>();
                        // The server receives the original file name in a custom header because
                        // the body is the raw file.
                        requestProperties.add(new BasicHeader("X-Dorverex-Filename", file.getName()));
                        return requestProperties;
                    }
                },
                TepmPictureId.class,
                fileEntity);
    }

    private void openFile() {
        // Result delivery goes through onActivityResult, matched by Crop.REQUEST_PICK.
        ImageFormHelper.openNativePicturePicker(formItemData, null, this);
    }

}
