/*
 * Stands in for play-services-auth's GoogleSignInClient, which signs in and revokes through Google
 * Play services and Google's servers. Only the members the app calls: the sign-in intent opens
 * SignInStandInActivity, which signs the account in at the Google replacement
 * (replacement.FitService on www.googleapis.com); revokeAccess ends the account's grant to the
 * app's client there and forgets the account on this device.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class).putExtra(SignInStandInActivity.EXTRA_OPTIONS, options);
    }

    public Task<Void> revokeAccess() {
        final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Exception failure = null;
            if (account != null && account.getEmail() != null) {
                try {
                    SignInStandInActivity.post(SignInStandInActivity.REVOKE_URL, "email", account.getEmail(),
                            "client_id", options.getServerClientId() == null ? "" : options.getServerClientId());
                } catch (Exception e) {
                    failure = e;
                }
            }
            final Exception error = failure;
            main.post(() -> {
                if (error == null) {
                    Storage.getInstance(context).clear();
                    result.setResult(null);
                } else {
                    result.setException(error);
                }
            });
        }, "google-sign-in-revoke").start();
        return result.getTask();
    }
}
