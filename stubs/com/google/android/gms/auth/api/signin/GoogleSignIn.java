/*
 * Stands in for play-services-auth's GoogleSignIn, whose sign-in runs through Google Play services.
 * Only the members the app calls: the client (GoogleSignInClient stand-in), the account of a
 * finished sign-in (from the result SignInStandInActivity returns, as the real one reads it) and
 * the last signed-in account, kept by the library's own Storage.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Status status = data == null ? Status.RESULT_INTERNAL_ERROR : (Status) data.getParcelableExtra(EXTRA_STATUS);
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null && (status == null || status.isSuccess())) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(status == null ? Status.RESULT_INTERNAL_ERROR : status));
    }
}
