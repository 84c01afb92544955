/*
 * Drives the invitations screen: sending an invitation from the sheet, reminding, filtering the
 * list by status, copying and sharing the invite link, and refusing bad addresses. rows waits for
 * the list to hold a new adapter and returns "e-mail status" per row; passing the adapter seen
 * before an action makes it wait for the reload that action causes, while null accepts the first
 * adapter. alertTitle waits past the progress alert to the answer's SweetAlertDialog and reads its
 * title. Data is often seeded through the API before signing in, so the screen's first load
 * already shows it.
 */
package com.dalvelin.billbusiness.fragment.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.skydoves.powerspinner.PowerSpinnerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InvitationsFragmentTest extends AppTestBase {

    /** Waits for the invitations list to get an adapter other than the given one; returns "e-mail status" per row. */
    private static List<String> rows(MainActivity main, RecyclerView.Adapter<?> old) {
        // Comparing adapters by identity works because each reload installs a new adapter.
        waitFor(() -> recycler(main, R.id.rv_invitations).getAdapter() != null && recycler(main, R.id.rv_invitations).getAdapter() != old);
        RecyclerView list = recycler(main, R.id.rv_invitations);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(rowText(list, i, R.id.tv_email) + " " + rowText(list, i, R.id.tv_status));
        return rows;
    }

    private static MainActivity openInvitations(String email) {
        MainActivity main = signIn(email, "secret1");
        settle();
        click(main, R.id.tv_invitations);
        return main;
    }

    private static String outsider() {
        // An address unique to each call that no user has registered.
        return "friend." + System.nanoTime() + "@example.com";
    }

    /** Types the e-mail into the invitation sheet and sends it; returns the sheet. */
    private static Dialog invite(MainActivity main, String email) {
        // The screen's send button opens the sheet; the sheet has its own button with the same id.
        click(main, R.id.btn_send);
        Dialog sheet = latestDialog();
        ((EditText) sheet.findViewById(R.id.ed_email)).setText(email);
        sheet.findViewById(R.id.btn_send).performClick();
        return sheet;
    }

    private static String alertTitle() {
        waitFor(() -> latestDialog() instanceof SweetAlertDialog && latestDialog().isShowing()
                && ((SweetAlertDialog) latestDialog()).getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return ((TextView) latestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    @Test
    public void sentInvitationIsListedPendingAndCanBeReminded() {
        String friend = outsider();
        MainActivity main = openInvitations(newUser());
        // A new user starts with no invitations.
        assertEquals(0, rows(main, null).size());
        RecyclerView.Adapter<?> before = recycler(main, R.id.rv_invitations).getAdapter();
        Dialog sheet = invite(main, friend);
        // The sheet closes once the invitation is sent.
        waitFor(() -> !sheet.isShowing());
        assertEquals(List.of(friend + " Pending"), rows(main, before));

        View remind = row(recycler(main, R.id.rv_invitations), 0).findViewById(R.id.tv_remind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        // The remind link hides itself once the reminder is sent.
        waitFor(() -> remind.getVisibility() == View.INVISIBLE);
        assertEquals("Done", alertTitle());

        // Opening the screen again fetches the list anew, so the Reminded status and hidden link
        // come from the server.
        click(main, R.id.tv_invitations);
        assertEquals(List.of(friend + " Reminded"), rows(main, null));
        assertEquals(View.INVISIBLE, row(recycler(main, R.id.rv_invitations), 0).findViewById(R.id.tv_remind).getVisibility());
    }

    @Test
    public void filterShowsPendingJoinedOrReminded() {
        String me = newUser(), pending = outsider(), joined = outsider(), reminded = outsider(), t = token(me);
        for (String e : new String[]{pending, joined, reminded}) api("sendEmailInvite", "token", t, "uesr_email", e);
        api("reminderUser", "token", t, "email", reminded);
        api("signup", "fname", "Joe", "lname", "Joined", "email", joined, "country_id", "1", "mobile", "599123456",
                "password", "secret1", "repassword", "secret1");
        MainActivity main = openInvitations(me);
        // The list shows the invitations newest first, the reverse of the order they were sent in.
        List<String> all = List.of(reminded + " Reminded", joined + " Joined", pending + " Pending");
        assertEquals(all, rows(main, null));
        PowerSpinnerView filter = (PowerSpinnerView) view(main, R.id.spinner_filter);
        // Position 0 of the filter shows all rows, so it has no single expected row.
        String[] expected = {null, pending + " Pending", joined + " Joined", reminded + " Reminded"};
        // The taps end on position 0, which must bring back the full list.
        for (int i : new int[]{1, 2, 3, 0}) {
            RecyclerView.Adapter<?> before = recycler(main, R.id.rv_invitations).getAdapter();
            tapSpinnerRow(filter, i);
            assertEquals(i == 0 ? all : List.of(expected[i]), rows(main, before));
        }
    }

    @Test
    public void inviteLinkIsShownCopiedAndShared() {
        String me = newUser();
        // The login answer carries the invite link the screen should show.
        String link = api("login", "email", me, "password", "secret1").get("invite_link").getAsString();
        MainActivity main = openInvitations(me);
        rows(main, null);
        assertEquals(link, text(main, R.id.ed_invite_link));
        // The link field is read-only.
        assertFalse(view(main, R.id.ed_invite_link).isEnabled());

        click(main, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied successfully", alertTitle());

        click(main, R.id.btn_share);
        // Share starts a chooser wrapping an ACTION_SEND intent whose text is the link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void badMemberOrRepeatedEmailIsRefused() {
        assertTrue(InvitationsFragment.isValidEmail("friend@example.com"));
        // Refused: null, empty, no at sign, no dot in the domain, a space inside, and a leading
        // space.
        for (String bad : new String[]{null, "", "friend", "friend@example", "friend @example.com", " friend@example.com"})
            assertFalse(bad, InvitationsFragment.isValidEmail(bad));

        String me = newUser(), member = newUser(), repeat = outsider();
        api("sendEmailInvite", "token", token(me), "uesr_email", repeat);
        MainActivity main = openInvitations(me);
        assertEquals(List.of(repeat + " Pending"), rows(main, null));

        // A malformed address is refused and the sheet stays open for correction.
        Dialog sheet = invite(main, "friend@example");
        assertEquals("الايميل غير صحيح", alertTitle());
        assertTrue(sheet.isShowing());
        sheet.dismiss();
        // A registered member's address is refused.
        sheet = invite(main, member);
        assertEquals("This e-mail belongs to a member", alertTitle());
        assertTrue(sheet.isShowing());
        sheet.dismiss();
        sheet = invite(main, repeat);
        assertEquals("This e-mail is already invited", alertTitle());
        assertTrue(sheet.isShowing());
        // The refused repeat did not add a second row.
        assertEquals(List.of(repeat + " Pending"), rows(main, null));
    }
}
