// Stand-in for play-services-auth-base's GoogleAuthUtil as GoogleAccountCredential calls it: local opaque tokens.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return UUID.nameUUIDFromBytes((accountName + "|" + scope).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Tokens are kept nowhere, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
