// Stand-in for play-services-auth-base's GoogleAuthException: declared by GoogleAuthUtil and caught by GoogleAccountCredential; never thrown here.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
}
