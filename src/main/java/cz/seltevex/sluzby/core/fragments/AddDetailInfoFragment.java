/*
 * Asks for a password for the firm whose id comes from the host activity's intent, and trades it
 * for an edit URL. A successful login hands the URL back to the caller as the activity result and
 * finishes the activity. A failed login puts the first violation message on the password field.
 * The forgot-password link first asks for confirmation in a dialog, then requests that the
 * password be sent and shows the server's message in the support view. Both requests show the
 * shared loading overlay when they start and hide it when they complete.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.MessageResponse;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDetailInfoFragment extends Fragment {
    private FrameLayout loadingView;
    private EditText passwordEditText;
    private Button submitButton;
    private View supportView;
    private TextView forgotPasswordTextView;
    private TextView responseTextView;
    /**
     * Holds 0 until onActivityCreated runs, and also stays 0 when the intent lacks the extra.
     */
    int sluzbyId = 0;

    public AddDetailInfoFragment() {
        // Required empty public constructor
    }

    public static AddDetailInfoFragment newInstance() {
        return new AddDetailInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_detail_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The requests that use this id only start from click handlers, and clicks arrive after
        // this lifecycle step.
        sluzbyId = getActivity().getIntent().getIntExtra("detail_sluzby_id", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submitButton = (Button)view.findViewById(R.id.submitButton);
        passwordEditText = (EditText)view.findViewById(R.id.passwordEditText);
        forgotPasswordTextView = (TextView)view.findViewById(R.id.forgotPassword);
        responseTextView = (TextView)view.findViewById(R.id.responseTextView);
        supportView = view.findViewById(R.id.sluzbySupportView);
        loadingView = (FrameLayout) view.findViewById(R.id.loadingView);

        // The listeners are attached only after every view has been looked up, since both handlers
        // use those views.
        startListening();
    }

    private void startListening() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEditText.getText().toString();

                // An empty password is rejected on the spot without a request.
                if(TextUtils.isEmpty(password)) {
                    passwordEditText.setError("Zadejte heslo");
                } else {
                    loginForDetails(password);
                }
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.send_password_to_email)
                        .setMessage(R.string.detail_add_detail_info_forgot_password_dialog_message)
                        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendPassword();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });


    }

    private void loginForDetails(String password) {
        SluzbyRestClient restClient = new SluzbyRestClient();
        // The raw callback reads the answer as JSON through getJsonData instead of a typed result.
        restClient.loginForFirmDetails(sluzbyId, password, new RestCallback() {
            @Override
            public void onStarting() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(RestResponse response) {
                // The overlay is hidden before parsing, so a JSONException does not leave it
                // showing.
                loadingView.setVisibility(View.GONE);
                try {
                    if(response.isValid()) {
                        // A missing "url" throws a JSONException, which is only logged below, so
                        // the screen stays as it is.
                        String url = response.getJsonData().getString("url");
                        Intent intent = new Intent();
                        intent.putExtra("detail_edit_url", url);
                        // The caller receives RESULT_OK with the URL under "detail_edit_url".
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        // Takes violations[0].message. An empty or missing array makes the
                        // org.json lookup throw a JSONException, which the catch below logs.
                        String errorMessage = ((JSONObject)response.getJsonData().getJSONArray("violations").get(0)).getString("message");
                        passwordEditText.setError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendPassword() {
        SluzbyRestClient restClient = new SluzbyRestClient();
        // This callback is typed, so the body is parsed into MessageResponse.
        restClient.sendForgottenPassword(sluzbyId, new RestCallback<MessageResponse>() {
            @Override
            public void onStarting() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(RestResponse<MessageResponse> response) {
                loadingView.setVisibility(View.GONE);

                if(response.isValid()) {
                    // The support view is shown only after a successful send, together with the
                    // server's message.
                    supportView.setVisibility(View.VISIBLE);
                    responseTextView.setText(response.getResult().message);
                } else {
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }
            }
        });
    }
}
