// Stand-in for play-services-auth-base's UserRecoverableAuthException: GoogleAccountCredential catches it; never thrown here.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
}
