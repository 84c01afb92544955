/*
 * Checks that the login screen starts the fingerprint reader for a signed-out member whose
 * fingerprint login is on, and does not start it when that login is off. The reader is
 * Robolectric's shadow FingerprintManager, given hardware and an enrolled finger before each test.
 * The callback the app hands to it is read back and driven, and the toast for each result is
 * checked.
 */
package com.dalvelin.billbusiness.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.fingerprint.FingerprintManager;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.activities.LoginActivity;
import com.dalvelin.billbusiness.fragment.profile.LoginFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FingerprintHandlerTest extends AppTestBase {
    private ShadowFingerprintManager reader;

    @Before
    public void deviceWithFingerprints() {
        reader = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setHasEnrolledFingerprints(true);
        // A normal permission, granted at install on a device; Robolectric needs it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    /** A fresh member, fingerprint login set as given, signed in once and then signed out as ClosingService leaves it. */
    private static void signedOutMember(String fingerprint) {
        String email = newUser();
        // The flag is set with StubServer's fingerprint request, using the token from a separate
        // login call. StubServer accepts only "0" or "1" and stores it on the member.
        api("fingerprint", "token", api("login", "email", email, "password", "secret1").get("token").getAsString(),
                "status", fingerprint);
        signIn(email, "secret1");
        // Clearing is_login leaves the member signed out, so the next launch is expected to show
        // LoginFragment.
        Hawk.put("is_login", false);
    }

    private static FingerprintManager.AuthenticationCallback pending() {
        // Robolectric keeps the callback of the latest authenticate call in this private static
        // field. A null here means the reader was not started.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    @Test
    public void loginScreenStartsTheReaderAndReportsEachResult() {
        signedOutMember("1");
        LoginActivity login = launch();
        assertTrue(shown(login, R.id.login_frame) instanceof LoginFragment);
        FingerprintManager.AuthenticationCallback handler = pending();
        assertTrue(handler instanceof FingerprintHandler);

        reader.authenticationFails();
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
        reader.authenticationSucceeds();
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        // The error is delivered by calling the handler directly. Its toast joins a fixed title
        // and the error text with a newline.
        handler.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts.");
        assertEquals("Authentication error\nToo many attempts.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readerIsNotStartedWhileFingerprintLoginIsOff() {
        signedOutMember("0");
        launch();
        assertNull(pending());
    }
}
