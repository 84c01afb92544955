/*
 * Walks the request-money wizard through its panels: the payee e-mail, then account and items,
 * then the payment method, then a summary whose confirm returns home. The first test bills a
 * member and finds the bill on both users' invoice lists. The second bills a non-member and covers
 * the checks on each step, items dropped for an empty price, clearing on going back, and the
 * temporary-bill list. Line totals come from the add-item dialog's own calculation, and the wizard
 * shows one decimal while the invoices list shows two.
 */
package com.dalvelin.billbusiness.fragment.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestMoneyFragmentTest extends MoneyTestBase {

    private static void openRequest(MainActivity main) {
        click(main, R.id.btn_send_request);
        // rows >= 0 waits for the recent-payees list to get an adapter, even an empty one.
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof RequestMoneyFragment && rows(main, R.id.rv_last_user) >= 0);
    }

    /** Fills the add-item dialog and presses add; returns the line total it showed. */
    private static String addItem(MainActivity main, String product, String quantity, String price) {
        click(main, R.id.add_service);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_product_name)).setText(product);
        ((EditText) dialog.findViewById(R.id.et_product_quantity)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.et_product_price)).setText(price);
        // Read before add is pressed, so this is the total the dialog worked out from quantity and
        // price, for example 2 × 7.5 gives "15.0".
        String total = ((TextView) dialog.findViewById(R.id.tv_total)).getText().toString();
        dialog.findViewById(R.id.btn_add_service).performClick();
        // The dialog closes on add even when the item is dropped, as it is for an empty price.
        assertFalse(dialog.isShowing());
        return total;
    }

    /** Payment method, summary and confirm; waits for home. */
    private static void finish(MainActivity main, int method, String total, String payee) {
        click(main, R.id.btn_next);
        // The first next leaves the items panel for the payment methods; the second, after a
        // method is picked, opens the summary with confirm.
        assertTrue(shows(main, R.id.linear_three));
        click(main, method);
        click(main, R.id.btn_next);
        assertTrue(shows(main, R.id.linear_four) && shows(main, R.id.btn_confirm));
        assertEquals(total, text(main, R.id.tv_amount));
        assertEquals(payee, text(main, R.id.tv_payee_name));
        click(main, R.id.btn_confirm);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof HomeFragment);
        // The success dialog must still be open once home is shown.
        assertNotNull(dialogWith("Request sent"));
    }

    /** Opens the invoices from home and shows the list of the given filter (1 incoming, 2 outgoing, 3 temporary). */
    private static void invoices(MainActivity main, int filter) {
        click(main, R.id.btn_charge_wallet);
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof InvoicesFragment && rows(main, R.id.rv_financial_requests) >= 0);
        // Presses filter (filter - 1) times and waits for each rebuild; filter 1 presses nothing
        // and filter 3 presses twice.
        for (int i = 1; i < filter; i++) {
            Object before = recycler(main, R.id.rv_financial_requests).getAdapter();
            click(main, R.id.btn_filter);
            reloaded(main, R.id.rv_financial_requests, before);
        }
    }

    @Test
    public void requestMoneySendsABillToThePayee() throws Exception {
        String requester = newUser(), payee = newUser();
        MainActivity main = enter(requester);
        openRequest(main);
        type(main, R.id.et_email, payee);
        click(main, R.id.btn_next);
        // A member's e-mail goes straight on to the account and items panel.
        waitFor(() -> shows(main, R.id.linear_two));
        // pickAccount chooses the first account in the popup, whose currency is ILS for a new
        // user.
        pickAccount(main, R.id.tv_currency);
        assertEquals("15.0", addItem(main, "Coffee", "2", "7.5"));
        assertEquals(1, rows(main, R.id.rv_invoice_product));
        assertEquals("Coffee", rowText(recycler(main, R.id.rv_invoice_product), 0, R.id.tv_product));
        // The products total adds the currency to the summed line totals.
        assertEquals("15.0 ILS", text(main, R.id.tv_products_total));
        finish(main, R.id.relative_paypal, "15.0 ILS", payee);

        invoices(main, 2);
        assertEquals(1, rows(main, R.id.rv_financial_requests));
        // The requester's outgoing list formats the same amount with two decimals.
        assertTrue(has(row(recycler(main, R.id.rv_financial_requests), 0), "15.00 ILS"));

        MainActivity other = enter(payee);
        invoices(other, 1);
        assertEquals(1, rows(other, R.id.rv_financial_requests));
        // The payee sees the bill under incoming, with its product and amount.
        assertEquals("Coffee", rowText(recycler(other, R.id.rv_financial_requests), 0, R.id.tv_products));
        assertEquals("15.00 ILS", rowText(recycler(other, R.id.rv_financial_requests), 0, R.id.tv_amount));
    }

    @Test
    public void aNonMemberNeedsNameAndPhoneAndGetsATemporaryBill() throws Exception {
        String stranger = "stranger." + System.nanoTime() + "@example.com";
        MainActivity main = enter(newUser());
        openRequest(main);
        type(main, R.id.et_email, stranger);
        click(main, R.id.btn_next);
        // An unknown e-mail reveals the details fields and an alert instead of moving on.
        waitFor(() -> shows(main, R.id.linear_details));
        assertTrue(shows(main, R.id.tv_alert));
        click(main, R.id.btn_next);
        // Next with no name sets an error and keeps the wizard on the first panel.
        assertNotNull(((EditText) view(main, R.id.et_name)).getError());
        assertTrue(shows(main, R.id.linear_one));
        type(main, R.id.et_name, "Sam Stranger");
        type(main, R.id.et_phone, "599000111");
        click(main, R.id.btn_next);
        assertTrue(shows(main, R.id.linear_two));
        // The PalPay option is hidden when the payee is not a member.
        assertFalse(shows(main, R.id.relative_palpay));

        click(main, R.id.btn_next);
        // Account is checked before items, so an empty items list is reported only once an account
        // is chosen.
        assertEquals(str(R.string.please_choose_account), ShadowToast.getTextOfLatestToast());
        pickAccount(main, R.id.tv_currency);
        click(main, R.id.btn_next);
        assertEquals(str(R.string.please_add_service), ShadowToast.getTextOfLatestToast());
        addItem(main, "Tea", "1", "");
        // An item with an empty price is dropped, and the total stays "0".
        assertTrue(rows(main, R.id.rv_invoice_product) < 1);
        assertEquals("0", text(main, R.id.tv_products_total));
        addItem(main, "Tea", "3", "2");
        addItem(main, "Cake", "1", "4.5");
        // 3 × 2 + 1 × 4.5 = 10.5.
        assertEquals("10.5 ILS", text(main, R.id.tv_products_total));

        click(main, R.id.btn_previous);
        assertTrue(shows(main, R.id.linear_one));
        // Going back clears the items and resets the total, so the next pass starts empty.
        assertEquals("0", text(main, R.id.tv_products_total));
        assertEquals(0, rows(main, R.id.rv_invoice_product));
        click(main, R.id.btn_next);
        addItem(main, "Cake", "2", "4.5");
        assertEquals(1, rows(main, R.id.rv_invoice_product));
        // Only the new line is left after going back: 2 × 4.5 = 9.0.
        finish(main, R.id.relative_bop, "9.0 ILS", stranger);

        invoices(main, 3);
        assertEquals(1, rows(main, R.id.rv_financial_requests));
        // The temporary list shows the name given for the non-member instead of an e-mail.
        assertEquals("Sam Stranger", rowText(recycler(main, R.id.rv_financial_requests), 0, R.id.tv_name));
        assertEquals("9.00 ILS", rowText(recycler(main, R.id.rv_financial_requests), 0, R.id.tv_amount));
    }
}
