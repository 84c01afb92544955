package com.dalvelin.billbusiness.fragment.accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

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

    /** A token of the user's own for test setup; the app's sign-in later ends it. */
    protected static String token(String email) {
        return api("login", "email", email, "password", "secret1").get("token").getAsString();
    }

    protected static List<String> accountIds(String token) {
        List<String> ids = new ArrayList<>();
        for (JsonElement a : api("userAccounts", "token", token).getAsJsonArray("data"))
            ids.add(a.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    /** Money in: a card charge of usd dollars to the account, marked paid by the gateway stand-in. */
    protected static void charge(String token, String accountId, String usd) {
        String url = api("chargeAccount", "token", token, "usd_amount", usd, "user_account_id", accountId,
                "paymentmethod", "bop").getAsJsonObject("data").get("url").getAsString();
        stub.markPaid(url.substring(url.lastIndexOf('/') + 1));
    }

    /** Signs in and waits until the home screen has cached the accounts that the account menus list. */
    protected static MainActivity home(String email) {
        MainActivity main = signIn(email, "secret1");
        waitFor(() -> Hawk.contains("userAccounts"));
        return main;
    }

    /** Opens the app's PopupMenu from its anchor (the menu the anchor's click listener holds) and picks an item. */
    protected static void pick(View anchor, int itemId) {
        anchor.performClick();
        View.OnClickListener listener = shadowOf(anchor).getOnClickListener();
        try {
            for (Field f : listener.getClass().getDeclaredFields())
                if (f.getType() == PopupMenu.class) {
                    f.setAccessible(true);
                    assertTrue(((PopupMenu) f.get(listener)).getMenu().performIdentifierAction(itemId, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no popup menu behind " + anchor);
    }

    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue("no row " + position, row != null);
        return row;
    }

    /** The title of the SweetAlert on screen, or "" when none is up (a progress one counts as none). */
    protected static String alert() {
        Dialog d = latestDialog();
        if (!(d instanceof SweetAlertDialog) || !d.isShowing() || ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE) return "";
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    protected static void waitForAlert() {
        waitFor(() -> !alert().isEmpty());
    }
}
