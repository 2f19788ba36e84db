// Stand-in for play-services-auth's GoogleSignInAccount: an account known by its name (e-mail).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    public Account getAccount() {
        return new Account(name, "com.google");
    }

    /** Stable for the account on every device: derived from its name. */
    public String getId() {
        // Play-services-auth gives the account's own Google id here, not one made from the e-mail.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
