/*
 * Drives the register screen against StubServer, always opened from the login screen, where the
 * IP-based country lookup is expected to end in the unavailable-service alert.
 * registerScreenWithCountry then picks a country by hand so the form can be sent. One test signs
 * up and then signs in, one checks the form's own refusal and the server's refusals, and one stops
 * the server mid-lookup. That last test restarts the server with StubServer.start, so the tests
 * after it get fresh data.
 */
package com.dalvelin.billbusiness.fragment.profile;

import static com.dalvelin.billbusiness.fragment.profile.LoginFragmentTest.alertTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.activities.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class RegisterFragmentTest extends AppTestBase {

    /** Opens the register screen, waits for the IP lookup's refusal and picks the country in row 0 (PS). */
    private static LoginActivity registerScreenWithCountry() {
        LoginActivity login = launch();
        click(login, R.id.tv_register);
        String unavailable = login.getString(R.string.unavailable_service);
        // StubServer answers every ipstack request with an error, so the country is never filled
        // in from the IP.
        waitFor(() -> unavailable.equals(alertTitle()));
        latestDialog().dismiss();
        // Without a country the register button stays disabled; picking one enables it, as
        // registerWithPickedCountryThenSignIn checks.
        assertFalse(view(login, R.id.btn_register).isEnabled());
        click(login, R.id.imv_country_flag);
        Dialog dialog = latestDialog();
        RecyclerView rv = dialog.findViewById(R.id.rv_countries);
        // Row 0 has no view holder until the list is laid out, so it is awaited before the count
        // and the click.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(4, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a row must close the picker.
        assertFalse(dialog.isShowing());
        return login;
    }

    /** Opens the register screen and waits until the IP thread has handed its lookup to the main thread. */
    private static void openRegisterWithLookupDue(LoginActivity login) throws InterruptedException {
        settle();
        // opened without running the main thread's queue, so the lookup waits there
        view(login, R.id.tv_register).performClick();
        login.getSupportFragmentManager().executePendingTransactions();
        // Polls every 10 ms for up to 15 s. The loop ends once the main looper has a task queued,
        // which is taken as the lookup handed over; at the deadline the test fails with "no lookup
        // handed on".
        long deadline = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no lookup handed on", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private static void fill(LoginActivity a, String email, String mobile, String password, String confirm) {
        type(a, R.id.et_first_name, "Rana");
        type(a, R.id.et_last_name, "Saleh");
        type(a, R.id.et_email, email);
        type(a, R.id.et_mobile, mobile);
        type(a, R.id.et_password, password);
        type(a, R.id.et_confirm_password, confirm);
    }

    /**
     * Sends the form and waits for an alert with this exact title. Dismissing it lets the next
     * refusal be awaited on its own dialog.
     */
    private static void expectRefusal(LoginActivity a, String message) {
        click(a, R.id.btn_register);
        waitFor(() -> message.equals(alertTitle()));
        latestDialog().dismiss();
    }

    @Test
    public void registerWithPickedCountryThenSignIn() {
        LoginActivity login = registerScreenWithCountry();
        EditText mobile = (EditText) view(login, R.id.et_mobile);
        assertEquals("+970", text(login, R.id.tv_country_code));
        assertEquals("599123456", mobile.getHint().toString());
        // The mobile field's first input filter must cap it at 9 characters, the digit count the
        // server later demands for this country.
        assertEquals(9, ((InputFilter.LengthFilter) mobile.getFilters()[0]).getMax());
        assertTrue(view(login, R.id.btn_register).isEnabled());
        // StubServer serves flags as SVG, so the loaded flag is expected as a PictureDrawable.
        waitFor(() -> ((ImageView) view(login, R.id.imv_country_flag)).getDrawable() instanceof PictureDrawable);

        String email = "new." + System.nanoTime() + "@example.com";
        fill(login, email, "599000111", "pass12", "pass12");
        click(login, R.id.btn_register);
        // The success message and the return to LoginFragment are awaited together, since either
        // may come first.
        waitFor(() -> "Registered successfully, please sign in".equals(alertTitle())
                && shown(login, R.id.login_frame) instanceof LoginFragment);
        latestDialog().dismiss();
        LoginFragmentTest.tryLogin(login, email, "pass12");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = follow(login, MainActivity.class);
        waitFor(() -> recycler(main, R.id.rv_accounts).getAdapter() != null);
        assertEquals(1, recycler(main, R.id.rv_accounts).getAdapter().getItemCount());
    }

    @Test
    public void aFailedLookupEndsItsLoadingAndALeftScreenIsNotFilled() throws Exception {
        LoginActivity login = launch();
        openRegisterWithLookupDue(login);
        // StubServer.start keeps the running server in this JVM property. Stopping it makes the
        // pending lookup's request fail.
        HttpServer server = (HttpServer) System.getProperties().get("stubs.server");
        server.stop(0);
        try {
            waitFor(() -> login.getString(R.string.unavailable_service).equals(alertTitle()));
            // The failure must also close the loading dialog: no progress-type SweetAlert may
            // still be showing.
            for (Dialog d : ShadowDialog.getShownDialogs())
                assertFalse("loading still shown", d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE);
            latestDialog().dismiss();
        } finally {
            // With the property gone, start() builds a new server with data re-read from
            // stubs/data.json, and stub is pointed at it for later tests.
            System.getProperties().remove("stubs.server");
            stub = StubServer.start();
        }

        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
        openRegisterWithLookupDue(left.get());
        left.pause().stop().destroy(); // the user leaves before the lookup's answer
        settle();
        // No alert may appear for the destroyed screen when the lookup's answer comes in.
        assertTrue(alertTitle() == null);
    }

    @Test
    public void emptyFieldFlaggedAndServerRefusalsShown() {
        LoginActivity login = registerScreenWithCountry();
        click(login, R.id.btn_register);
        // An empty first name is flagged on the field itself and nothing is sent, so no alert
        // appears.
        assertEquals(login.getString(R.string.required_field), ((EditText) view(login, R.id.et_first_name)).getError().toString());
        assertTrue(alertTitle() == null);

        String used = newUser();
        fill(login, used, "599000111", "pass12", "pass12");
        // StubServer's signup checks its rules in a fixed order: required fields, e-mail format,
        // e-mail taken, passwords matching, country, mobile length. Each fill therefore breaks one
        // rule while passing the earlier ones, e.g. the 8-digit mobile below only fails once the
        // passwords match again.
        expectRefusal(login, "This e-mail is already registered");
        String email = "other." + System.nanoTime() + "@example.com";
        fill(login, email, "599000111", "pass12", "pass13");
        expectRefusal(login, "Passwords do not match");
        fill(login, email, "59900011", "pass12", "pass12");
        expectRefusal(login, "The mobile number must have 9 digits");
        // After all the refusals, the register screen must still be shown.
        assertTrue(shown(login, R.id.login_frame) instanceof RegisterFragment);
    }
}
