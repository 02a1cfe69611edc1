/*
 * Signs a customer in by one of three routes: email and password, Google sign-in, or Facebook. All
 * three end in sendRequest posting to the server, and handleLoginResponse copies the JSON reply
 * into CustomerSession. The social routes collect profile data from the provider and post it to
 * the social-login endpoint with the fixed password string FromSocialLogin. Activity results are
 * split by request code: 100 is Google, and any other code goes to the Facebook CallbackManager. A
 * forgot-password dialog reuses sendRequest with the "Forgot" type, and the isfromcheckout extra
 * decides whether a successful login continues to checkout or opens the home page.
 */
package com.food.service.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;
import com.food.service.session.CustomerSession;
import com.food.service.storage.SettingsStore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Login extends Ced_NavigationActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that marks the Google sign-in result in onActivityResult. Every other code is
     * treated as a Facebook result, so no other startActivityForResult call in this activity may
     * use 100.
     */
    private final int requestCode = 100;
    private EditText usernameField, passwordField;
    /**
     * Map used only by the email/password route. It is reused across taps, and each tap overwrites
     * the same two keys; the social and forgot-password requests build their own maps.
     */
    private HashMap<String, String> loginParams;
    private String loginUrl = "";
    private String socialLoginUrl = "";
    private String forgotPasswordUrl = "";
    /**
     * Credentials of the attempt in flight. Each route sets them before its request, and
     * handleLoginResponse reads them when it calls saveLogin.
     */
    private String email = "", password = "";
    private CustomerSession session;
    /**
     * True when the launching intent carried an isfromcheckout extra with any value. It picks
     * where a successful login goes and is forwarded to Ced_Register.
     */
    private boolean fromCheckout = false;
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;
    SettingsStore themeSettings;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }

    /**
     * Called from onActivityResult for request code 100. On success the Google account's email,
     * names and id go to the social-login endpoint with type 1. If the account is null,
     * requireNonNull throws, the catch prints the exception, and no request or message follows. A
     * failed result shows the loginfailed toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            HashMap<String, String> loginParams = new HashMap<>();
            try {
                loginParams.put("email", Objects.requireNonNull(acct).getEmail());
                loginParams.put("lastname", acct.getFamilyName());
                loginParams.put("firstname", acct.getGivenName());
                loginParams.put("user_id", acct.getId());
                loginParams.put("type", "1");
                // Set before sendRequest so handleLoginResponse saves this account's values rather
                // than those of an earlier typed attempt.
                password = "FromSocialLogin";

                email = acct.getEmail();
                sendRequest(socialLoginUrl, loginParams, "Login");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the map to url and dispatches the reply by type: "Login" goes to handleLoginResponse,
     * "Forgot" toasts the server's message whether or not success is true, and any other type is
     * ignored. A malformed reply or a missing key ends in the JSONException catch with only a
     * printed stack trace.
     */
    private void sendRequest(String url, HashMap<String, String> loginParams, final String type) {
        ApiRequestTask request = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    if (type.equals("Login")) {
                        handleLoginResponse(response.toString());
                    }
                    if (type.equals("Forgot")) {
                        JSONObject json = new JSONObject(response.toString());
                        if (json.getBoolean("success")) {
                            Toast.makeText(Ced_Login.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Ced_Login.this, "" + json.get("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", loginParams);
        request.execute(url);
    }

    private static boolean isValidEmail(String email) {
        String emailregax = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
        return email.matches(emailregax);
    }

    /**
     * On success every value comes from customer.customer_info. getString throws on a missing key,
     * and the exception reaches sendRequest's catch, so fields copied before it stay in the
     * session and the screen stays open. The affiliate block is optional. Both checkout outcomes
     * end in finish(), which removes this screen from the back stack.
     */
    private void handleLoginResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.getBoolean("success")) {
            session.setCustomerId(json.getJSONObject("customer").getJSONObject("customer_info").getString("customer_id"));
            session.setCustomerGroupId(json.getJSONObject("customer").getJSONObject("customer_info").getString("customer_group_id"));
            session.setStoreId(json.getJSONObject("customer").getJSONObject("customer_info").getString("store_id"));
            session.setLanguageId(json.getJSONObject("customer").getJSONObject("customer_info").getString("language_id"));
            session.setFirstname(json.getJSONObject("customer").getJSONObject("customer_info").getString("firstname"));
            session.setLastname(json.getJSONObject("customer").getJSONObject("customer_info").getString("lastname"));
            session.setEmail(json.getJSONObject("customer").getJSONObject("customer_info").getString("email"));
            session.setTelephone(json.getJSONObject("customer").getJSONObject("customer_info").getString("telephone"));
            session.setFax(json.getJSONObject("customer").getJSONObject("customer_info").getString("fax"));
            setCartCount(json.getJSONObject("customer").getString("cart_count"));
            if (json.getJSONObject("customer").has("affiliate")) {
                session.setAffiliate(json.getJSONObject("customer").getJSONObject("affiliate").getString("tracking"));
            }
            // Stores the email and password captured before the request, so whichever route
            // started the request must have set both fields.
            session.saveLogin(email, password);
            if (fromCheckout) {
                // When the login came from checkout, control goes to the inherited
                // submitCustomerData instead of the home page.
                submitCustomerData();
            } else {
                startActivity(new Intent(this, Ced_HomePage.class));
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.invalidcreds), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after a Facebook login succeeds. It asks the Graph API for the current user, limited to
     * the fields set below, and posts them to the social-login endpoint in the same way as the
     * Google route. If object is null or lacks a key such as email, an exception is thrown and
     * printed, and no login request is sent.
     */
    private void requestFacebookProfile() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    Log.i("FacebookData", "" + object);

                    HashMap<String, String> loginParams = new HashMap<>();
                    try {
                        loginParams.put("email", object.getString("email"));
                        loginParams.put("lastname", object.getString("last_name"));
                        loginParams.put("firstname", object.getString("first_name"));
                        loginParams.put("user_id", object.getString("id"));
                        loginParams.put("type", "1");
                        password = "FromSocialLogin";

                        email = object.getString("email");
                        sendRequest(socialLoginUrl, loginParams, "Login");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Bundle parameters = new Bundle();
        // Only the listed fields are requested, so every key the callback reads must appear in
        // this list.
        parameters.putString("fields", "id,first_name,email,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void triggerFacebookLogin() {
        // Forwards the click from the Facebook row to the SDK's LoginButton. Its result comes back
        // through onActivityResult to callbackManager, and from there to the callback registered
        // in onCreate.
        facebookLoginButton.performClick();
    }

    private void startGoogleSignIn() {
        // A new GoogleApiClient is built on every tap. enableAutoManage ties its connection to
        // this activity's lifecycle and reports connection failures to onConnectionFailed.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, requestCode);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getApplicationContext(), "" + connectionResult.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Google result is matched by code. Facebook's result has to be forwarded to
        // callbackManager, or the FacebookCallback never fires.
        if (requestCode == this.requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            Log.i("FacecookLogin", data.getData() + "");
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // The login layout is inflated into the base activity's frame container before setupDrawer
        // runs, so the findViewById calls below can find its views.
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_login, contentFrameLayout, true);
        setupDrawer();
        // All three endpoints are built by appending a path to the base_url string resource.
        loginUrl = getResources().getString(R.string.base_url) + "magenative/customer/login";
        socialLoginUrl = getResources().getString(R.string.base_url) + "magenative/sociallogin/create";
        forgotPasswordUrl = getResources().getString(R.string.base_url) + "magenative/forgot/password";

        themeSettings = new SettingsStore(this);
        TextView fogotPassword = findViewById(R.id.MageNative_forgotPassword);

        usernameField = findViewById(R.id.MageNative_user_name);
        passwordField = findViewById(R.id.MageNative_usr_password);
        Button loginButton = findViewById(R.id.MageNative_Login);
        TextView signupText = findViewById(R.id.MageNative_signupwithustext);
        LinearLayout socialGoogle = findViewById(R.id.MageNative_social_login_google);
        LinearLayout socialFacebook = findViewById(R.id.MageNative_social_login_linear);
        facebookLoginButton = findViewById(R.id.login_button);
        // Asks Facebook for the email permission, because requestFacebookProfile reads the email
        // field.
        facebookLoginButton.setReadPermissions(Collections.singletonList("email"));
        loginParams = new HashMap<>();
        session = new CustomerSession(this);
        // The stored button colour is prefixed with # and parsed, so it must be hex digits that
        // Color.parseColor accepts; otherwise parsing throws.
        loginButton.setBackgroundColor(Color.parseColor("#" + themeSettings.getButtonColor()));
        if (getIntent().getStringExtra("isfromcheckout") != null) {
            fromCheckout = true;
        }

        socialGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });
        socialFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerFacebookLogin();
            }
        });

        fogotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Ced_Login.this, R.style.PauseDialog);

                // tint the dialog's title area with the app theme colour
                ViewGroup group = (ViewGroup) Objects.requireNonNull(dialog.getWindow()).getDecorView();
                // Walks the decor view by position and tints child 1 of child 0. A different
                // window view layout would colour a different view or throw.
                ViewGroup viewGroup = (ViewGroup) group.getChildAt(0);
                viewGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.AppTheme));
                dialog.setTitle(getResources().getString(R.string.forgotpass));

                LayoutInflater inflater = (LayoutInflater) Ced_Login.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View diaView = Objects.requireNonNull(inflater).inflate(R.layout.enter_email, null, false);
                // This local email shadows the field of the same name, so the forgot-password flow
                // never changes the credentials that saveLogin stores.
                final EditText email = diaView.findViewById(R.id.email);
                TextView Send = diaView.findViewById(R.id.conti);
                Send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input and a failed isValidEmail check show different errors. Only
                        // a valid address closes the dialog, and the dialog closes before the
                        // request is sent.
                        if (email.getText().toString().isEmpty()) {
                            email.setError(getResources().getString(R.string.pleasefill));
                        } else if (isValidEmail(email.getText().toString())) {
                            HashMap<String, String> param = new HashMap<>();
                            param.put("email", email.getText().toString());
                            dialog.cancel();
                            sendRequest(forgotPasswordUrl, param, "Forgot");
                        } else {
                            email.setError(getResources().getString(R.string.invalidemail));
                        }
                    }
                });
                dialog.setContentView(diaView);
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are copied before validation so that, once a request goes out,
                // handleLoginResponse saves exactly what was posted.
                email = usernameField.getText().toString();
                password = passwordField.getText().toString();

                if (
                        email.isEmpty()) {
                    usernameField.setError(getResources().getString(R.string.cannotempty));
                } else if (password.isEmpty()) {
                    passwordField.setError(getResources().getString(R.string.cannotempty));
                } else {
                    loginParams.put("email", email);
                    loginParams.put("password", password);

                    sendRequest(loginUrl, loginParams, "Login");
                }
            }
        });
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Ced_Login.this, Ced_Register.class);
                if (fromCheckout) {
                    // The checkout flag is forwarded under the same extra key this screen reads,
                    // with the value "true".
                    i.putExtra("isfromcheckout", "true");
                }
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile is requested only when the current access token holds a token
                // string.
                if (AccessToken.getCurrentAccessToken().getToken() != null) {
                    requestFacebookProfile();
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginattemptcancled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
