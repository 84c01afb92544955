/*
 * Lets the user add funds to one of their accounts. On the main form the user picks an account
 * from a popup and a payment method by tapping one of two images, then types an amount. Each edit
 * posts that amount to a lookup endpoint and shows the returned charge amount, and the charge
 * button posts a charge request whose reply URL opens in a web view dialog. A full-screen dialog
 * offers a second path with its own account picker, amount field, lookup endpoint and charge
 * endpoint. Both paths share account_id and the lookup client, and each request sends the token
 * stored in Hawk and stores the token its reply carries.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAccountFragment extends Fragment {
    /**
     * tv_actual_amount_dialog is reassigned every time the dialog opens, so dialog lookup replies
     * write to the label of the most recently opened dialog.
     */
    private TextView tv_actual_amount, tv_actual_amount_dialog;
    /**
     * Zero means no account is chosen; both charge buttons refuse to send while it is zero. The
     * main form and the dialog write the same field; opening and closing the dialog reset it, so a
     * choice made in one does not carry over to the other.
     */
    private int account_id = 0;
    /**
     * Sent as paymentmethod by chargeAccount. The visa image sets "bop" and the cash image sets
     * "cashu", so this default matches the visa choice until the cash image is tapped.
     */
    private String payment_method = "bop";
    /**
     * One client serves the amount lookups, so cancelAllRequests drops the older lookups; the
     * charge requests use clients of their own, which it cannot cancel.
     */
    private AsyncHttpClient asyncHttpClient;

    /**
     * Wires the back image, the dialog opener, the account popup, both payment images, the amount
     * watcher and the charge button. The lookup client is created here before the view is
     * returned, so it exists before any text change can reach afterTextChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_account, container, false);

        ImageView imv_cash = view.findViewById(R.id.imv_cash);
        ImageView imv_visa = view.findViewById(R.id.imv_visa);

        EditText et_amount = view.findViewById(R.id.et_amount);
        tv_actual_amount = view.findViewById(R.id.tv_actual_amount);
        TextView tv_account = view.findViewById(R.id.tv_account);

        // The back image and the hardware back key both go to HomeFragment, so this fragment never
        // returns to an earlier entry.
        view.findViewById(R.id.imv_back).setOnClickListener(v -> FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame));

        // The dialog is shown first, then the main form's account and result label are reset. The
        // main amount field keeps its text, so its result label stays at the base text until that
        // field changes again.
        view.findViewById(R.id.tv_open_palpay).setOnClickListener(v -> {
            showPalPayChargeWalletDialog();
            account_id = 0;
            tv_account.setText(getResources().getString(R.string.select_account2));
            tv_actual_amount.setText(getResources().getString(R.string.actual_amount_to_charge));
        });

        // One popup is built per view, and each menu item's id is taken as the account id. An id
        // of 0 would read as "no account chosen".
        PopupMenu account_popup = new PopupMenu(getActivity(), tv_account);
        SettingsUtils.setUpAccountPopupMenu(account_popup);
        asyncHttpClient = new AsyncHttpClient();

        tv_account.setOnClickListener(v -> {
            // The click listener is set again on every tap, and each time it replaces the previous
            // one, so only a single handler ever runs.
            account_popup.setOnMenuItemClickListener(item -> {
                tv_account.setText(item.getTitle().toString().trim());
                account_id = item.getItemId();
                return true;
            });

            account_popup.show();
        });

        // Tapping a payment image also swaps the two borders, so the highlighted image always
        // matches payment_method.
        imv_cash.setOnClickListener(v -> {
            payment_method = "cashu";
            setClickedBackground(imv_cash, imv_visa);
        });

        imv_visa.setOnClickListener(v -> {
            payment_method = "bop";
            setClickedBackground(imv_visa, imv_cash);
        });

        // Only afterTextChanged does any work; the other two callbacks exist because TextWatcher
        // requires them.
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change cancels pending lookups, so a late reply cannot overwrite the reset
                // label or show the amount of an older input. A "0" lookup is still sent on
                // clearing and may then refill the label.
                asyncHttpClient.cancelAllRequests(true);
                if (s.length() == 0) {
                    tv_actual_amount.setText(getResources().getString(R.string.actual_amount_to_charge));
                    getAmountValueFromUSD("0");
                } else {
                    // Every keystroke sends a conversion request. The text is passed as typed;
                    // the conversion server must tolerate input like "." or "1.".
                    getAmountValueFromUSD(s.toString());
                }
            }
        });

        // The checks run in order: an empty field stops with no toast, and setEditTextEmptyError,
        // called first, is the only call made for it. A missing account comes next, then an amount
        // below 1. Each failed check sends no request.
        view.findViewById(R.id.btn_charge_wallet).setOnClickListener(v -> {
            SettingsUtils.setEditTextEmptyError(getContext(), et_amount);

            if (!TextUtils.isEmpty(et_amount.getText().toString())) {
                if (account_id != 0) {
                    // Only amounts of at least 1 are sent; text such as "." counts as 0.
                    if (SettingsUtils.parseAmount(et_amount.getText().toString()) >= 1) {
                        chargeAccount(et_amount.getText().toString());
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.amount_less_one_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_choose_account), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Gives the first image the gold heavy border and the second the purple one, so callers pass
     * the tapped image first.
     */
    private void setClickedBackground(ImageView imageView, ImageView imageView2) {
        imageView.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_gold_heavy));
        imageView2.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_purple));
    }

    /**
     * Builds a full-screen dialog over a transparent window background. setContentView runs before
     * show and before any lookup, so findViewById finds the dialog's views. Each opening builds
     * new views, a new popup and new listeners.
     */
    private void showPalPayChargeWalletDialog() {
        final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_palpay_charge_wallet);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();

        TextView tv_account = popupView.findViewById(R.id.tv_account);
        EditText et_amount = popupView.findViewById(R.id.et_amount);
        tv_actual_amount_dialog = popupView.findViewById(R.id.tv_actual_amount);
        // A separate popup anchored to the dialog's account label, so a choice here updates that
        // label and not the one on the main form.
        PopupMenu account_popup = new PopupMenu(getActivity(), tv_account);
        SettingsUtils.setUpAccountPopupMenu(account_popup);

        tv_account.setOnClickListener(view -> {
            account_popup.setOnMenuItemClickListener(item -> {
                tv_account.setText(item.getTitle().toString().trim());
                account_id = item.getItemId();
                return true;
            });

            account_popup.show();
        });

        // Both close controls dismiss the dialog, and every dismissal, including the one after a
        // successful charge, runs the listener that clears account_id.
        popupView.findViewById(R.id.imv_close).setOnClickListener(v -> popupView.dismiss());
        popupView.findViewById(R.id.dismiss).setOnClickListener(v -> popupView.dismiss());
        // The main label still asks for an account, so the dialog's choice ends with it.
        popupView.setOnDismissListener(dialog -> account_id = 0);

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same cancel-and-reset rule as the main amount field. The cancel also drops
                // lookups started from the main form.
                asyncHttpClient.cancelAllRequests(true);
                if (s.length() == 0) {
                    tv_actual_amount_dialog.setText(getResources().getString(R.string.actual_amount_to_charge));
                    getAmountValueFromILS("0");
                } else {
                    getAmountValueFromILS(s.toString());
                }
            }
        });

        // The dialog's charge sends the amount field's raw text, which already passed the
        // at-least-1 check, to chargeByPalpay along with the dialog so the reply can close it.
        popupView.findViewById(R.id.btn_charge_wallet).setOnClickListener(v -> {
            SettingsUtils.setEditTextEmptyError(getContext(), et_amount);

            if (!TextUtils.isEmpty(et_amount.getText().toString())) {
                if (account_id != 0) {
                    // Same checks as the main form.
                    if (SettingsUtils.parseAmount(et_amount.getText().toString()) >= 1) {
                        chargeByPalpay(popupView, et_amount.getText().toString());
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.amount_less_one_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_choose_account), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts token, usd_amount and to_account, where to_account is account_id and is 0 when no
     * account is chosen yet. On a true status the label becomes the base text, a space, then
     * charge_amount. For example, a charge_amount of "10.35" shows the base text followed by "
     * 10.35". On a false status the reply's msg appears in an error alert and the label is left as
     * it was.
     */
    private void getAmountValueFromUSD(String amount) {
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, params);
        params.add("token", Hawk.get("token").toString());
        params.add("usd_amount", amount);
        params.add("to_account", String.valueOf(account_id));
        String url = APIConstants.getAmountValueFromUSD;

        MyLog.debug("getAmountValueFromUSD", params.toString());
        asyncHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("getAmountValueFromUSD", response.toString());

                try {
                    String msg = response.getString("msg");
                    // The token is stored before status is checked, so a reply with a false status
                    // still replaces the stored token for the next request.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        JSONObject data = response.getJSONObject("data");
                        tv_actual_amount.setText(getResources().getString(R.string.actual_amount_to_charge) + " " + data.getString("charge_amount"));
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {

                }

            }

            // Runs when the failure body is not JSON; the overload below runs when it is. Both log
            // the error and show the same internet error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("getAmountValueFromUSD", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("getAmountValueFromUSD", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Works like getAmountValueFromUSD, but sends the typed text as ILS_amount and writes the
     * result to the dialog's label instead of the main one.
     */
    private void getAmountValueFromILS(String amount) {
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, params);
        params.add("token", Hawk.get("token").toString());
        params.add("ILS_amount", amount);
        params.add("to_account", String.valueOf(account_id));
        String url = APIConstants.getAmountValueFromILS;

        MyLog.debug("getAmountValueFromILS", params.toString());
        asyncHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("getAmountValueFromILS", response.toString());

                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));

                    // The label is written only on a true status; a false status leaves the
                    // previous figure and shows msg in an error alert.
                    if (response.getBoolean("status")) {
                        JSONObject data = response.getJSONObject("data");
                        tv_actual_amount_dialog.setText(getResources().getString(R.string.actual_amount_to_charge) + " " + data.getString("charge_amount"));
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("getAmountValueFromILS", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("getAmountValueFromILS", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Uses a client of its own, so cancelAllRequests on the lookup client, called on every
     * keystroke, cannot stop a charge already sent. Sends the amount as usd_amount, the account as
     * user_account_id and the chosen payment method.
     */
    private void chargeAccount(String amount) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("usd_amount", amount);
        params.add("user_account_id", String.valueOf(account_id));
        params.add("paymentmethod", payment_method);
        String url = APIConstants.chargeAccount;

        MyLog.debug("chargeAccount", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("chargeAccount", response.toString());

                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));

                    // On success the reply's data.url opens in a web view dialog; this method
                    // neither leaves nor resets the form.
                    if (response.getBoolean("status")) {
                        JSONObject data = response.getJSONObject("data");
                        String url = data.getString("url");
                        DialogUtils.showWebViewDialog(getContext(), url);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("chargeAccount", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("chargeAccount", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Posts the amount as amount and the account as user_account_id, using its own client for the
     * same reason as chargeAccount.
     */
    private void chargeByPalpay(Dialog dialog, String amount) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("amount", amount);
        params.add("user_account_id", String.valueOf(account_id));
        String url = APIConstants.chargeByPalpay;

        MyLog.debug("chargeByPalpay", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("chargeByPalpay", response.toString());

                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        // Dismissing first runs the dismiss listener and clears account_id.
                        // Replacing this fragment with a new ChargeAccountFragment then rebuilds
                        // the main form from its defaults, with payment method "bop" and empty
                        // fields.
                        dialog.dismiss();
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        FragmentUtils.replaceFragment(getContext(), new ChargeAccountFragment(), R.id.content_main_frame);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("chargeByPalpay", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("chargeByPalpay", throwable.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Makes the root view focusable and gives it focus so it receives key events. Without focus
     * the back-key listener below would not fire.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP is handled, so one press navigates once and not on both down and up.
            // Returning true consumes the key so the activity's own back handling does not also
            // run.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);
                return true;
            }

            return false;
        });
    }
}
