/*
 * Stands in for the Google sign-in screen (Google Play services' account chooser and consent):
 * the user gives a Google account and its password, which the Google replacement
 * (replacement.FitService, POST https://www.googleapis.com/oauth2/v4/signin) checks; it hands
 * out the server auth code the app exchanges for tokens. The result goes back the way the real
 * sign-in returns it (the account and a Status in the result intent); the account is also kept as
 * the last signed-in one. Views are found by tag (TAG_*).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

public class SignInStandInActivity extends Activity {

    public static final String TAG_EMAIL = "email";
    public static final String TAG_PASSWORD = "password";
    public static final String TAG_SIGN_IN = "signIn";
    public static final String TAG_CANCEL = "cancel";
    public static final String TAG_MESSAGE = "message";

    static final String EXTRA_OPTIONS = "com.google.android.gms.auth.api.signin.SignInStandInActivity#options";
    static final String SIGN_IN_URL = "https://www.googleapis.com/oauth2/v4/signin";
    static final String REVOKE_URL = "https://www.googleapis.com/oauth2/v4/revoke";

    private GoogleSignInOptions options;
    private EditText email;
    private EditText password;
    private TextView message;
    private Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        title.setTextSize(20);
        root.addView(title);
        email = new EditText(this);
        email.setTag(TAG_EMAIL);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email);
        password = new EditText(this);
        password.setTag(TAG_PASSWORD);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(password);
        message = new TextView(this);
        message.setTag(TAG_MESSAGE);
        message.setVisibility(View.GONE);
        root.addView(message);
        signIn = new Button(this);
        signIn.setTag(TAG_SIGN_IN);
        signIn.setText("Next");
        signIn.setOnClickListener(view -> signIn());
        root.addView(signIn);
        Button cancel = new Button(this);
        cancel.setTag(TAG_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(view -> finishWith(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null));
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finishWith(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
    }

    private void signIn() {
        final String account = email.getText().toString().trim();
        final String secret = password.getText().toString();
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : options.getScopeArray()) {
            scopes.append(scopes.length() == 0 ? "" : " ").append(scope.getScopeUri());
        }
        final String scope = scopes.toString();
        final String clientId = options.getServerClientId() == null ? "" : options.getServerClientId();
        signIn.setEnabled(false);
        message.setVisibility(View.GONE);
        new Thread(() -> {
            JSONObject answer;
            try {
                answer = post(SIGN_IN_URL, "email", account, "password", secret, "client_id", clientId, "scope", scope);
            } catch (Exception e) {
                runOnUiThread(() -> finishWith(new Status(CommonStatusCodes.NETWORK_ERROR), null));
                return;
            }
            runOnUiThread(() -> onSignInAnswer(answer));
        }, "google-sign-in").start();
    }

    private void onSignInAnswer(JSONObject answer) {
        signIn.setEnabled(true);
        if (!answer.has("code")) {
            // A wrong password or an unknown account: say so and let the user try again.
            message.setText(answer.optString("error_description", "Sign-in failed"));
            message.setVisibility(View.VISIBLE);
            return;
        }
        String id = answer.optString("id");
        // Here the ID token and photo URL are always null, even when the options ask for an ID
        // token, whereas Google sign-in returns a signed ID token in that case. The server auth
        // code is filled only when the options request it, and the expiry is set to one hour from
        // now.
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, null, answer.optString("email"),
                answer.optString("name"), null, options.isServerAuthCodeRequested() ? answer.optString("code") : null,
                System.currentTimeMillis() / 1000L + 3600L, id, new ArrayList<>(options.getScopes()),
                answer.optString("given_name"), answer.optString("family_name"));
        Storage.getInstance(this).saveDefaultGoogleSignInAccount(account, options);
        finishWith(Status.RESULT_SUCCESS, account);
    }

    private void finishWith(Status status, GoogleSignInAccount account) {
        Intent data = new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, status);
        if (account != null) {
            data.putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
        }
        setResult(account != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /** Posts a form; the JSON answer, also for an error status. */
    static JSONObject post(String url, String... fields) throws IOException, org.json.JSONException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            String text = body.toString("UTF-8");
            return new JSONObject(text.isEmpty() ? "{}" : text);
        } finally {
            connection.disconnect();
        }
    }
}
