/*
 * Checks that the bonus list shows an award only for an invited e-mail that then signed up, with
 * the invitee, the inviter, the amount and the activity in its row.
 */
package com.dalvelin.billbusiness.fragment.general;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;

import org.junit.Test;

public class BonusAwardsFragmentTest extends AppTestBase {

    @Test
    public void inviterIsAwardedOnlyForTheInvitedEmailThatRegisters() {
        // nanoTime keeps the invitee addresses unique from run to run.
        String me = newUser(), joined = "friend." + System.nanoTime() + "@example.com", waiting = "other." + System.nanoTime() + "@example.com";
        String t = token(me);
        api("sendEmailInvite", "token", t, "uesr_email", joined);
        api("sendEmailInvite", "token", t, "uesr_email", waiting);
        // Only the first invitee registers; the second invitation stays waiting and must earn
        // nothing.
        api("signup", "fname", "Jane", "lname", "Friend", "email", joined, "country_id", "1", "mobile", "599123456",
                "password", "secret1", "repassword", "secret1");

        MainActivity main = signIn(me, "secret1");
        settle();
        click(main, R.id.tv_bonus_program);
        waitFor(() -> recycler(main, R.id.rv_bonus).getAdapter() != null);
        RecyclerView list = recycler(main, R.id.rv_bonus);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the list makes its layout manager bind row views; without it
        // findViewByPosition has no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Jane Friend", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Test User", ((TextView) row.findViewById(R.id.tv_to)).getText().toString());
        // The inviter is awarded 5.00 USD for the registration.
        assertEquals("5.00 USD", ((TextView) row.findViewById(R.id.tv_bonus)).getText().toString());
        assertEquals("Invitation bonus", ((TextView) row.findViewById(R.id.tv_activity)).getText().toString());
    }
}
