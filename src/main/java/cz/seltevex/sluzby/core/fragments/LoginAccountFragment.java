/*
 * Login screen that asks the server for an account token and closes its activity once the token is
 * obtained. onCreate reads the job-login flag from the arguments, and onViewCreated relies on it
 * to pick the commission text and which registration form to open. Clicking submit, or pressing
 * Done on the keyboard, leads to submitForm. On success it stores the credentials and token, then
 * either hands a login result back to the caller or just finishes. On failure it hides the loading
 * view and shows an error dialog.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.BusProvider;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

/**
 * Fragment pro formulář přihlášení do účtu
 *
 */
public class LoginAccountFragment extends Fragment {

    /**
     * Argument key read in onCreate; a missing key or a missing arguments bundle both mean
     * ordinary login.
     */
    public static final String IS_JOB_LOGIN = "IS_JOB_LOGIN";
    /**
     * Key under which the login event is added to the result intent returned to the caller.
     */
    public static final String LOGIN_EVENT_EXTRA = "LOGIN_EVENT_EXTRA";

    protected EditText loginEditText;
    protected EditText passwordEditText;
    protected TextView forgottenPasswordTextView;
    protected TextView createAccountTextView;
    protected Button submitButton;
    protected View loadingView;

    /**
     * Set once in onCreate and read later by onViewCreated and the create-account click handler.
     */
    protected boolean isJobLogin;

    /**
     * Sets no arguments, so onCreate finds a null bundle and isJobLogin stays false.
     */
    public static LoginAccountFragment newInstance() {
        return new LoginAccountFragment();
    }

    public static LoginAccountFragment newInstance(boolean isJobLogin) {
        Bundle args = new Bundle();
        args.putBoolean(IS_JOB_LOGIN, isJobLogin);

        LoginAccountFragment fragment = new LoginAccountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, but the view fields are
        // reassigned each time onViewCreated runs.
        setRetainInstance(true);
        // The null check covers instances made by newInstance(), which has no arguments;
        // getBoolean then yields false when the key is absent.
        isJobLogin = getArguments() != null && getArguments().getBoolean(IS_JOB_LOGIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginEditText = view.findViewById(R.id.loginEditText);
        passwordEditText = view.findViewById(R.id.passwordEditText);
        submitButton = view.findViewById(R.id.btnSubmit);
        forgottenPasswordTextView = view.findViewById(R.id.forgottenPasswordTextView);
        createAccountTextView = view.findViewById(R.id.createAccountTextView);
        loadingView = view.findViewById(R.id.loadingView);
        TextView commissionTextView = view.findViewById(R.id.commissionTextView);

        // Only job login overwrites the commission text; otherwise the layout's own text stays.
        if (isJobLogin) {
            commissionTextView.setText(PrefManager.getCommissionLoginText());
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, but returning true for every action marks all of
                // them as handled, so no other action is passed on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                }
                return true;
            }
        });

        forgottenPasswordTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FormActivity.class);
                intent.putExtra("FORM_DEFINION_URL_EXTRA", "https://api.catalog.example/v2/account/password/form");
                startActivity(intent);
            }
        });

        createAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Job login opens the firm form built from the single "internetCard" parameter;
                // ordinary login opens the account registration form.
                if (isJobLogin) {
                    Intent intent = new Intent(getActivity(), FormActivity.class);
                    String[] addDetailsParams = new String[]{ "internetCard" };
                    intent.putExtra("FORM_DEFINION_URL_EXTRA", SluzbyRestClient. getFirmsFormUrl(addDetailsParams));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), FormActivity.class);
                    intent.putExtra("FORM_DEFINION_URL_EXTRA", "https://api.catalog.example/v2/account/form");
                    startActivity(intent);
                }
            }
        });
    }

    protected void submitForm() {

        // The keyboard is hidden through the password field's window token before the request is
        // sent.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

        // The fields are read once here; these same strings are what saveCredentials stores on
        // success.
        String username = loginEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        SluzbyRestClient restClient = new SluzbyRestClient();
        // onStarting shows the loading view; onCompleted either closes the activity or hides the
        // view again and reports the error.
        restClient.getAccountToken(username, password, new RestCallback<AccountToken>() {
            @Override
            public void onStarting() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(final RestResponse<AccountToken> response) {
                if (response.isValid()) {
                    // uloz data o uzivateli
                    AccountManager.saveCredentials(username, password);
                    AccountManager.saveToken(response.getResult());

                    // zjisti, zda má být vysledek vracen zpet do aktivity
                    if (getActivity().getIntent().getBooleanExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, false)) {
                        // The activity's own launch intent is reused as the result, so it carries
                        // its original extras plus LOGIN_EVENT_EXTRA.
                        getActivity().getIntent().putExtra(LOGIN_EVENT_EXTRA, BusProvider.BusEvent.LOGIN_EVENT);
                        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                        // The bus event is posted before finish, so bus subscribers learn of the
                        // login as well as the activity that receives the result.
                        BusProvider.getInstance().post(BusProvider.BusEvent.LOGIN_EVENT);
                        getActivity().finish();
                    } else {
                        // Without the for-result flag, the activity closes and no result is set.
                        getActivity().finish();
                    }

                } else {
                    // The loading view is hidden only on failure; on success the activity finishes
                    // while it is still visible.
                    loadingView.setVisibility(View.GONE);
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }
            }
        });
    }

}
