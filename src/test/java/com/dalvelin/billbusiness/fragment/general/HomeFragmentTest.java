/*
 * Checks the home screen's account and movement lists after a paid charge, that each of its four
 * buttons opens its screen, that each server answer rotates the token the app keeps in Hawk, and
 * that an ended session is reported in an alert.
 */
package com.dalvelin.billbusiness.fragment.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.accounts.AccountsTestBase;
import com.dalvelin.billbusiness.fragment.accounts.ManageAccountsFragment;
import com.dalvelin.billbusiness.fragment.money.InvoicesFragment;
import com.dalvelin.billbusiness.fragment.money.RequestMoneyFragment;
import com.dalvelin.billbusiness.fragment.money.SendMoneyFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

public class HomeFragmentTest extends AccountsTestBase {

    @Test
    public void homeShowsAccountsAndLatestMovementsAndItsButtonsOpenTheirScreens() {
        String email = newUser();
        String t = token(email);
        // A 100 charge credits the ILS account with 350.00 ILS, shown below as one movement.
        charge(t, accountIds(t).get(0), "100");
        MainActivity main = signIn(email, "secret1");
        RecyclerView movements = recycler(main, R.id.rv_transactions);
        waitFor(() -> movements.getAdapter() != null);
        RecyclerView accounts = recycler(main, R.id.rv_accounts);
        assertEquals("Israeli Shekel", rowText(accounts, 0, R.id.tv_account_name));
        assertEquals("350.00 ILS", rowText(accounts, 0, R.id.tv_account_money));
        assertEquals(1, movements.getAdapter().getItemCount());
        assertEquals("Wallet charge (bop) +350.00 ILS", rowText(movements, 0, R.id.tv_status));

        int[] buttons = {R.id.btn_manage_accounts, R.id.btn_charge_wallet, R.id.btn_send_money, R.id.btn_send_request};
        // Same order as buttons; the charge wallet button leads to InvoicesFragment.
        Class<?>[] screens = {ManageAccountsFragment.class, InvoicesFragment.class, SendMoneyFragment.class, RequestMoneyFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i], shown(main, R.id.content_main_frame).getClass());
            // Each pass returns home and waits for the list to load, so the next button is on
            // screen.
            settle();
            click(main, R.id.tv_home);
            waitFor(() -> recycler(main, R.id.rv_transactions).getAdapter() != null);
        }
    }

    @Test
    public void everyAnswerRotatesTheTokenAndAnEndedSessionIsShown() {
        String email = newUser();
        MainActivity main = signIn(email, "secret1");
        settle();
        // Snapshot of the token once the sign-in answers have settled.
        String held = Hawk.get("token");
        // The token the app holds is the newest one an answer gave, and the server takes it.
        assertTrue(api("userAccounts", "token", held).get("status").getAsBoolean());
        click(main, R.id.tv_home);
        waitFor(() -> recycler(main, R.id.rv_transactions).getAdapter() != null);
        settle();
        // Loading home again brought a newer token.
        assertNotEquals(held, Hawk.get("token"));

        token(email); // signing in elsewhere ends the app's session
        click(main, R.id.tv_home);
        waitForAlert();
        // The app's next call, made with its now ended session, ends in this alert.
        assertEquals("Your session has ended, please sign in again", alert());
    }
}
