package com.dalvelin.billbusiness.fragment.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.activities.LoginActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

public class SettingsFragmentTest extends AppTestBase {

    @Test
    public void eachLanguageIsSavedAndTheAppRestartsInIt() {
        MainActivity main = signIn(newUser(), "secret1");
        // Codes and buttons are paired by index. Arabic comes first, so RTL is checked and each
        // later language must return to LTR.
        String[] codes = {"ar", "en", "fr", "de", "tr"};
        int[] buttons = {R.id.tv_arabic, R.id.tv_english, R.id.tv_french, R.id.tv_german, R.id.tv_turkish};
        for (int i = 0; i < codes.length; i++) {
            click(main, R.id.tv_settings);
            click(main, R.id.linear_lang);
            Dialog dialog = latestDialog();
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(codes[i], Hawk.get("language"));
            // Choosing a language restarts the app through LoginActivity, in the saved locale.
            LoginActivity start = follow(main, LoginActivity.class);
            assertEquals(codes[i], start.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // Still signed in, so the start goes on to the home screen, built in the new language.
            MainActivity next = follow(start, MainActivity.class);
            boolean ar = i == 0;
            assertEquals(ar ? "الإعدادات" : "Settings", text(next, R.id.tv_settings));
            assertEquals(ar ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR,
                    next.getWindow().getDecorView().getLayoutDirection());
            // The next round starts from the restarted home screen.
            main = next;
        }
    }

    @Test
    public void fingerprintAndNotificationDialogsOfferTheOppositeAndTheServerKeepsIt() {
        String email = newUser();
        MainActivity main = signIn(email, "secret1");
        click(main, R.id.tv_settings);
        // A new member has fingerprint login off and notifications on.
        toggle(main, R.id.linear_fingerprint, "Do you want to sign in with your fingerprint?", "Enable", true);
        toggle(main, R.id.linear_fingerprint, "Do you want to turn off fingerprint login?", "Disable", true);
        toggle(main, R.id.linear_fingerprint, "Do you want to sign in with your fingerprint?", "Enable", true);
        toggle(main, R.id.linear_notification, "Do you want to turn off notifications?", "Disable", true);

        // A refused call (session ended) is shown and changes nothing.
        Hawk.put("token", "ended");
        assertEquals("Your session has ended, please sign in again",
                toggle(main, R.id.linear_notification, "Do you want to turn on notifications?", "Enable", false));

        // Signed out (as ClosingService leaves it) and in afresh, the screen reads the server's state:
        // fingerprint on, notifications off.
        Hawk.put("is_login", false);
        main = signIn(email, "secret1");
        click(main, R.id.tv_settings);
        offers(main, R.id.linear_fingerprint, "Do you want to turn off fingerprint login?", "Disable");
        offers(main, R.id.linear_notification, "Do you want to turn on notifications?", "Enable");
    }

    /** Opens a toggle's dialog, checks what it offers and returns it. */
    private static Dialog offers(MainActivity main, int row, String message, String button) {
        click(main, row);
        Dialog dialog = latestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(button, ((TextView) dialog.findViewById(R.id.btn_enable)).getText().toString());
        return dialog;
    }

    /** Accepts what the dialog offers, waits for the server's answer (a success or an error alert) and returns its text. */
    private static String toggle(MainActivity main, int row, String message, String button, boolean success) {
        offers(main, row, message, button).findViewById(R.id.btn_enable).performClick();
        waitFor(() -> latestDialog() instanceof SweetAlertDialog && latestDialog().isShowing()
                && ((SweetAlertDialog) latestDialog()).getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        assertEquals(success ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE,
                ((SweetAlertDialog) latestDialog()).getAlertType());
        // The title is read from the same dialog after it has been dismissed.
        latestDialog().dismiss();
        return ((SweetAlertDialog) latestDialog()).getTitleText();
    }
}
