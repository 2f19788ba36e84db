// Stand-in for play-services-auth's GoogleSignIn: signs in the account named in the sign-in result and keeps it.
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Action of the intent getSignInIntent() gives. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stub.SIGN_IN";
    /** Extra of the sign-in result: the account name (e-mail) the user chose. */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.stub.ACCOUNT_NAME";

    static final String PREFS = "stub_google_sign_in";
    static final String KEY_ACCOUNT = "account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // Options are ignored; the real client asks for the scopes and fields they name.
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (name == null || name.isEmpty())
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        // The result carries no Context, so the process's application keeps the account.
        ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_ACCOUNT, name).commit();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }
}
