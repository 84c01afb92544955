/*
 * Exercises the manage accounts screen: adding an account, transferring between two accounts,
 * withdrawing, the terms link, and the checks that refuse bad input. manage sets up a user whose
 * first account holds 350.00 ILS after a paid 100 charge and opens the screen; cachedIds reads
 * account ids from the list the app caches in Hawk under "userAccounts". waitForBalances polls the
 * account grid until its rows show exactly the given balances in order. Every server answer gives
 * the app a new token, so an unchanged Hawk "token" serves as proof that no request was sent.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.general.AboutFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ManageAccountsFragmentTest extends AccountsTestBase {

    /** A user with 350 ILS (a paid 100 USD charge), on the manage accounts screen. */
    private static MainActivity manage(boolean withUsdAccount) {
        String email = newUser();
        String t = token(email);
        charge(t, accountIds(t).get(0), "100");
        if (withUsdAccount) api("addUserAccount", "token", t, "account_name", "Dollars", "currency_id", "1");
        MainActivity main = home(email);
        click(main, R.id.btn_manage_accounts);
        waitFor(() -> recycler(main, R.id.rv_accounts).getAdapter() != null);
        return main;
    }

    /** The cached account ids, in the server's order, once there are n of them. */
    private static String[] cachedIds(int n) {
        // Polls until the cache holds n accounts, since adding an account updates it
        // asynchronously; the array is then parsed again to read the ids.
        waitFor(() -> JsonParser.parseString(Hawk.get("userAccounts").toString()).getAsJsonArray().size() == n);
        String[] ids = new String[n];
        int i = 0;
        for (JsonElement a : JsonParser.parseString(Hawk.get("userAccounts").toString()).getAsJsonArray())
            ids[i++] = a.getAsJsonObject().get("id").getAsString();
        return ids;
    }

    private static void waitForBalances(MainActivity main, String... balances) {
        waitFor(() -> {
            RecyclerView grid = recycler(main, R.id.rv_accounts);
            // A count mismatch returns false, so waitFor polls again while the grid reloads
            // instead of failing.
            if (grid.getAdapter().getItemCount() != balances.length) return false;
            for (int i = 0; i < balances.length; i++) if (!rowText(grid, i, R.id.tv_account_money).equals(balances[i])) return false;
            return true;
        });
    }

    @Test
    public void addTransferWithdrawAndTermsLink() {
        MainActivity main = manage(false);
        waitForBalances(main, "350.00 ILS");

        click(main, R.id.btn_add_account);
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.et_account_name)).setText("Savings");
        // 1 is the currency id that addUserAccount takes for dollars, and the new row below indeed
        // shows USD.
        pick(add.findViewById(R.id.tv_account_currency), 1);
        assertEquals("دولار أمريكي", ((TextView) add.findViewById(R.id.tv_account_currency)).getText().toString());
        add.findViewById(R.id.btn_save).performClick();
        // A new account shows its zero balance as "0 USD", without decimals.
        waitForBalances(main, "350.00 ILS", "0 USD");
        assertEquals("Savings", rowText(recycler(main, R.id.rv_accounts), 1, R.id.tv_account_name));
        assertFalse(add.isShowing());

        // ids[0] is the ILS account and ids[1] the new USD one, in the server's order.
        String[] ids = cachedIds(2);
        click(main, R.id.btn_convert_account);
        Dialog transfer = latestDialog();
        pick(transfer.findViewById(R.id.tv_from_account), Integer.parseInt(ids[0]));
        pick(transfer.findViewById(R.id.tv_to_account), Integer.parseInt(ids[1]));
        ((EditText) transfer.findViewById(R.id.et_amount)).setText("35");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // 35 ILS leaves at 3.5 ILS per dollar, the rate of the 100 USD charge: 350.00 - 35 =
        // 315.00 ILS, and 10.00 USD arrives.
        waitForBalances(main, "315.00 ILS", "10.00 USD");

        click(main, R.id.btn_withdraw);
        Dialog sheet = latestDialog();
        // Row 0 of the spinner is the ILS account: 315.00 - 150 leaves 165.00 ILS.
        tapSpinnerRow(sheet.findViewById(R.id.accounts_spinner), 0);
        ((EditText) sheet.findViewById(R.id.ed_amount)).setText("150");
        ((CheckBox) sheet.findViewById(R.id.approve_check)).setChecked(true);
        sheet.findViewById(R.id.btn_withdraw).performClick();
        waitForBalances(main, "165.00 ILS", "10.00 USD");
        assertFalse(sheet.isShowing());

        click(main, R.id.btn_withdraw);
        latestDialog().findViewById(R.id.tv_terms).performClick();
        settle();
        AboutFragment about = (AboutFragment) shown(main, R.id.content_main_frame);
        // The terms link opens AboutFragment with "privacy_policy" as its "from" argument.
        assertEquals("privacy_policy", about.requireArguments().getString("from"));
    }

    @Test
    public void badEntriesAreRefused() {
        MainActivity main = manage(true);
        String[] ids = cachedIds(2);

        click(main, R.id.btn_add_account);
        Dialog add = latestDialog();
        add.findViewById(R.id.btn_save).performClick();
        // Saving with an empty name sets an error on the field and sends nothing.
        assertEquals("This field is required", ((EditText) add.findViewById(R.id.et_account_name)).getError().toString());

        // Lets earlier answers land so the token snapshot is the latest one.
        settle();
        Object token = Hawk.get("token");
        click(main, R.id.btn_convert_account);
        Dialog transfer = latestDialog();
        pick(transfer.findViewById(R.id.tv_from_account), Integer.parseInt(ids[0]));
        pick(transfer.findViewById(R.id.tv_to_account), Integer.parseInt(ids[1]));
        EditText amount = transfer.findViewById(R.id.et_amount);
        for (String typed : new String[]{"0.5", "."}) {
            amount.setText(typed);
            transfer.findViewById(R.id.btn_transfer).performClick();
            assertEquals("The amount must be at least 1", ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertEquals(token, Hawk.get("token")); // nothing was sent
        // 1000 is over the balance, so the server refuses and the dialog stays open.
        amount.setText("1000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        waitForAlert();
        assertEquals("Insufficient balance", alert());
        assertNotEquals(token, Hawk.get("token")); // a refusal still brings a new token
        assertTrue(transfer.isShowing());

        // a new transfer dialog starts with no accounts chosen
        transfer.findViewById(R.id.imv_close).performClick();
        // A new snapshot, since the refused call rotated the token.
        token = Hawk.get("token");
        click(main, R.id.btn_convert_account);
        transfer = latestDialog();
        ((EditText) transfer.findViewById(R.id.et_amount)).setText("35");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Please choose an account", ShadowToast.getTextOfLatestToast());

        click(main, R.id.btn_withdraw);
        Dialog sheet = latestDialog();
        EditText withdraw = sheet.findViewById(R.id.ed_amount);
        withdraw.setText("150");
        ((CheckBox) sheet.findViewById(R.id.approve_check)).setChecked(true);
        // No spinner row is picked yet, so the sheet refuses with an alert.
        sheet.findViewById(R.id.btn_withdraw).performClick();
        waitForAlert();
        assertEquals("Please choose an account", alert());
        latestDialog().dismiss();
        ((CheckBox) sheet.findViewById(R.id.approve_check)).setChecked(false);
        tapSpinnerRow(sheet.findViewById(R.id.accounts_spinner), 0);
        // The first case runs with the approve box cleared; after each alert the loop ticks the
        // box so later cases reach the amount checks: "50" and "." fall below the minimum, and
        // "500" exceeds the 350.00 balance quoted in the message.
        String[][] cases = {{"150", "يجب الموافقة على الشروط"}, {"50", "القيمة المدخلة أقل من 100"}, {".", "القيمة المدخلة أقل من 100"},
                {"500", "350.00 القيمة المدخلة أكبر من "}};
        for (String[] c : cases) {
            withdraw.setText(c[0]);
            sheet.findViewById(R.id.btn_withdraw).performClick();
            waitForAlert();
            assertEquals(c[1], alert());
            latestDialog().dismiss();
            ((CheckBox) sheet.findViewById(R.id.approve_check)).setChecked(true);
        }
        settle();
        // None of the refused withdrawals or the transfer without accounts sent a request, and the
        // balances are unchanged.
        assertEquals(token, Hawk.get("token"));
        waitForBalances(main, "350.00 ILS", "0 USD");
    }
}
