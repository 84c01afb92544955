/*
 * Opens an account's details from each of the three account lists (the home strip, the manage grid
 * and all accounts). Each time it checks that the details show that account's own name, balance,
 * currency, status and movements. The data is built through the API before sign-in, and open taps
 * a row and compares the screen's texts with an expected array.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;

import org.junit.Test;

public class AccountDetailsFragmentTest extends AccountsTestBase {

    @Test
    public void everyAccountListOpensTheAccountWithItsOwnMovements() {
        String email = newUser();
        String t = token(email);
        // Setup uses the test's own token before home signs in, because that sign-in ends this
        // token. The first account is the shekel one.
        String ils = accountIds(t).get(0);
        charge(t, ils, "100");
        String usd = api("addUserAccount", "token", t, "account_name", "Dollars", "currency_id", "1")
                .getAsJsonObject("data").get("id").getAsString();
        api("transfer", "token", t, "from_account", ils, "to_account", usd, "amount", "35");
        // The expectations imply 3.5 shekels to the dollar. The 100 USD charge adds 350.00 ILS,
        // and moving 35 ILS leaves 315.00 and gives 10.00 USD. Movements are listed newest first.
        String[] dollars = {"Dollars", "10.00 USD", "USD", "Active", "Transfer from account " + ils + " +10.00 USD"};
        String[] shekels = {"Israeli Shekel", "315.00 ILS", "ILS", "Active", "Transfer to account " + usd + " -35.00 ILS",
                "Wallet charge (bop) +350.00 ILS"};

        MainActivity main = home(email);
        // The dollar account is row 1 here and in all accounts, while in the manage grid the
        // shekel account at row 0 is opened.
        open(main, 1, dollars); // from the home strip
        click(main, R.id.imv_back);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof HomeFragment);

        click(main, R.id.btn_manage_accounts);
        waitFor(() -> recycler(main, R.id.rv_accounts).getAdapter() != null);
        open(main, 0, shekels); // from the manage grid
        click(main, R.id.imv_back);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof ManageAccountsFragment
                && recycler(main, R.id.rv_accounts).getAdapter() != null);

        click(main, R.id.imv_settings);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof AllAccountsFragment && recycler(main, R.id.rv_accounts).getAdapter() != null);
        open(main, 1, dollars); // from all accounts
    }

    /** Opens the account in the given row of the list on screen and checks its data and movements. */
    private static void open(MainActivity main, int position, String[] expected) {
        row(recycler(main, R.id.rv_accounts), position).performClick();
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof AccountDetailsFragment
                && recycler(main, R.id.rv_movements).getAdapter() != null);
        assertEquals(expected[0], text(main, R.id.tv_account_name));
        assertEquals(expected[1], text(main, R.id.tv_current_balance));
        assertEquals(expected[2], text(main, R.id.tv_account_currency));
        assertEquals(expected[3], text(main, R.id.tv_account_status));
        RecyclerView movements = recycler(main, R.id.rv_movements);
        // The expected array holds four header texts and then one text per movement, so the
        // movement count is its length minus four.
        assertEquals(expected.length - 4, movements.getAdapter().getItemCount());
        for (int i = 4; i < expected.length; i++) assertEquals(expected[i], rowText(movements, i - 4, R.id.tv_status));
    }
}
