package com.dalvelin.billbusiness.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Controls whether this install receives push messages.
 */
public class FCMHandler {

    /**
     * Stops automatic registration and deletes the current token, so no pushes arrive until a
     * new token is made.
     */
    public static void disableFCM() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        // Auto-init is turned off first so that deleting the token is not followed by an automatic
        // new registration.
        FirebaseMessaging.getInstance().deleteToken();
    }
}
