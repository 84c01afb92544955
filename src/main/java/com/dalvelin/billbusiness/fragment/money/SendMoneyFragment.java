/*
 * Runs a three-step money transfer. Step one checks the payee email with the server, step two
 * collects the amount, note and source account, and step three shows a summary whose confirm
 * button posts the transfer. current_page is the shared state that the next and previous buttons
 * and the profile lookup move, and setClickedImage plus setLinearVisibility repaint the step icons
 * and the visible panel to match it. Each API call shows a progress dialog and sends the stored
 * token, and on every reply it saves the returned token back before it checks status. A horizontal
 * list of recent payees is loaded when the view is created, and tapping one fills the email field.
 */
package com.dalvelin.billbusiness.fragment.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.LastUsersRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.fragment.general.InvitationsFragment;
import com.dalvelin.billbusiness.models.LastUser;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the state of one transfer across the three steps. That state lives only in fields, so
 * recreating the fragment starts again at step one with no account chosen.
 */
public class SendMoneyFragment extends Fragment {

    private RecyclerView rv_last_user;

    private EditText et_email;

    private TextView tv_one, tv_two, tv_three;

    private LinearLayout linear_one, linear_two, linear_three;

    /**
     * current_page stays between 1 and 3. from_account_id is 0 until an account is picked from the
     * popup, and step two refuses to advance while it is still 0.
     */
    private int current_page = 1, from_account_id = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root_view = inflater.inflate(R.layout.fragment_send_money, container, false);

        rv_last_user = root_view.findViewById(R.id.rv_last_user);
        et_email = root_view.findViewById(R.id.et_email);
        EditText et_amount = root_view.findViewById(R.id.et_amount);
        EditText et_note = root_view.findViewById(R.id.et_note);
        Button btn_next = root_view.findViewById(R.id.btn_next);
        Button btn_previous = root_view.findViewById(R.id.btn_previous);
        Button btn_confirm = root_view.findViewById(R.id.btn_confirm);
        final TextView tv_payee_name = root_view.findViewById(R.id.tv_payee_name);
        final TextView tv_amount = root_view.findViewById(R.id.tv_amount);

        tv_one = root_view.findViewById(R.id.tv_one);
        tv_two = root_view.findViewById(R.id.tv_two);
        tv_three = root_view.findViewById(R.id.tv_three);

        linear_one = root_view.findViewById(R.id.linear_one);
        linear_two = root_view.findViewById(R.id.linear_two);
        linear_three = root_view.findViewById(R.id.linear_three);


        // The back arrow and the hardware back key both replace this screen with HomeFragment, so
        // no step state is kept.
        root_view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
            }
        });

        root_view.findViewById(R.id.tv_invitations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new InvitationsFragment(), R.id.content_main_frame);
            }
        });

        // One animation instance is loaded once and reused by both the next and previous buttons.
        final Animation button_click_animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_click_animation);


        // Validates the current step and either advances it or stays put. Step one advances only
        // later, inside getProfileByEmail, after the server accepts the email.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons are reset first. Only a successful step two switches to the confirm
                // button, so any failed check leaves the next button showing.
                btn_next.setVisibility(View.VISIBLE);
                btn_confirm.setVisibility(View.GONE);
                btn_next.startAnimation(button_click_animation);

                switch (current_page){
                    case 1:
                        // This runs on every press, and the lookup request is sent only when the
                        // email field is non-empty.
                        SettingsUtils.setEditTextEmptyError(getContext(), et_email);
                        if (!TextUtils.isEmpty(et_email.getText().toString())) {
                            // current_page is not changed here. The asynchronous reply moves to
                            // step two or offers an invitation.
                            getProfileByEmail(et_email.getText().toString());
                        }
                        break;
                    // Amount and note must both be filled. If either is empty, both fields get the
                    // empty-field treatment and nothing else happens.
                    case 2:
                        if (!TextUtils.isEmpty(et_amount.getText().toString()) && !TextUtils.isEmpty(et_note.getText().toString())) {
                            // Amounts below 1 are rejected. For example, "0.5" or "." shows the
                            // error and the page stays where it is.
                            if (SettingsUtils.parseAmount(et_amount.getText().toString()) < 1) {
                                Toast.makeText(getContext(), getResources().getString(R.string.amount_less_one_error), Toast.LENGTH_SHORT).show();
                            } else {
                                // The account check comes after the amount check. An amount of 5
                                // with no account picked shows please_choose_account, while an
                                // amount of 0.5 never reaches this check.
                                if (from_account_id == 0) {
                                    Toast.makeText(getContext(), getResources().getString(R.string.please_choose_account), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Moving from 2 to 3 swaps the next button for confirm and
                                    // fills the summary that btn_confirm later reads back.
                                    current_page = current_page + 1;
                                    btn_next.setVisibility(View.GONE);
                                    btn_confirm.setVisibility(View.VISIBLE);
                                    // The summary amount is the typed text plus the account's
                                    // currency, joined by a space. btn_confirm strips that text
                                    // back down to digits and dots before posting.
                                    tv_amount.setText(et_amount.getText().toString() + " " + SettingsUtils.getAccountCurrency(String.valueOf(from_account_id)));
                                    tv_payee_name.setText(et_email.getText().toString());
                                    setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_purple);
                                    setLinearVisibility(View.GONE, View.GONE, View.VISIBLE);
                                }
                            }
                        } else {
                            SettingsUtils.setEditTextEmptyError(getContext(), et_amount);
                            SettingsUtils.setEditTextEmptyError(getContext(), et_note);
                        }
                        break;
                    // Rebuilds the summary from the current fields and the chosen account, so it
                    // reflects any edits and the latest account choice.
                    case 3:
                        btn_next.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        MyLog.debug("from_account_id", from_account_id + " " + SettingsUtils.getAccountCurrency(String.valueOf(from_account_id)));
                        tv_amount.setText(et_amount.getText().toString() + " " + SettingsUtils.getAccountCurrency(String.valueOf(from_account_id)));
                        tv_payee_name.setText(et_email.getText().toString());
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_purple);
                        setLinearVisibility(View.GONE, View.GONE, View.VISIBLE);
                        break;
                }

                MyLog.debug("current_page", current_page + "");
            }
        });

        // Steps back one page, never below 1, and repaints the indicators for the resulting page.
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_next.setVisibility(View.VISIBLE);
                btn_confirm.setVisibility(View.GONE);
                btn_previous.startAnimation(button_click_animation);

                // This guard keeps step one as the floor: pressing previous on step one leaves
                // current_page at 1 and just repaints step one.
                if (current_page >= 2) {
                    current_page = current_page - 1;
                }

                switch (current_page){
                    case 1:
                        setClickedImage(R.drawable.ic_num_one_purple, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_gray);
                        setLinearVisibility(View.VISIBLE, View.GONE, View.GONE);
                        break;
                    case 2:
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_purple, R.drawable.ic_num_three_gray);
                        setLinearVisibility(View.GONE, View.VISIBLE, View.GONE);
                        break;
                    case 3:
                        btn_next.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        tv_amount.setText(et_amount.getText().toString() + " " + SettingsUtils.getAccountCurrency(String.valueOf(from_account_id)));
                        tv_payee_name.setText(et_email.getText().toString());
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_purple);
                        setLinearVisibility(View.GONE, View.GONE, View.VISIBLE);
                        break;
                }

                MyLog.debug("current_page", current_page + "");
            }
        });

        // The recent-payee list is requested every time the view is created, and a progress dialog
        // covers it until the reply.
        getLastUsers();

        final TextView tv_account = root_view.findViewById(R.id.tv_account);
        // The popup is built and filled once per view. Its click listener is set again on each tap
        // of tv_account, and each call replaces the one before.
        final PopupMenu account_popup = new PopupMenu(getActivity(), tv_account);
        SettingsUtils.setUpAccountPopupMenu(account_popup);
        tv_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        tv_account.setText(item.getTitle().toString().trim());
                        // The menu item id is taken directly as the account id. It is later posted
                        // as from_account_id and used to look up the currency shown on the
                        // summary.
                        from_account_id = item.getItemId();
                        return true;
                    }
                });

                account_popup.show();

            }
        });

        // Sends the transfer using the summary shown on step three, not the raw input fields, so
        // the payee is whatever tv_payee_name displays.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The regex removes every character except digits and dots. A summary text such as
                // "25.50 USD" posts "25.50", and a typed "1,000" posts "1000".
                externalTransfare(tv_payee_name.getText().toString(), tv_amount.getText().toString().replaceAll("[^\\d.]", ""), et_note.getText().toString());
            }
        });

        return root_view;
    }

    /**
     * Sets each step number's top drawable, one icon resource per step. Passing 0 for the other
     * sides clears any left, right or bottom drawable.
     */
    private void setClickedImage(int one, int two, int three){
        tv_one.setCompoundDrawablesRelativeWithIntrinsicBounds(0, one, 0, 0);
        tv_two.setCompoundDrawablesRelativeWithIntrinsicBounds(0, two, 0, 0);
        tv_three.setCompoundDrawablesRelativeWithIntrinsicBounds(0, three, 0, 0);
    }

    /**
     * Takes a View visibility constant for each of the three step panels, in step order.
     */
    private void setLinearVisibility(int one, int two, int three){
        linear_one.setVisibility(one);
        linear_two.setVisibility(two);
        linear_three.setVisibility(three);
    }

    /**
     * Repaints the indicators and panels from current_page alone. A value outside 1 to 3 changes
     * no views and is only logged.
     */
    private void setCurrentPage(){
        if (current_page == 1){
            setClickedImage(R.drawable.ic_num_one_purple, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_gray);
            setLinearVisibility(View.VISIBLE, View.GONE, View.GONE);

        }else if (current_page == 2){
            setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_purple, R.drawable.ic_num_three_gray);
            setLinearVisibility(View.GONE, View.VISIBLE, View.GONE);

        }else if (current_page == 3){
            setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_purple);
            setLinearVisibility(View.GONE, View.GONE, View.VISIBLE);
        }

        MyLog.debug("current_page", current_page + "");
    }

    // Api Calls

    private void getLastUsers() {

        // requireNonNull throws if the fragment is no longer attached to a context, so this must
        // run while the fragment is attached.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        String URL = APIConstants.lastUsers;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The shared header setup runs before the token is added, so it may also add its own
        // entries to params.
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // A token must already be in Hawk. Hawk.get returning null would make toString throw
        // before any request is made.
        params.add("token", Hawk.get("token").toString());
        params.add("filter", "1");
        MyLog.debug("lastUsers", params.toString());
        // The callbacks run after the request finishes. By then the fragment may be detached, and
        // getContext() would return null inside them.
        client.post(URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("lastUsers", response.toString());

                String msg;
                try {
                    msg = response.getString("msg");

                    // The token is stored before the status check, so even a false status
                    // refreshes it. A reply without a "token" key throws JSONException here and
                    // goes to the error path.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray data = response.getJSONArray("data");

                        ArrayList<LastUser> last_users_list = new ArrayList<>();
                        for (int i = 0 ; i < data.length(); i++) {
                            last_users_list.add(GsonTransformer.transform(data.getJSONObject(i).toString(), LastUser.class));
                        }

                        // A new adapter is built for each reply. Tapping a recent payee only fills
                        // the email field, and the user still has to press next to run the lookup.
                        LastUsersRecyclerAdapter adapter = new LastUsersRecyclerAdapter(getContext(), last_users_list, new LastUsersRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, LastUser item) {
                                et_email.setText(item.getReEmail());
                            }
                        });

                        // The layout manager is attached only when data arrives, so a failed or
                        // false-status reply leaves the list with no layout manager or adapter.
                        rv_last_user.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                        rv_last_user.setAdapter(adapter);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }

                } catch (JSONException e) {
                    SettingsUtils.showInternetError(getContext(), e);
                }

            }


            // The library calls this overload when the failure body is not JSON, and the one below
            // when it is. Both dismiss the progress dialog and show the same internet error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                MyLog.debug("lastUsers", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject error){
                super.onFailure(statusCode, headers, t, error);
                MyLog.debug("lastUsers", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

        });
    }

    /**
     * Looks up the payee by email. It advances to step two only when the server reports success,
     * and otherwise offers to email an invitation to that address.
     */
    private void getProfileByEmail(final String email) {

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        String URL = APIConstants.getProfileByEmail;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("email", email);
        MyLog.debug("getProfileByEmail", params.toString());
        client.post(URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("getProfileByEmail", response.toString());

                try {
                    // The returned value is ignored, but a reply without "msg" still throws
                    // JSONException here and skips both branches.
                    response.getString("msg");

                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        // The page is incremented, not set to 2, so this assumes the lookup was
                        // started from step one.
                        current_page = current_page + 1;
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_purple, R.drawable.ic_num_three_gray);
                        setLinearVisibility(View.GONE, View.VISIBLE, View.GONE);

                    } else {
                        // This warning dialog is a new local instance that hides the progress
                        // dialog variable, which was already dismissed above.
                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText(getResources().getString(R.string.user_not_found));
                        sweetAlertDialog.setContentText(getResources().getString(R.string.send_invitation_msg));
                        sweetAlertDialog.setCancelText(getResources().getString(R.string.close));
                        sweetAlertDialog.setConfirmText(getResources().getString(R.string.send_invitation));
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The invitation is sent for the same email that was looked up. It
                                // starts its own request and progress dialog before this warning
                                // is dismissed.
                                sendEmailInvite(email);
                                sweetAlertDialog.dismiss();
                            }
                        });
                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });

                        DialogUtils.SetSweetTextStyle(getContext(), sweetAlertDialog);

                        sweetAlertDialog.show();
                    }

                } catch (JSONException e) {
                    SettingsUtils.showInternetError(getContext(), e);
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                MyLog.debug("getProfileByEmail", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject error){
                super.onFailure(statusCode, headers, t, error);
                MyLog.debug("getProfileByEmail", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

        });
    }

    /**
     * Asks the server to invite an email address that is not a known user. On success it moves to
     * InvoicesFragment with a back-stack entry, and on a false status it shows the server message.
     */
    private void sendEmailInvite(String email){

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        String URL = APIConstants.sendEmailInvite;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        // The address is sent under the key "uesr_email".
        params.add("uesr_email", email);
        MyLog.debug("sendEmailInvite", params.toString());
        client.post(URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("sendEmailInvite", response.toString());

                String msg;
                try {
                    msg = response.getString("msg");

                    Hawk.put("token", response.get("token"));
                    // The token was already saved, so both branches leave Hawk holding the newest
                    // token from this reply.
                    if (response.getBoolean("status")) {

                        DialogUtils.showSuccessDialog(getContext(), msg);
                        // This replace adds a back-stack entry, unlike the replaceFragment calls
                        // elsewhere in this fragment, so back can return here.
                        FragmentUtils.replaceFragmentWithBackStack(getContext(), new InvoicesFragment(), R.id.content_main_frame);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }

                } catch (JSONException e) {
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                MyLog.debug("sendEmailInvite", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject error){
                super.onFailure(statusCode, headers, t, error);
                MyLog.debug("sendEmailInvite", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

        });
    }

    /**
     * Posts the transfer from the chosen account to the payee email. On success it shows the
     * server message and replaces the screen with HomeFragment, and otherwise it shows the
     * server's error message.
     */
    private void externalTransfare(String email, String amount, String notes){

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        String URL = APIConstants.externalTransfare;
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is raised to 30000 milliseconds, 30 seconds, for this call only. The other
        // requests keep the client default.
        client.setTimeout(30000);
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        // from_account_id is read when the request is built, so it is the account last picked in
        // the popup.
        params.add("from_account_id", String.valueOf(from_account_id));
        params.add("to_email", email);
        params.add("amount", amount);
        params.add("notes", notes);
        MyLog.debug("externalTransfare", URL);
        MyLog.debug("externalTransfare", params.toString());
        client.post(URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                MyLog.debug("externalTransfare", response.toString());
                sweetAlertDialog.dismiss();

                String msg;
                try {
                    msg = response.getString("msg");

                    // The token is saved before the status is read, so a rejected transfer still
                    // refreshes it.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        DialogUtils.showSuccessDialog(getContext(), msg);
                        // Replace Fragment
                        FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);

                    } else {

                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }

                } catch (Exception E) {
                    // Any exception here, not only JSONException, is reported through the same
                    // internet error display.
                    SettingsUtils.showInternetError(getContext(), E);
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                MyLog.debug("externalTransfare", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject error){
                super.onFailure(statusCode, headers, t, error);
                MyLog.debug("externalTransfare", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable in touch mode and hold focus, or it does not receive the
        // key events the listener below checks.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is acted on, so each press replaces the fragment once
                // even though down and up events both arrive.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);

                    // Returning true consumes the back key, so the default back handling does not
                    // also run.
                    return true;
                }

                return false;
            }
        });
    }

}
