// Stand-in for play-services-auth-base's GooglePlayServicesAvailabilityException: GoogleAccountCredential catches it; never thrown here.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
}
