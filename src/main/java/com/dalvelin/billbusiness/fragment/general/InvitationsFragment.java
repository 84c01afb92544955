/*
 * Lists the user's invitations, lets the list be filtered by state through a spinner, and offers
 * the stored invite link for copying or sharing. A bottom sheet lets the user invite someone by
 * email. getInvitations, filterInvitations and sendEmailInvite each post the stored token to their
 * endpoint and replace the stored token with the one in the reply. On a true status they either
 * rebuild the RecyclerView adapter from the returned Invitation items or, after an invite is sent,
 * close the sheet and reload the list. The sheet's dialog is kept in a field so the asynchronous
 * invite reply can dismiss it, and leaving by the back icon or back key closes the spinner's
 * dropdown before a new HomeFragment is swapped in.
 */
package com.dalvelin.billbusiness.fragment.general;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.InvitationRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Invitation;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationsFragment extends Fragment {

    private RecyclerView rv_invitations;
    private EditText ed_invite_link;
    /**
     * Also read by both back handlers, which close its dropdown before leaving the screen.
     */
    PowerSpinnerView spinner_filter;
    private Button btn_copy, btn_share;
    /**
     * Overwritten each time showInviteSheet runs; sendEmailInvite's success handler dismisses
     * whichever sheet it holds at that moment.
     */
    private BottomSheetDialog inviteDialog;
    private View sheetView;

    public InvitationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invitations, container, false);

        rv_invitations = view.findViewById(R.id.rv_invitations);
        ed_invite_link = view.findViewById(R.id.ed_invite_link);
        spinner_filter = view.findViewById(R.id.spinner_filter);
        btn_copy = view.findViewById(R.id.btn_copy);
        btn_share = view.findViewById(R.id.btn_share);

        // Index 0 is the unfiltered entry; the list itself is loaded by the explicit
        // getInvitations call at the end of this method.
        spinner_filter.selectItemByIndex(0);
        // The link field is read-only, and copy and share send its current text exactly as
        // displayed.
        ed_invite_link.setEnabled(false);

        // The link is only read from Hawk here; nothing in this screen requests or stores it.
        if (Hawk.contains("invite_link")) ed_invite_link.setText(Hawk.get("invite_link").toString());

        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner's dropdown is closed first so its popup is not left showing once
                // this fragment is replaced.
                spinner_filter.dismiss();
                FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
            }
        });

        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInviteSheet();
            }
        });

        spinner_filter.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
                // Index 0 reloads everything; any other index n is sent as filter n - 1, so index
                // 1 asks for "0" and index 3 asks for "2".
                if (newIndex == 0) {
                    getInvitations();
                } else {
                    filterInvitations(String.valueOf(newIndex - 1));
                }
            }
        });

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copy and share read the field at click time rather than Hawk, so they act on
                // exactly what is on screen.
                setClipboard(getContext(), ed_invite_link.getText().toString());
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink(ed_invite_link.getText().toString());
            }
        });

        getInvitations();

        return view;
    }

    /**
     * Loads every invitation without a filter and replaces the list's adapter; it runs on first
     * display, on spinner index 0, and after an invite is sent.
     */
    private void getInvitations() {
        // The progress alert is dismissed first thing in each callback overridden below;
        // requireNonNull throws if the fragment has no context.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);

        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.invitations;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);

        // Requires a token already stored under "token"; its string form is sent with the post.
        params.add("token", Hawk.get("token").toString());

        MyLog.debug("invitations", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("invitations", response.toString());

                try {
                    // A reply lacking "msg" or "token" throws here and lands in the catch below,
                    // so the stored token stays as it was and the list is not touched.
                    String msg = response.getString("msg");

                    // Every reply that parses this far replaces the stored token, whatever its
                    // status.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")){
                        JSONArray j_data = response.getJSONArray("data");
                        ArrayList<Invitation> items = new ArrayList<>();

                        // Each data object becomes one Invitation, in order; for example, three
                        // objects give three rows, and an empty array gives an empty list.
                        for (int i = 0; i < j_data.length(); i++){
                            Invitation item = GsonTransformer.transform(j_data.getJSONObject(i).toString(), Invitation.class);
                            items.add(item);
                        }

                        // A new adapter and layout manager are installed on every load, so a
                        // reload replaces the previous rows rather than appending to them.
                        InvitationRecyclerAdapter adapter = new InvitationRecyclerAdapter(getContext(), items);
                        rv_invitations.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_invitations.setAdapter(adapter);

                    }else{
                        // On a false status the current list is left as it is and the server's msg
                        // is shown as an error alert.
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }


                } catch (JSONException e) {
                    SettingsUtils.showInternetError(getContext(), e);
                }
            }

            // Handles failures with a plain-text body, while the overload below handles JSON
            // bodies; both log, close the progress alert and show the internet error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);

                MyLog.debug("invitations", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject err) {
                super.onFailure(statusCode, headers, t, err);

                MyLog.debug("invitations", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }

    /**
     * Each call builds and shows a new sheet and overwrites inviteDialog and sheetView, so only
     * the latest sheet can be dismissed from the invite reply.
     */
    private void showInviteSheet() {
        inviteDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);

        // Inflated without a parent because the dialog, not this fragment's layout, hosts the
        // view.
        sheetView = getLayoutInflater().inflate(R.layout.send_invetation_sheet, null);
        inviteDialog.setContentView(sheetView);

        EditText ed_email = sheetView.findViewById(R.id.ed_email);
        Button btn_send = sheetView.findViewById(R.id.btn_send);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsUtils.setEditTextEmptyError(getActivity(), ed_email);

                // Only an address passing isValidEmail is sent; otherwise a fixed error alert is
                // shown and the sheet stays open for correction.
                if (isValidEmail(ed_email.getText())) sendEmailInvite(ed_email.getText().toString());
                else DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, "الايميل غير صحيح");
            }
        });

        inviteDialog.show();
    }

    public static final boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Posts the token and the typed address, under the key "uesr_email", to the send-invite
     * endpoint.
     */
    private void sendEmailInvite(String email) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);

        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.sendEmailInvite;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);

        params.add("token", Hawk.get("token").toString());
        params.add("uesr_email", email);

        MyLog.debug("sendEmailInvite", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("sendEmailInvite", response.toString());

                try {
                    String msg = response.getString("msg");

                    Hawk.put("token", response.get("token"));

                    // On success the server's msg is shown, the sheet held in inviteDialog is
                    // closed, and the list is reloaded without a filter through getInvitations.
                    if (response.getBoolean("status")){
                        DialogUtils.showSuccessDialog(getContext(), msg);
                        inviteDialog.dismiss();
                        getInvitations();
                    }else{
                        // On a false status the sheet stays open, so the address can be edited and
                        // sent again.
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }


                } catch (JSONException e) {
                    // A malformed reply is reported like a network failure, and the sheet stays
                    // open.
                    SettingsUtils.showInternetError(getContext(), e);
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
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject err) {
                super.onFailure(statusCode, headers, t, err);

                MyLog.debug("sendEmailInvite", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }

    /**
     * Makes the same request and rebuilds the list the same way as getInvitations, plus a "filter"
     * field that carries the state string computed by the spinner listener.
     */
    private void filterInvitations(String state) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);

        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.filterInvitations;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);

        params.add("token", Hawk.get("token").toString());
        params.add("filter", state);

        MyLog.debug("filterInvitations", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("filterInvitations", response.toString());

                try {
                    String msg = response.getString("msg");

                    Hawk.put("token", response.get("token"));

                    // An empty data array empties the list, because the adapter is replaced with
                    // one over no items.
                    if (response.getBoolean("status")){
                        JSONArray j_data = response.getJSONArray("data");
                        ArrayList<Invitation> items = new ArrayList<>();

                        for (int i = 0; i < j_data.length(); i++){
                            Invitation item = GsonTransformer.transform(j_data.getJSONObject(i).toString(), Invitation.class);
                            items.add(item);
                        }

                        InvitationRecyclerAdapter adapter = new InvitationRecyclerAdapter(getContext(), items);
                        rv_invitations.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_invitations.setAdapter(adapter);

                    }else{
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }


                } catch (JSONException e) {
                    SettingsUtils.showInternetError(getContext(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);

                MyLog.debug("filterInvitations", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject err) {
                super.onFailure(statusCode, headers, t, err);

                MyLog.debug("filterInvitations", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }

    /**
     * The copy is confirmed with a success alert even though setPrimaryClip gives no result to
     * check.
     */
    private void setClipboard(Context context, String text) {
        // Takes the system clipboard service from the given context; the new clip replaces
        // whatever the clipboard held.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Copied Text" is only the clip's label; the link itself is the clip's content.
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);

        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE, "Text copied successfully");
    }

    private void shareLink(String text){
        // ACTION_SEND with type text/plain lets any app that accepts shared text receive the link,
        // with the fixed string "share_subject" as the subject.
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent .setType("text/plain");
        txtIntent .putExtra(android.content.Intent.EXTRA_SUBJECT,"share_subject");
        txtIntent .putExtra(android.content.Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser shows the app picker, titled "Share using", on every
        // share.
        startActivity(Intent.createChooser(txtIntent,"Share using"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK is consumed: the dropdown is closed and HomeFragment
                // swapped in once per press, while other keys return false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    spinner_filter.dismiss();
                    FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
