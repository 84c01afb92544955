/*
 * Drives the charge wallet screen against the test server and its payment stub, checking the
 * quoted amount, the payment page each method opens and the unpaid payments the stub records.
 * chargeScreen builds a user with an ILS and a USD account and stores their ids in fields that
 * both tests use afterwards, so it must run first in each test. chargeWith and lastPaymentPage
 * work as a pair: a snapshot of stub.unpaid() taken before a charge lets lastPaymentPage check
 * that exactly one payment was added and then read that payment's page.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChargeAccountFragmentTest extends AccountsTestBase {
    /**
     * Account ids as strings, set by chargeScreen; pick takes them parsed to int.
     */
    private String ils, usd;

    /** A user with an ILS and a USD account, on the charge wallet screen. */
    private MainActivity chargeScreen() {
        String email = newUser();
        String t = token(email);
        ils = accountIds(t).get(0);
        // Currency id 1 gives the USD account, whose id is read from the data object of the
        // answer.
        usd = api("addUserAccount", "token", t, "account_name", "Dollars", "currency_id", "1").getAsJsonObject("data").get("id").getAsString();
        MainActivity main = home(email);
        click(main, R.id.tv_charge_wallet);
        assertTrue(shown(main, R.id.content_main_frame) instanceof ChargeAccountFragment);
        return main;
    }

    /** Charges with the method of the given image and returns the payment page the app opened. */
    private static String chargeWith(MainActivity main, int method) {
        click(main, method);
        click(main, R.id.btn_charge_wallet);
        // The page dialog arrives only after the charge answer, so latestDialog is read again on
        // each poll until the newest dialog is showing and holds the web view.
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.webview) != null);
        Dialog page = latestDialog();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // Closing the page returns to the form, so a later chargeWith can press another method.
        page.findViewById(R.id.imv_close).performClick();
        return url;
    }

    /**
     * Fails unless exactly one unpaid payment appeared since the given snapshot, then downloads
     * the stub's pay page for the newest id as UTF-8 text; any I/O failure is rethrown unchecked.
     */
    private static String lastPaymentPage(List<String> unpaidBefore) {
        List<String> unpaid = stub.unpaid();
        assertEquals(unpaidBefore.size() + 1, unpaid.size());
        try (InputStream in = new URL("http://localhost/pay/" + unpaid.get(unpaid.size() - 1)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void quotesAndRecordsUnpaidCardCashAndPalPayCharges() {
        MainActivity main = chargeScreen();
        pick(view(main, R.id.tv_account), Integer.parseInt(ils));
        // A new user's first account is the ILS one, with a zero balance.
        assertEquals("Israeli Shekel (0 ILS)", text(main, R.id.tv_account));
        type(main, R.id.et_amount, "10");
        // The typed 10 is quoted as 35.00, the same 3.5 rate by which a 100 charge gives 350.00
        // ILS; the quote arrives asynchronously, hence the wait.
        waitFor(() -> text(main, R.id.tv_actual_amount).equals("Actual amount to charge: 35.00"));

        List<String> before = stub.unpaid();
        String card = chargeWith(main, R.id.imv_visa);
        assertTrue(card, card.endsWith("/pay/" + stub.unpaid().get(stub.unpaid().size() - 1)));
        // The payment records the typed 10 in USD, with the visa image mapped to bop and the cash
        // image below to cashu.
        assertTrue(lastPaymentPage(before).contains("10.00 USD by bop<br>Status: unpaid"));
        before = stub.unpaid();
        chargeWith(main, R.id.imv_cash);
        assertTrue(lastPaymentPage(before).contains("10.00 USD by cashu<br>Status: unpaid"));

        click(main, R.id.tv_open_palpay);
        Dialog palpay = latestDialog();
        pick(palpay.findViewById(R.id.tv_account), Integer.parseInt(usd));
        ((EditText) palpay.findViewById(R.id.et_amount)).setText("35");
        TextView quote = palpay.findViewById(R.id.tv_actual_amount);
        // In the PalPay dialog the rate runs the other way: 35 typed for the USD account is quoted
        // as 10.00, and the recorded payment is 35.00 ILS.
        waitFor(() -> quote.getText().toString().equals("Actual amount to charge: 10.00"));
        before = stub.unpaid();
        palpay.findViewById(R.id.btn_charge_wallet).performClick();
        waitForAlert();
        assertEquals("Payment recorded, awaiting confirmation", alert());
        // A recorded PalPay payment closes its dialog.
        assertFalse(palpay.isShowing());
        assertTrue(lastPaymentPage(before).contains("35.00 ILS by palpay<br>Status: unpaid"));
    }

    @Test
    public void noAccountOrAnAmountUnderOneIsRefused() {
        MainActivity main = chargeScreen();
        List<String> before = stub.unpaid();
        type(main, R.id.et_amount, "10");
        click(main, R.id.btn_charge_wallet);
        assertEquals("Please choose an account", ShadowToast.getTextOfLatestToast());
        pick(view(main, R.id.tv_account), Integer.parseInt(ils));
        // "0.5" is below the minimum and "." is not a number; both get the same toast.
        for (String amount : new String[]{"0.5", "."}) {
            type(main, R.id.et_amount, amount);
            click(main, R.id.btn_charge_wallet);
            assertEquals("The amount must be at least 1", ShadowToast.getTextOfLatestToast());
        }

        settle(); // the lookups' answers land before the dialog opens
        click(main, R.id.tv_open_palpay); // the dialog starts with no account chosen
        Dialog palpay = latestDialog();
        EditText amount = palpay.findViewById(R.id.et_amount);
        amount.setText("35");
        palpay.findViewById(R.id.btn_charge_wallet).performClick();
        assertEquals("Please choose an account", ShadowToast.getTextOfLatestToast());
        pick(palpay.findViewById(R.id.tv_account), Integer.parseInt(usd));
        for (String typed : new String[]{"0.5", "."}) {
            amount.setText(typed);
            palpay.findViewById(R.id.btn_charge_wallet).performClick();
            assertEquals("The amount must be at least 1", ShadowToast.getTextOfLatestToast());
        }

        // the account picked in the closed dialog is not the main form's, whose label asks for one
        palpay.findViewById(R.id.imv_close).performClick();
        // Runs the main thread's pending work from the close before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.select_account2), text(main, R.id.tv_account));
        type(main, R.id.et_amount, "10");
        click(main, R.id.btn_charge_wallet);
        assertEquals("Please choose an account", ShadowToast.getTextOfLatestToast());
        settle();
        // None of the refused attempts added an unpaid payment.
        assertEquals(before, stub.unpaid());
    }
}
