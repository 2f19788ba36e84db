// Stand-in for play-services-auth's GoogleSignInClient: the sign-in intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Its result goes to GoogleSignIn.getSignedInAccountFromIntent: GoogleSignIn.EXTRA_ACCOUNT_NAME names the account. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        // Done at once with a finished Task; play-services-auth signs out in the background.
        context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE)
                .edit().remove(GoogleSignIn.KEY_ACCOUNT).commit();
        return Tasks.forResult(null);
    }
}
