/*
 * Runs a two-mode form that either signs a user in or creates an account and then signs in.
 * onCreate wires the toolbar and fields, then draws the sign-in mode. The switch button flips
 * mRegister and redraws the form, while the submit button checks the fields of the current mode in
 * order. A valid sign in goes to login(). A valid register goes to the register request, and its
 * success hands the same name and password to login(). showProgress brackets each request so no
 * second one starts while one is running.
 */
package com.smart.coders.SocNetwork.activities.authentication;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.AuthenticationAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.LoginModel;
import com.smart.coders.SocNetwork.models.RegisterModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign in and register on one screen. The screens that find no token start it; a successful sign
 * in keeps the token and the user id and opens the main screen. Registering does not sign in on
 * the server, so a successful register signs in right after with the same name and password.
 */
public class LoginRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Errors are set on these wrapper layouts, while the typed text is read from the EditText each
     * one wraps (see text()).
     */
    private TextInputLayout UserNameField, UserEmailField, UserPasswordField, FullNameField,
            UserJobField, UserAddressField;
    private Button SubmitBtn, SwitchBtn;
    private ProgressBar mProgress;
    /**
     * False while signing in, true while registering; the switch button flips it.
     */
    private boolean mRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        setupToolbar();
        initializeView();
        // This call must come after setupToolbar and initializeView, because it uses the action
        // bar and the fields. The form opens in sign-in mode with the register-only fields hidden.
        showMode();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
    }

    private void initializeView() {
        UserNameField = (TextInputLayout) findViewById(R.id.UserNameWrapper);
        UserEmailField = (TextInputLayout) findViewById(R.id.UserEmailWrapper);
        UserPasswordField = (TextInputLayout) findViewById(R.id.UserPasswordWrapper);
        FullNameField = (TextInputLayout) findViewById(R.id.FullNameWrapper);
        UserJobField = (TextInputLayout) findViewById(R.id.UserJobWrapper);
        UserAddressField = (TextInputLayout) findViewById(R.id.UserAddressWrapper);
        SubmitBtn = (Button) findViewById(R.id.SubmitBtn);
        SwitchBtn = (Button) findViewById(R.id.SwitchBtn);
        SubmitBtn.setOnClickListener(this);
        SwitchBtn.setOnClickListener(this);
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        // Tints the spinner with the accent colour; SRC_IN keeps the drawable's shape and alpha
        // but replaces its colours.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * The register-only fields show only while registering; the title and the buttons follow.
     */
    private void showMode() {
        int visibility = mRegister ? View.VISIBLE : View.GONE;
        UserEmailField.setVisibility(visibility);
        FullNameField.setVisibility(visibility);
        UserJobField.setVisibility(visibility);
        UserAddressField.setVisibility(visibility);
        // The action bar title, the submit label and the switch label always name the mode
        // together, so the switch button always offers the other mode.
        getSupportActionBar().setTitle(mRegister ? R.string.action_register : R.string.action_sign_in);
        SubmitBtn.setText(mRegister ? R.string.action_register : R.string.action_sign_in);
        SwitchBtn.setText(mRegister ? R.string.auth_to_sign_in : R.string.auth_to_register);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.SwitchBtn) {
            mRegister = !mRegister;
            // Errors left from the other mode are cleared so they do not stay on fields that are
            // about to be hidden or reused.
            clearErrors();
            showMode();
        } else if (v.getId() == R.id.SubmitBtn) {
            // Old errors are removed first so that only the mistake found by this attempt is
            // marked.
            clearErrors();
            if (mRegister) {
                register();
            } else {
                signIn();
            }
        }
    }

    private void clearErrors() {
        UserNameField.setError(null);
        UserEmailField.setError(null);
        UserPasswordField.setError(null);
        FullNameField.setError(null);
        UserJobField.setError(null);
        UserAddressField.setError(null);
    }

    private static String text(TextInputLayout field) {
        // Trims the typed text, so a name of spaces only counts as empty and fails the length
        // checks.
        return field.getEditText().getText().toString().trim();
    }

    /**
     * The first mistake found is shown on its field and nothing is sent.
     */
    private void signIn() {
        String UserName = text(UserNameField);
        // The password is read untrimmed, so leading or trailing spaces count toward its length
        // and are sent as typed.
        String UserPassword = UserPasswordField.getEditText().getText().toString();
        // A user name needs at least five characters: "anna" (4) is rejected and "annab" (5)
        // passes. The password needs at least six, so "12345" fails and "123456" passes.
        if (UserName.length() <= 4) {
            UserNameField.setError(getString(R.string.username_is_short));
        } else if (UserPassword.length() < 6) {
            UserPasswordField.setError(getString(R.string.password_is_short));
        } else {
            login(UserName, UserPassword);
        }
    }

    private void register() {
        final String UserName = text(UserNameField);
        String UserEmail = text(UserEmailField);
        final String UserPassword = UserPasswordField.getEditText().getText().toString();
        String FullName = text(FullNameField);
        String UserJob = text(UserJobField);
        String UserAddress = text(UserAddressField);
        // The checks run in the order the fields appear, and only the first failing field gets an
        // error.
        if (UserName.length() <= 4) {
            UserNameField.setError(getString(R.string.username_is_short));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(UserEmail).matches()) {
            UserEmailField.setError(getString(R.string.invalid_email));
        } else if (UserPassword.length() < 6) {
            UserPasswordField.setError(getString(R.string.password_is_short));
        } else if (FullName.length() <= 4) {
            FullNameField.setError(getString(R.string.fullname_is_short));
        } else if (UserJob.length() <= 4) {
            UserJobField.setError(getString(R.string.userjob_is_short));
        } else if (UserAddress.length() <= 4) {
            UserAddressField.setError(getString(R.string.useraddress_is_short));
        } else if (!Utils.isNetworkAvailable(this)) {
            Utils.Toast(this, getString(R.string.InternertConnection));
        } else {
            showProgress(true);
            // No token is passed, because the user has no session yet.
            AuthenticationAPI authenticationAPI = APIService.createService(AuthenticationAPI.class, null,
                    "https://www.socnetwork.example/Backend/");
            authenticationAPI.register(UserName, UserEmail, UserPassword, FullName, UserJob, UserAddress,
                    new Callback<RegisterModel>() {
                        @Override
                        public void success(RegisterModel registerModel, Response response) {
                            if (registerModel.isDone()) {
                                // The progress stays shown through the follow-up sign in, which
                                // takes over the request state.
                                login(UserName, UserPassword);
                            } else {
                                // Registration was refused, so the form comes back and the
                                // server's message explains why.
                                showProgress(false);
                                Utils.Toast(LoginRegisterActivity.this, registerModel.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showProgress(false);
                            Utils.Toast(LoginRegisterActivity.this, getString(R.string.ServerError));
                        }
                    });
        }
    }

    /**
     * A successful sign in keeps the session and replaces this screen with the main one.
     */
    private void login(String UserName, String UserPassword) {
        if (!Utils.isNetworkAvailable(this)) {
            // This hides any progress still showing from a register whose follow-up sign in finds
            // no connection. When called from signIn, nothing was showing yet.
            showProgress(false);
            Utils.Toast(this, getString(R.string.InternertConnection));
            return;
        }
        showProgress(true);
        AuthenticationAPI authenticationAPI = APIService.createService(AuthenticationAPI.class, null,
                "https://www.socnetwork.example/Backend/");
        authenticationAPI.login(UserName, UserPassword, new Callback<LoginModel>() {
            @Override
            public void success(LoginModel loginModel, Response response) {
                showProgress(false);
                if (loginModel.isDone()) {
                    // The token and id are stored before the main screen starts, so that screen
                    // can find them.
                    Utils.saveSession(LoginRegisterActivity.this, loginModel.getToken(), loginModel.getId());
                    startActivity(new Intent(LoginRegisterActivity.this, MainActivity.class));
                    // Closing this screen keeps Back from returning to the form after signing in.
                    finish();
                } else {
                    Utils.Toast(LoginRegisterActivity.this, loginModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showProgress(false);
                Utils.Toast(LoginRegisterActivity.this, getString(R.string.ServerError));
            }
        });
    }

    /**
     * While a request is under way the progress shows and the buttons cannot send another.
     */
    private void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // The switch button is disabled too, so the mode cannot change while a request from the
        // other mode is running.
        SubmitBtn.setEnabled(!show);
        SwitchBtn.setEnabled(!show);
    }
}
