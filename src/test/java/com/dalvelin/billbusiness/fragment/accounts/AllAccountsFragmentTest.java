/*
 * Checks the all accounts list: each account's row texts, and the enable switch, which only a
 * zero-balance account shows and can toggle. A second test scrolls a list one row high, so row
 * views are rebound to other accounts, and checks that the switch follows each account.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;

import org.junit.Test;

public class AllAccountsFragmentTest extends AccountsTestBase {

    @Test
    public void listsEveryAccountAndSwitchesAZeroBalanceOneOffAndOn() {
        String email = newUser();
        String t = token(email);
        String ils = accountIds(t).get(0);
        charge(t, ils, "100");
        String usd = api("addUserAccount", "token", t, "account_name", "Dollars", "currency_id", "1")
                .getAsJsonObject("data").get("id").getAsString();
        MainActivity main = allAccounts(email);

        RecyclerView list = recycler(main, R.id.rv_accounts);
        assertEquals(2, list.getAdapter().getItemCount());
        // The 100 USD charge shows as 350.00 shekels, while a zero balance prints as 0 with no
        // decimals.
        assertEquals("Israeli Shekel|Account no. " + ils + "|Balance: 350.00|Currency: ILS|Active", shownRow(list, 0));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_enable).getVisibility()); // a balance blocks the switch
        assertEquals("Dollars|Account no. " + usd + "|Balance: 0|Currency: USD|Active", shownRow(list, 1));

        // Each step pairs the button text before the tap with the status the row must show after
        // it. Disabling and then enabling returns the account to Active.
        String[][] steps = {{"Disable", "Disabled"}, {"Enable", "Active"}};
        for (String[] step : steps) {
            // The row is looked up again at each step, since the answer rebinds the list.
            View button = row(recycler(main, R.id.rv_accounts), 1).findViewById(R.id.btn_enable);
            assertEquals(step[0], ((TextView) button).getText().toString());
            button.performClick();
            waitFor(() -> rowText(recycler(main, R.id.rv_accounts), 1, R.id.tv_account_status).equals(step[1]));
            assertEquals("Done", alert());
        }
    }

    @Test
    public void aRowRecycledFromAFundedAccountShowsTheSwitchOfAnEmptyOne() {
        String email = newUser();
        String t = token(email);
        charge(t, accountIds(t).get(0), "100");
        // This makes seven accounts: the funded shekel one at position 0 and six empty dollar ones
        // after it.
        for (int i = 0; i < 6; i++) api("addUserAccount", "token", t, "account_name", "Empty " + i, "currency_id", "1");
        MainActivity main = allAccounts(email);

        // a screen one row high: each scroll puts one account in view and an old row to reuse
        RecyclerView list = recycler(main, R.id.rv_accounts);
        // A height of 1 binds only the first row, whose measured height then sizes a list that
        // holds exactly one row.
        layOut(list, 1);
        int height = list.getChildAt(0).getHeight();
        for (int position = 1; position < 7; position++) {
            // Scrolling one place at a time pushes earlier rows out of view. Their views, the
            // funded one's among them, can then be rebound to later accounts.
            list.scrollToPosition(position);
            layOut(list, height);
            View shown = list.getLayoutManager().findViewByPosition(position);
            assertEquals("Balance: 0", ((TextView) shown.findViewById(R.id.tv_account_money)).getText().toString());
            // A rebound row must show the switch again rather than keep the gone state of the
            // account it last held.
            assertEquals("row " + position, View.VISIBLE, shown.findViewById(R.id.btn_enable).getVisibility());
        }
    }

    /** Signs in and opens all accounts from the manage accounts screen. */
    private static MainActivity allAccounts(String email) {
        MainActivity main = home(email);
        click(main, R.id.btn_manage_accounts);
        waitFor(() -> recycler(main, R.id.rv_accounts).getAdapter() != null);
        // The settings icon on manage accounts opens the all accounts list.
        click(main, R.id.imv_settings);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof AllAccountsFragment && recycler(main, R.id.rv_accounts).getAdapter() != null);
        return main;
    }

    private static void layOut(RecyclerView list, int height) {
        // Unlike row's AT_MOST measure, exact width and height let the list lay out only as many
        // rows as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private static String shownRow(RecyclerView list, int position) {
        return rowText(list, position, R.id.tv_account_name) + "|" + rowText(list, position, R.id.tv_account_id) + "|"
                + rowText(list, position, R.id.tv_account_money) + "|" + rowText(list, position, R.id.tv_account_currency) + "|"
                + rowText(list, position, R.id.tv_account_status);
    }

}
