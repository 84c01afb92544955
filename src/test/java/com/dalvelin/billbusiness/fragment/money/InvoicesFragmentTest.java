/*
 * Runs the invoices screen end to end. Bills are created through the API as one user, then another
 * user signs in, opens the screen from home and acts on rows found by their product text. Every
 * action that rebuilds the list goes through reload, which keeps the RecyclerView's current
 * adapter, runs the action and waits until a different adapter is set, so no check reads the old
 * list. Status, button visibility and dialogs are read from the row views and from the dialogs
 * Robolectric has recorded as shown, and two tests finish by signing in as the other party to see
 * the effect.
 */
package com.dalvelin.billbusiness.fragment.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InvoicesFragmentTest extends MoneyTestBase {
    /**
     * Every helper reads this one list, whose contents change with the filter button and the
     * search box.
     */
    private static final int LIST = R.id.rv_financial_requests;

    private static void openInvoices(MainActivity main) {
        click(main, R.id.btn_charge_wallet);
        // rows returns -1 while the list is missing or has no adapter, so ">= 0" accepts an empty
        // but loaded list.
        waitFor(() -> shown(main, R.id.content_main_frame) instanceof InvoicesFragment && rows(main, LIST) >= 0);
    }

    /** Runs a click that reloads the list and waits for the new list. */
    private static void reload(MainActivity main, Runnable action) {
        // Kept before the action so only a new adapter, not a changed item count, ends the wait in
        // reloaded.
        Object before = recycler(main, LIST).getAdapter();
        action.run();
        reloaded(main, LIST, before);
        settle();
    }

    private static void filter(MainActivity main, int textId) {
        // Each press moves to the next filter and rebuilds the list. As the last test relies on,
        // incoming is the default, outgoing follows it, temporary outgoing comes next, and
        // incoming comes back after that.
        reload(main, () -> click(main, R.id.btn_filter));
        // The button's label must name the expected filter, so a caller that asks for filters out
        // of order fails here.
        assertEquals(str(textId), text(main, R.id.btn_filter));
    }

    private static void search(MainActivity main, String text) {
        EditText et = (EditText) view(main, R.id.et_search);
        // The text must be set before the search action fires, since the search reads the box when
        // the IME search action arrives.
        et.setText(text);
        reload(main, () -> et.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
    }

    private static View rowOf(MainActivity main, String product) {
        RecyclerView rv = recycler(main, LIST);
        // Linear scan that compares the products text exactly, so the first row with a matching
        // name wins if two bills share a product name.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (rowText(rv, i, R.id.tv_products).equals(product)) return row(rv, i);
        // A missing row fails the test instead of returning null, so callers can chain
        // findViewById without checks.
        throw new AssertionError("no row " + product);
    }

    private static String status(MainActivity main, String product) {
        return ((TextView) rowOf(main, product).findViewById(R.id.tv_status)).getText().toString();
    }

    private static boolean actions(MainActivity main, String product) {
        // The tests treat a visible pay/remind button as the sign that a bill still accepts
        // actions; paid, rejected, cancelled and temporary bills hide it.
        return rowOf(main, product).findViewById(R.id.btn_pay_remind).getVisibility() == View.VISIBLE;
    }

    /** Presses a row's button (pay/remind or reject/cancel) and, for pay, opens the pay dialog. */
    private static void press(MainActivity main, String product, int button) {
        rowOf(main, product).findViewById(button).performClick();
    }

    /** In the pay dialog: picks the method and pays. */
    private static void pay(MainActivity main, String product, int method) {
        press(main, product, R.id.btn_pay_remind);
        Dialog dialog = latestDialog();
        // The dialog must name the product of the row it was opened from before a method is chosen
        // and paid.
        assertEquals(product, ((TextView) dialog.findViewById(R.id.tv_product_name)).getText().toString());
        dialog.findViewById(method).performClick();
        dialog.findViewById(R.id.btn_pay).performClick();
    }

    private static Dialog webDialog() {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Returns the first still-showing dialog that contains a webview, or null, so waitFor can
        // poll it as a condition.
        for (Dialog d : shown) if (d.isShowing() && d.findViewById(R.id.webview) != null) return d;
        return null;
    }

    @Test
    public void payAnIncomingBillByCard() {
        String requester = newUser(), payer = newUser();
        // Empty name and phone because the payer is a registered member; only bills to non-members
        // carry them.
        bill(requester, payer, "Coffee", "15", "", "");
        MainActivity main = enter(payer);
        openInvoices(main);
        assertEquals(1, rows(main, LIST));
        assertTrue(has(rowOf(main, "Coffee"), "15.00 ILS"));
        assertEquals("Unpaid", status(main, "Coffee"));
        assertTrue(actions(main, "Coffee"));

        pay(main, "Coffee", R.id.imv_visa);
        waitFor(() -> webDialog() != null);
        String url = shadowOf((WebView) webDialog().findViewById(R.id.webview)).getLastLoadedUrl();
        // The payment id is the last path segment of the loaded URL; for a URL ending in "/p42" it
        // is "p42".
        String payment = url.substring(url.lastIndexOf('/') + 1);
        // The card payment must have created an unpaid payment with that id before it can be
        // marked paid.
        assertTrue(url, stub.unpaid().contains(payment));

        // Marking the payment paid before closing the web dialog lets the reload that follows the
        // close show the new status.
        stub.markPaid(payment);
        reload(main, () -> webDialog().findViewById(R.id.imv_close).performClick());
        // Polled rather than asserted once, because the status can still change after the adapter
        // swap.
        waitFor(() -> status(main, "Coffee").equals("Paid"));
        assertFalse(actions(main, "Coffee"));

        MainActivity other = enter(requester);
        // The requester is a fresh user, so the first account's balance is exactly the 15 that was
        // paid.
        assertEquals("15.00 ILS", homeBalance(other));
    }

    @Test
    public void incomingBillsArePaidByPalPayOrPayPalOrRejected() {
        String requester = newUser(), payer = newUser();
        bill(requester, payer, "Tea", "5", "", "");
        bill(requester, payer, "Milk", "6", "", "");
        bill(requester, payer, "Salt", "7", "", "");
        MainActivity main = enter(payer);
        openInvoices(main);
        assertEquals(3, rows(main, LIST));
        search(main, "milk");
        // The lowercase query matches the "Milk" bill, so the search is not case-sensitive.
        assertEquals(1, rows(main, LIST));
        assertEquals("6.00 ILS", rowText(recycler(main, LIST), 0, R.id.tv_amount));

        // a found bill is paid straight away (card), without the pay dialog
        int unpaid = stub.unpaid().size();
        // Pressing pay/remind on a row found by search opens the web view directly; each payment
        // that is started adds one unpaid payment.
        press(main, "Milk", R.id.btn_pay_remind);
        waitFor(() -> webDialog() != null);
        assertEquals(unpaid + 1, stub.unpaid().size());
        reload(main, () -> webDialog().findViewById(R.id.imv_close).performClick());
        // After the web dialog closes, the list comes back with all three bills and the search no
        // longer applies.
        assertEquals(3, rows(main, LIST));

        reload(main, () -> pay(main, "Salt", R.id.imv_palpay));
        // PalPay records a payment without a web view, and the bill stays Unpaid until that
        // payment is confirmed.
        waitFor(() -> dialogWith("Payment recorded, awaiting confirmation") != null);
        assertEquals(unpaid + 2, stub.unpaid().size());
        assertEquals("Unpaid", status(main, "Salt"));

        pay(main, "Milk", R.id.imv_paypal);
        waitFor(() -> webDialog() != null);
        // The PayPal option loads HTML data into the web view, not a URL, so its content is read
        // from getLastLoadData.
        assertTrue(shadowOf((WebView) webDialog().findViewById(R.id.webview)).getLastLoadData().data.contains("unpaid"));
        assertEquals(unpaid + 3, stub.unpaid().size());
        reload(main, () -> webDialog().findViewById(R.id.imv_close).performClick());

        // The reject/cancel button on an incoming bill rejects it and rebuilds the list.
        reload(main, () -> press(main, "Tea", R.id.btn_reject_cancel));
        waitFor(() -> status(main, "Tea").equals("Rejected"));
        assertFalse(actions(main, "Tea"));
        // Milk has payments that were started but never confirmed, so it still offers actions.
        assertTrue(actions(main, "Milk"));
    }

    @Test
    public void outgoingBillsAreRemindedOrCancelledAndTheFilterPicksTheList() {
        String me = newUser(), payer = newUser();
        // nanoTime makes the address unique for each run, so it never belongs to a registered
        // member.
        String stranger = "stranger." + System.nanoTime() + "@example.com";
        bill(me, payer, "Lamp", "20", "", "");
        bill(me, payer, "Desk", "30", "", "");
        bill(me, stranger, "Chair", "12", "Sam Stranger", "599000111");
        bill(payer, me, "Pen", "3", "", "");
        MainActivity main = enter(me);
        openInvoices(main);
        // The default incoming filter shows only Pen, the one bill sent to this user.
        assertEquals(1, rows(main, LIST));
        assertEquals("Unpaid", status(main, "Pen"));

        filter(main, R.string.outgoing);
        assertEquals(2, rows(main, LIST));
        // On outgoing rows the pay/remind button shows the remind label.
        assertTrue(has(rowOf(main, "Desk"), str(R.string.remind)));
        filter(main, R.string.temporary_outgoing);
        assertEquals(1, rows(main, LIST));
        assertTrue(has(rowOf(main, "Chair"), "Sam Stranger"));
        // A temporary bill to a non-member offers no actions.
        assertFalse(actions(main, "Chair"));
        search(main, "chair");
        assertEquals(1, rows(main, LIST));
        assertEquals("Chair", rowText(recycler(main, LIST), 0, R.id.tv_products));
        filter(main, R.string.incoming);
        assertEquals("Unpaid", status(main, "Pen"));

        filter(main, R.string.outgoing);
        reload(main, () -> press(main, "Lamp", R.id.btn_pay_remind));
        waitFor(() -> dialogWith("Reminder sent") != null);
        // A reminder leaves the bill unpaid and shows a dialog.
        assertEquals("Unpaid", status(main, "Lamp"));
        reload(main, () -> press(main, "Desk", R.id.btn_reject_cancel));
        // The reject/cancel button on an outgoing bill cancels it.
        assertEquals("Cancelled", status(main, "Desk"));
        assertFalse(actions(main, "Desk"));
        assertTrue(actions(main, "Lamp"));

        MainActivity other = enter(payer);
        click(other, R.id.tv_notifications);
        waitFor(() -> rows(other, R.id.rv_notifications) > 0);
        // The reminder reaches the payer as a notification.
        assertTrue(listHas(other, R.id.rv_notifications, "reminds you of bill"));
    }
}
