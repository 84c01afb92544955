/*
 * Drives the login screen through Robolectric against StubServer. A good sign-in must reach the
 * home screen with its data cached in Hawk, and a bad one must show the server's message and stay
 * put. Each answer's token must replace the stored one. alertTitle and tryLogin are static so
 * RegisterFragmentTest can reuse them.
 */
package com.dalvelin.billbusiness.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.activities.LoginActivity;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

public class LoginFragmentTest extends AppTestBase {

    /** Title of the SweetAlert dialog on screen, or null. */
    static String alertTitle() {
        Dialog d = latestDialog();
        // A dialog that is gone or hidden counts as no alert, and so does a dialog without
        // SweetAlert's title_text view, so a wait on a title never matches a stale or foreign
        // dialog.
        TextView title = d == null || !d.isShowing() ? null : d.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        return title == null ? null : title.getText().toString();
    }

    static void tryLogin(LoginActivity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void signInLandsOnHomeWithAccountsAndMovements() {
        String email = newUser();
        MainActivity main = signIn(email, "secret1");
        assertTrue(shown(main, R.id.content_main_frame) instanceof HomeFragment);
        // A fresh member is expected to hold exactly one account, which StubServer's signup opens
        // in the country's currency.
        assertEquals(1, recycler(main, R.id.rv_accounts).getAdapter().getItemCount());
        waitFor(() -> recycler(main, R.id.rv_transactions).getAdapter() != null);
        assertTrue(Hawk.get("is_login", false));
        // The lists fetched at sign-in must be cached in Hawk: countries including PS, currencies
        // including ILS, and the lookUpData entry.
        assertTrue(Hawk.get("countries").toString().contains("\"PS\"") && Hawk.get("systemCurrencies").toString().contains("ILS")
                && Hawk.contains("lookUpData"));
    }

    @Test
    public void wrongPasswordOrUnknownEmailShowsServerMessage() {
        String email = newUser();
        LoginActivity login = launch();
        // Two cases: a known e-mail with a wrong password, and an unknown e-mail made unique with
        // nanoTime. Both must give the same title, since StubServer's login needs e-mail and
        // password to match the same user.
        for (String[] c : new String[][]{{email, "wrong"}, {"nobody." + System.nanoTime() + "@example.com", "secret1"}}) {
            tryLogin(login, c[0], c[1]);
            waitFor(() -> "Wrong e-mail or password".equals(alertTitle()));
            // Dismissing the alert lets the next case's wait see its own dialog rather than this
            // one.
            latestDialog().dismiss();
        }
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
        assertTrue(!Hawk.get("is_login", false));
    }

    @Test
    public void everyAnswersTokenIsStoredAndUsedNext() {
        String email = newUser();
        LoginActivity login = launch();
        tryLogin(login, email, "secret1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        String loginToken = Hawk.get("token");
        MainActivity main = follow(login, MainActivity.class);
        waitFor(() -> recycler(main, R.id.rv_transactions).getAdapter() != null);
        settle();
        String token = Hawk.get("token");
        // StubServer issues a new token with every answer to a signed-in request, so
        // MainActivity's own requests must have replaced the login token in Hawk.
        assertNotEquals(loginToken, token);
        // the stored token still works for the next call
        assertTrue(api("userAccounts", "token", token).get("status").getAsBoolean());
    }
}
