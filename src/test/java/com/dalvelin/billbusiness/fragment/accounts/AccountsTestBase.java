package com.dalvelin.billbusiness.fragment.accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.google.gson.JsonElement;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Setup and screen helpers shared by the account screens' tests (and the home screen's). */
public abstract class AccountsTestBase extends AppTestBase {

    protected static List<String> accountIds(String token) {
        List<String> ids = new ArrayList<>();
        // Kept in the stub's order; the tests treat index 0 as the account created at signup.
        for (JsonElement a : api("userAccounts", "token", token).getAsJsonArray("data"))
            ids.add(a.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    /** Signs in and waits until the home screen has cached the accounts that the account menus list. */
    protected static MainActivity home(String email) {
        MainActivity main = signIn(email, "secret1");
        // The account menus list only this cached key, so they stay empty until it exists.
        waitFor(() -> Hawk.contains("userAccounts"));
        return main;
    }

    /** Opens the app's PopupMenu from its anchor (the menu the anchor's click listener holds) and picks an item. */
    protected static void pick(View anchor, int itemId) {
        // Clicks first, because the listener may build its PopupMenu inside the click.
        anchor.performClick();
        View.OnClickListener listener = shadowOf(anchor).getOnClickListener();
        try {
            for (Field f : listener.getClass().getDeclaredFields())
                if (f.getType() == PopupMenu.class) {
                    f.setAccessible(true);
                    // This is false when no item has itemId, which fails the test.
                    assertTrue(((PopupMenu) f.get(listener)).getMenu().performIdentifierAction(itemId, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no popup menu behind " + anchor);
    }

    /** The title of the SweetAlert on screen, or "" when none is up (a progress one counts as none). */
    protected static String alert() {
        Dialog d = latestDialog();
        // Progress alerts count as none, so waitForAlert waits past the loading step to the
        // result.
        if (!(d instanceof SweetAlertDialog) || !d.isShowing() || ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE) return "";
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    protected static void waitForAlert() {
        waitFor(() -> !alert().isEmpty());
    }
}
