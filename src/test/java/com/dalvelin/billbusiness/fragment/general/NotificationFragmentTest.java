/*
 * Checks that a received transfer, a payment request and a reminder for that bill reach the
 * notifications list, and that the search box filters it. The payer is set up through the API: a
 * 100 charge funds its first account, which then sends 10, requests 20 in a one-line bill and
 * marks that bill with status 2, after which the reminder is listed. rows lays out the list so its
 * rows exist and reads each as "title: content"; search types a query, fires the keyboard's search
 * action and waits for the reload it causes.
 */
package com.dalvelin.billbusiness.fragment.general;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotificationFragmentTest extends AppTestBase {

    /** Waits for the list to get an adapter other than the given one; returns "title: content" per row. */
    private static List<String> rows(MainActivity main, RecyclerView.Adapter<?> old) {
        // Each reload installs a new adapter, so waiting for one other than old waits for the
        // answer; null accepts the first load.
        waitFor(() -> recycler(main, R.id.rv_notifications).getAdapter() != null && recycler(main, R.id.rv_notifications).getAdapter() != old);
        RecyclerView list = recycler(main, R.id.rv_notifications);
        // Without a measure and layout the layout manager holds no row views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            rows.add(((TextView) row.findViewById(R.id.tv_notification_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_notification_content)).getText());
        }
        return rows;
    }

    private static List<String> search(MainActivity main, String text) {
        RecyclerView.Adapter<?> before = recycler(main, R.id.rv_notifications).getAdapter();
        EditText box = (EditText) view(main, R.id.et_search);
        box.setText(text);
        // The query is submitted through the keyboard's search action.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return rows(main, before);
    }

    @Test
    public void transferRequestAndReminderAreListedAndSearchable() {
        String me = newUser(), payer = newUser();
        String t = token(payer);
        String account = api("userAccounts", "token", t).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        charge(t, account, "100");
        api("externalTransfare", "token", t, "from_account_id", account, "to_email", me, "amount", "10", "notes", "lunch");
        JsonObject bill = api("requestInvocie", "token", t, "to_email", me, "account_id", account, "total_amount", "20",
                "invoice", "[{\"product\":\"Books\",\"quantity\":\"1\",\"price\":\"20\",\"total\":\"20\"}]",
                "user_name_new", "", "user_phone_new", "", "paymentmethod", "bop").getAsJsonObject("data");
        // The bill id appears in the request and reminder texts.
        String id = bill.get("id").getAsString();
        api("invoicesProcedure", "token", t, "bill_id", id, "status", "2");

        MainActivity main = signIn(me, "secret1");
        settle();
        click(main, R.id.tv_notifications);
        String reminder = "Payment reminder: Test User reminds you of bill #" + id + ": 20.00 ILS";
        assertEquals(List.of(reminder, "Payment request: Test User requests 20.00 ILS (bill #" + id + ")",
                "Money received: 10.00 ILS from Test User"), rows(main, null));
        assertEquals(List.of(reminder), search(main, "remind"));
        // A query with no match gives an empty list, still delivered as a fresh adapter.
        assertEquals(List.of(), search(main, "nothing like this"));
    }
}
