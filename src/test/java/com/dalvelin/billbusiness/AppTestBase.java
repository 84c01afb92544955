package com.dalvelin.billbusiness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.activities.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Runs the app under Robolectric against the stub server: starts the app as a user does, waits for
 * the stub's answers, and finds views on screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started once per test class and shared by all tests in it.
     */
    protected static StubServer stub;
    /**
     * Together with nanoTime, this keeps every signup e-mail in a run distinct.
     */
    private static final AtomicInteger users = new AtomicInteger();

    @BeforeClass
    public static void startStub() {
        stub = StubServer.start();
    }

    /** Idles the main looper until the condition holds, as the app's callbacks arrive from the stub. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds away; a slow answer fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs callbacks that were already posted before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                // Gives the HTTP threads time to answer before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending requests finish and their answers land. */
    protected static void settle() {
        // Ten rounds of idle plus a 30 ms sleep, about 300 ms, cover answers that have no
        // condition to wait on.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the start (LoginActivity) and waits for its lookups to be cached. */
    protected static LoginActivity launch() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // All three keys must be cached before a test goes on.
        waitFor(() -> com.orhanobut.hawk.Hawk.contains("countries") && com.orhanobut.hawk.Hawk.contains("lookUpData")
                && com.orhanobut.hawk.Hawk.contains("systemCurrencies"));
        return activity;
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // This consumes the intent, so a second call returns the next started activity, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        // Building with the intent passes its extras to the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the login screen and returns the home screen. */
    protected static MainActivity signIn(String email, String password) {
        LoginActivity login = launch();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // Peek rather than get, so follow can still take the intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = follow(login, MainActivity.class);
        waitFor(() -> recycler(main, R.id.rv_accounts).getAdapter() != null);
        return main;
    }

    /** Registers a fresh user with the stub's signup call and returns their e-mail (password "secret1"). */
    protected static String newUser() {
        String email = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        JsonObject answer = api("signup", "fname", "Test", "lname", "User", "email", email,
                "country_id", "1", "mobile", "599123456", "password", "secret1", "repassword", "secret1");
        // A false status fails with the stub's whole answer as the message.
        assertTrue(answer.toString(), answer.get("status").getAsBoolean());
        return email;
    }

    /** A direct call to the stub's API, as test setup. */
    protected static JsonObject api(String name, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            // Fields come as name and value pairs; an odd count indexes past the end and ends up
            // as the RuntimeException below.
            for (int i = 0; i < fields.length; i += 2) {
                if (body.length() > 0) body.append('&');
                // Only values are URL-encoded, so names must already be URL-safe.
                body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            // Plain localhost with no port, so port 80.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/api/" + name).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an HTTP error status, and that is wrapped below as well.
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Checked failures become unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }


    /** A token of the user's own for test setup; the app's sign-in later ends it. */
    protected static String token(String email) {
        return api("login", "email", email, "password", "secret1").get("token").getAsString();
    }

    /** Money in: a card charge of usd dollars to the account, marked paid by the gateway stand-in. */
    protected static void charge(String token, String accountId, String usd) {
        String url = api("chargeAccount", "token", token, "usd_amount", usd, "user_account_id", accountId,
                "paymentmethod", "bop").getAsJsonObject("data").get("url").getAsString();
        stub.markPaid(url.substring(url.lastIndexOf('/') + 1));
    }

    /** Lays the list out and returns the view of its row at position. */
    protected static View row(RecyclerView list, int position) {
        // 1080 px wide and up to 20000 px tall, so the short lists used here lay out every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // This is null when the position lies outside the laid-out area.
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue("no row " + position, row != null);
        return row;
    }

    /**
     * Opens the drop-down list and taps its row at position, as a user picks: each touch comes
     * later than the spinner's 150 ms debounce, which drops quicker ones.
     */
    protected static void tapSpinnerRow(PowerSpinnerView spinner, int position) {
        try {
            // 200 ms after any earlier touch clears the 150 ms debounce.
            Thread.sleep(200);
            spinner.performClick();
            // Runs the click's posted work so the popup is up before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("list not shown", spinner.isShowing());
            // Waits again so the row tap also clears the debounce after the opening click.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        row(spinner.getSpinnerRecyclerView(), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("list not closed by the pick", spinner.isShowing());
    }

    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        view(activity, id).performClick();
        // Idling runs the click's posted work, such as fragment changes, before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view fails here with its resource name instead of a NullPointerException
        // later.
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        return view;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static RecyclerView recycler(Activity activity, int id) {
        return (RecyclerView) view(activity, id);
    }

    protected static Fragment shown(FragmentActivity activity, int container) {
        // Null when no fragment is in the container.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    protected static Dialog latestDialog() {
        // The latest dialog may no longer be showing, so callers check isShowing.
        return ShadowDialog.getLatestDialog();
    }
}
