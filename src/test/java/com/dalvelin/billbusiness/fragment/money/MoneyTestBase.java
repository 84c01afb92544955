package com.dalvelin.billbusiness.fragment.money;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the money screens' tests: users with money, rows, popups and dialogs. */
abstract class MoneyTestBase extends AppTestBase {

    /** Signs in through the login screen (signing out whoever was in) and waits for the accounts the screens offer. */
    static MainActivity enter(String email) {
        // Hawk is only touched once built. Clearing the login flag and the cached accounts makes
        // the wait below see this user's accounts, not the previous user's.
        if (Hawk.isBuilt()) {
            Hawk.put("is_login", false);
            Hawk.delete("userAccounts");
        }
        MainActivity main = signIn(email, "secret1");
        waitFor(() -> Hawk.contains("userAccounts"));
        return main;
    }

    static String accountId(String token) {
        // Uses the user's first account; a user with no accounts makes this throw.
        return api("userAccounts", "token", token).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** Charges the user's account with usd and has the gateway stand-in confirm it. */
    static void fund(String email, String usd) {
        String t = token(email);
        charge(t, accountId(t), usd);
    }

    /** A bill from one member to an e-mail, as set-up; returns its id. */
    static String bill(String from, String to, String product, String total, String name, String phone) {
        String t = token(from);
        // The invoice is one line of quantity 1 whose price and total equal the bill total. The
        // values are spliced into the JSON text as they are, so they must not contain double
        // quotes or backslashes. Empty name and phone are passed for members.
        JsonObject answer = api("requestInvocie", "token", t, "to_email", to, "account_id", accountId(t), "total_amount", total,
                "invoice", "[{\"product\":\"" + product + "\",\"quantity\":\"1\",\"price\":\"" + total + "\",\"total\":\"" + total + "\"}]",
                "user_name_new", name, "user_phone_new", phone, "paymentmethod", "bop");
        // The whole answer is the failure message, so a refusal shows its reason.
        assertTrue(answer.toString(), answer.get("status").getAsBoolean());
        return answer.getAsJsonObject("data").get("id").getAsString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Chooses the first account in the popup the app opens from the given view. */
    static void pickAccount(Activity activity, int id) throws Exception {
        View anchor = view(activity, id);
        // The listener is read before the click because the popup it opens is stored in one of its
        // fields. Only the listener class's own declared fields are searched.
        View.OnClickListener listener = shadowOf(anchor).getOnClickListener();
        anchor.performClick();
        for (Field f : listener.getClass().getDeclaredFields()) {
            if (f.getType() == PopupMenu.class) {
                f.setAccessible(true);
                PopupMenu popup = (PopupMenu) f.get(listener);
                // Item 0 is the first account; the action runs the menu's handler as a tap would.
                popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no popup");
    }

    static int rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // -1 means no list or no adapter yet, as opposed to 0 for a loaded, empty list.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Waits until the list gets a new adapter (the app builds one per answer). */
    static void reloaded(Activity activity, int id, Object before) {
        // Compares by identity, so an adapter reused with new data never ends the wait.
        waitFor(() -> rows(activity, id) >= 0 && recycler(activity, id).getAdapter() != before);
    }

    /** Whether any text in the view tree contains the given text. */
    static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        // Searches depth first and matches substrings, so "15.00 ILS" also matches "115.00 ILS".
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Whether some row of the list shows the text. */
    static boolean listHas(Activity activity, int id, String text) {
        RecyclerView rv = recycler(activity, id);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (has(row(rv, i), text)) return true;
        return false;
    }

    /** The open dialog showing the text, or null. */
    static Dialog dialogWith(String text) {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Searches newest first, so the latest matching dialog wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && has(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    static boolean shows(Activity activity, int id) {
        return view(activity, id).getVisibility() == View.VISIBLE;
    }

    static String homeBalance(MainActivity main) {
        waitFor(() -> rows(main, R.id.rv_accounts) > 0);
        return rowText(recycler(main, R.id.rv_accounts), 0, R.id.tv_account_money);
    }
}
