/*
 * Covers the send-money wizard: a funded payer picks a member payee, an account, an amount and a
 * note, confirms, and both users' balances, transactions and notifications change. Checks are made
 * step by step in this order: e-mail, then amount and note together, then the minimum amount, then
 * the account. A refusal from the server appears in a dialog and keeps the wizard open. An unknown
 * e-mail leads to an invitation offer that ends on the invoices screen.
 */
package com.dalvelin.billbusiness.fragment.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SendMoneyFragmentTest extends MoneyTestBase {

    /** Opens the wizard from home and waits for its recent payees. */
    private static void openSend(MainActivity main) {
        click(main, R.id.btn_send_money);
        // rows >= 0 waits for the recent-payees list to get an adapter, which may be empty for a
        // new user.
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof SendMoneyFragment && rows(main, R.id.rv_last_user) >= 0);
    }

    /** Step 1: the payee lookup, up to step 2. */
    private static void payee(MainActivity main, String email) {
        type(main, R.id.et_email, email);
        click(main, R.id.btn_next);
        // A member's e-mail moves the wizard to the amount panel.
        waitFor(() -> shows(main, R.id.linear_two));
    }

    @Test
    public void sendMoneyMovesItToThePayee() throws Exception {
        String payer = newUser(), payee = newUser();
        fund(payer, "100");
        MainActivity main = enter(payer);
        // Funding with "100" shows 350.00 ILS in the first account on home.
        assertEquals("350.00 ILS", homeBalance(main));

        openSend(main);
        payee(main, payee);
        pickAccount(main, R.id.tv_account);
        type(main, R.id.et_amount, "20");
        type(main, R.id.et_note, "lunch");
        click(main, R.id.btn_next);
        assertTrue(shows(main, R.id.linear_three) && shows(main, R.id.btn_confirm));
        // The summary shows the amount as typed, without decimals.
        assertEquals("20 ILS", text(main, R.id.tv_amount));
        assertEquals(payee, text(main, R.id.tv_payee_name));

        click(main, R.id.btn_confirm);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof HomeFragment);
        // 350.00 - 20 = 330.00.
        assertEquals("330.00 ILS", homeBalance(main));
        waitFor(() -> rows(main, R.id.rv_transactions) > 0);
        // The transaction row joins the direction, the other party's name, the note and a signed
        // amount with two decimals.
        assertTrue(listHas(main, R.id.rv_transactions, "Sent to Test User lunch -20.00 ILS"));
        click(main, R.id.tv_notifications);
        waitFor(() -> rows(main, R.id.rv_notifications) > 0);
        assertTrue(listHas(main, R.id.rv_notifications, "20.00 ILS to Test User"));

        // the payee is now a recent one: a tap fills the e-mail
        click(main, R.id.tv_home);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof HomeFragment);
        openSend(main);
        // The payee just paid is now the only recent payee.
        waitFor(() -> rows(main, R.id.rv_last_user) == 1);
        row(recycler(main, R.id.rv_last_user), 0).performClick();
        // Tapping a recent payee fills the e-mail box.
        assertEquals(payee, text(main, R.id.et_email));

        MainActivity other = enter(payee);
        // The payee is a new user, so the balance is exactly the 20 received.
        assertEquals("20.00 ILS", homeBalance(other));
        waitFor(() -> rows(other, R.id.rv_transactions) > 0);
        assertTrue(listHas(other, R.id.rv_transactions, "Received from Test User lunch +20.00 ILS"));
        click(other, R.id.tv_notifications);
        waitFor(() -> rows(other, R.id.rv_notifications) > 0);
        assertTrue(listHas(other, R.id.rv_notifications, "20.00 ILS from Test User"));
    }

    @Test
    public void stepsRefuseWhatIsMissingAndShowTheServersRefusal() throws Exception {
        String payer = newUser(), payee = newUser();
        MainActivity main = enter(payer);
        openSend(main);

        click(main, R.id.btn_next);
        // An empty e-mail sets an error and keeps the first panel.
        assertNotNull(((EditText) view(main, R.id.et_email)).getError());
        assertTrue(shows(main, R.id.linear_one));
        payee(main, payee);

        click(main, R.id.btn_next);
        assertNotNull(((EditText) view(main, R.id.et_amount)).getError());
        // Amount and note are checked together, so both errors appear after one press.
        assertNotNull(((EditText) view(main, R.id.et_note)).getError());
        type(main, R.id.et_note, "rent");
        // A value under 1 and an unparsable "." get the same toast.
        for (String amount : new String[]{"0.5", "."}) {
            type(main, R.id.et_amount, amount);
            click(main, R.id.btn_next);
            assertEquals(str(R.string.amount_less_one_error), ShadowToast.getTextOfLatestToast());
        }
        type(main, R.id.et_amount, "5");
        click(main, R.id.btn_next);
        // The account is checked only after the amount passes, and the wizard stays on the amount
        // panel.
        assertEquals(str(R.string.please_choose_account), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(main, R.id.linear_two));

        pickAccount(main, R.id.tv_account);
        click(main, R.id.btn_next);
        assertEquals("5 ILS", text(main, R.id.tv_amount));
        click(main, R.id.btn_confirm);
        // The new payer has no funds, so the server refuses and its message is shown in a dialog.
        waitFor(() -> dialogWith("Insufficient balance") != null);
        // The wizard stays open after a refusal instead of returning home.
        assertTrue(shown(main, R.id.content_main_frame) instanceof SendMoneyFragment);
    }

    @Test
    public void unknownPayeeIsOfferedAnInvitation() {
        String stranger = "stranger." + System.nanoTime() + "@example.com";
        MainActivity main = enter(newUser());
        openSend(main);
        type(main, R.id.et_email, stranger);
        click(main, R.id.btn_next);
        waitFor(() -> dialogWith(str(R.string.user_not_found)) != null);
        // A failed lookup keeps the first panel under the offer dialog.
        assertTrue(shows(main, R.id.linear_one));

        Dialog offer = dialogWith(str(R.string.user_not_found));
        // Confirming the offer sends an invitation, moves to the invoices screen and closes the
        // offer.
        offer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof InvoicesFragment);
        assertNotNull(dialogWith("Invitation sent"));
        assertNull(dialogWith(str(R.string.user_not_found)));

        click(main, R.id.tv_invitations);
        waitFor(() -> rows(main, R.id.rv_invitations) > 0);
        // The invitations list shows the invited address.
        assertTrue(listHas(main, R.id.rv_invitations, stranger));
    }
}
