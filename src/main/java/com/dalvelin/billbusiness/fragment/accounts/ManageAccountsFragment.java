/*
 * Shows the user's accounts in a two-column grid and offers three operations on them: adding an
 * account, transferring an amount between two accounts, and withdrawing from one. Each operation
 * is collected in a dialog or bottom sheet and sent as a POST request. Every request carries the
 * "token" stored in Hawk, and each JSON reply's "token" is written back to Hawk before its
 * "status" is read. On a true status the grid is reloaded and the account data is fetched again
 * through AppRepeatedRequest. Selections pass from the popup listeners to the request methods
 * through the int fields, and the withdrawal sheet uses accountList and stringList, which are
 * filled from the cached "accounts" entry when the view is created.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.general.AboutFragment;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.models.Account;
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
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageAccountsFragment extends Fragment {

    private RecyclerView rv_accounts;
    /**
     * Fields so that the popup listeners can store the choice and the request methods can read it
     * later. Each dialog resets its own when it opens, so it starts with nothing chosen.
     */
    private int CURRENCY_ID = 0, FROM_ACCOUNT = 0, TO_ACCOUNT = 0;
    /**
     * Kept as a field because the withdrawal reply handler dismisses it. Each call to
     * showWithdrawSheet replaces it, so a reply dismisses whichever sheet was built last.
     */
    private BottomSheetDialog withdrawDialog;
    /**
     * Assigned only in showWithdrawSheet, together with withdrawDialog.
     */
    private View sheetView;

    /**
     * Account names in the same order as accountList, so a spinner index picks the matching
     * Account. This is the list handed to the withdrawal spinner.
     */
    List<String> stringList;
    /**
     * Assigned only during view creation, from the Hawk "accounts" entry. The withdrawal sheet
     * therefore keeps the names and balances read then until the view is created again, even after
     * a successful request refetches account data.
     */
    private List<Account> accountList;

    //------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_manage_accounts, container, false);

        rv_accounts = view.findViewById(R.id.rv_accounts);
        // The back icon and the hardware back key both swap in a new HomeFragment with
        // replaceFragment, while the terms link below uses replaceFragmentWithBackStack.
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
            }
        });
        view.findViewById(R.id.imv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon opens AllAccountsFragment in the same container.
                FragmentUtils.replaceFragment(getContext(), new AllAccountsFragment(), R.id.content_main_frame);
            }
        });
        view.findViewById(R.id.btn_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAccountDialog();
            }
        });
        view.findViewById(R.id.btn_convert_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferBetweenAccountDialog();
            }
        });
        view.findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWithdrawSheet();
            }
        });

        // The grid is filled from the server by this call, filtered by Account.ACCOUNT_TYPE. The
        // spinner data built below comes from the Hawk cache instead, not from this request.
        AppRepeatedRequest.getUserAccounts(getContext(), rv_accounts,
                new GridLayoutManager(getContext(), 2), Account.ACCOUNT_TYPE);
        // Both lists start empty so that, without a cached "accounts" entry, the withdrawal
        // spinner gets an empty list rather than null.
        accountList = new ArrayList<>();
        stringList = new ArrayList<>();
        if (Hawk.contains("accounts")) {
            accountList = Hawk.get("accounts");
            // The size check keeps get(0) from throwing when the cached list is empty.
            if (!accountList.isEmpty())
                Log.e("onCreateView: ", accountList.size() + accountList.get(0).getAccountName());
        }
        // Names are added at the same indices as their accounts. For example, cached accounts [A,
        // B] give names at 0 and 1, and selecting index 1 in the spinner maps back to
        // accountList.get(1), which is B.
        for (int i = 0; i < accountList.size(); i++)
            stringList.add(i, accountList.get(i).getAccountName());

        return view;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void showAddAccountDialog() {
        // requireNonNull makes the dialog fail at once if the fragment has no context, instead of
        // failing later inside Dialog.
        Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_add_account);
        // A transparent window background lets the layout's own shape show. MATCH_PARENT on both
        // sides makes the dialog fill the screen.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();

        EditText et_account_name = popupView.findViewById(R.id.et_account_name);
        TextView tv_account_currency = popupView.findViewById(R.id.tv_account_currency);
        Button button = popupView.findViewById(R.id.btn_save);

        // The popup is anchored to the currency text, and its items are filled by SettingsUtils.
        PopupMenu currency_popup = new PopupMenu(getActivity(), tv_account_currency);
        SettingsUtils.setUpCurrencyPopupMenu(currency_popup);
        // Resetting here keeps an earlier dialog's choice from being reused. If no currency is
        // picked, currency_id is sent as 0.
        CURRENCY_ID = 0;

        tv_account_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is set again on every tap, each time replacing the previous one
                // with identical behavior.
                currency_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        tv_account_currency.setText(item.getTitle().toString().trim());
                        // The menu item id is stored as the currency id and is read later when the
                        // request is built.
                        CURRENCY_ID = item.getItemId();

                        return true;
                    }
                });
                currency_popup.show();
            }
        });

        // The close icon and the "dismiss" view both just close the dialog without sending
        // anything.
        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });
        popupView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.setEditTextEmptyError(getContext(), et_account_name);
                // The empty-error hint is set first, and the request goes out only when the field
                // has text besides spaces; the name is trimmed before sending.
                if (!TextUtils.isEmpty(et_account_name.getText().toString().trim())) {
                    addUserAccount(popupView, et_account_name.getText().toString().trim());
                }
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void addUserAccount(final Dialog popupView, String accountName) {
        // The progress dialog stays up until a reply or a failure arrives, and every callback
        // below dismisses it.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        final String URL = APIConstants.addUserAccount;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // The token is read from Hawk at send time, so a token saved by an earlier reply is the
        // one sent.
        params.add("token", Hawk.get("token").toString());
        params.add("account_name", accountName);
        // CURRENCY_ID is read when the request is built, which is after the save button was
        // pressed.
        params.add("currency_id", String.valueOf(CURRENCY_ID));

        MyLog.debug("addUserAccount", URL);
        MyLog.debug("addUserAccount", params.toString());

        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("addUserAccount", response.toString());
                sweetAlertDialog.dismiss();

                try {
                    String msg = response.getString("msg");
                    // The token is stored before status is checked, so it is updated for both
                    // outcomes. If "token" or "status" is missing, the JSONException goes to the
                    // empty catch. In that case no result dialog is shown, though the progress
                    // dialog is already gone.
                    Hawk.put("token", response.get("token"));

                    // On success the add dialog closes, the grid is reloaded and account data is
                    // refetched under "userAccounts". On failure the dialog stays open so the name
                    // can be edited.
                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        popupView.dismiss();

                        AppRepeatedRequest.getUserAccounts(getContext(), rv_accounts,
                                new GridLayoutManager(getContext(), 2), Account.ACCOUNT_TYPE);
                        AppRepeatedRequest.getAmwwalyData(getContext(), APIConstants.userAccounts,
                                "userAccounts");
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (Exception ignore) {
                }
            }

            // This overload handles a failure whose body is not JSON. The one below handles a JSON
            // error body. Both close the progress dialog and show the same internet error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                super.onFailure(statusCode, headers, responseString, t);
                MyLog.debug("addUserAccount", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                MyLog.debug("addUserAccount", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void showTransferBetweenAccountDialog() {
        Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_convert_between_account);
        // Same window setup as the add dialog: transparent background and full-screen size.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();

        EditText et_amount = popupView.findViewById(R.id.et_amount);
        TextView tv_from_account = popupView.findViewById(R.id.tv_from_account);
        TextView tv_to_account = popupView.findViewById(R.id.tv_to_account);
        Button button = popupView.findViewById(R.id.btn_transfer);

        PopupMenu from_account_popup = new PopupMenu(getActivity(), tv_from_account);
        PopupMenu to_account_popup = new PopupMenu(getActivity(), tv_to_account);
        // Both menus are filled the same way by SettingsUtils, so each offers the same account
        // list.
        SettingsUtils.setUpAccountPopupMenu(from_account_popup);
        SettingsUtils.setUpAccountPopupMenu(to_account_popup);
        // A value of 0 means no account was picked; the transfer button checks for this before
        // sending.
        FROM_ACCOUNT = 0;
        TO_ACCOUNT = 0;

        tv_from_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_account_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        tv_from_account.setText(item.getTitle().toString().trim());
                        // Item ids from setUpAccountPopupMenu are sent as account ids;
                        // FROM_ACCOUNT and TO_ACCOUNT start at 0 in each dialog.
                        FROM_ACCOUNT = item.getItemId();
                        return true;
                    }
                });
                from_account_popup.show();
            }
        });
        tv_to_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the other popups, the listener is reinstalled on every tap and records
                // the chosen item id as TO_ACCOUNT.
                to_account_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        tv_to_account.setText(item.getTitle().toString().trim());
                        TO_ACCOUNT = item.getItemId();
                        return true;
                    }
                });
                to_account_popup.show();
            }
        });
        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });
        popupView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.setEditTextEmptyError(getContext(), et_amount);
                // Unlike the account name, the amount text is not trimmed. The same raw text is
                // checked here and sent later.
                if (!TextUtils.isEmpty(et_amount.getText().toString())) {
                    // Transfers below 1, or without both accounts, are refused on the client before
                    // any request is made; for example, 0.5 or "." shows the toast and 1 is sent.
                    if (FROM_ACCOUNT == 0 || TO_ACCOUNT == 0) {
                        Toast.makeText(getContext(), getResources().getString(R.string.please_choose_account), Toast.LENGTH_SHORT).show();
                    } else if (SettingsUtils.parseAmount(et_amount.getText().toString()) >= 1) {
                        // The raw text is sent, not the parsed number; for example, "1.50" is
                        // posted as "1.50".
                        transferBetweenAccount(popupView, et_amount.getText().toString());
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.amount_less_one_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void transferBetweenAccount(final Dialog popupView, String amount) {
        // As in addUserAccount, the progress dialog covers the request and is dismissed in every
        // callback.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        final String URL = APIConstants.transfer;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        // The ids are read from the fields at send time, after the button's checks have confirmed
        // neither is 0.
        params.add("from_account", String.valueOf(FROM_ACCOUNT));
        params.add("to_account", String.valueOf(TO_ACCOUNT));
        params.add("amount", amount);

        MyLog.debug("transferBetweenAccount", URL);
        MyLog.debug("transferBetweenAccount", params.toString());

        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("transferBetweenAccount", response.toString());
                sweetAlertDialog.dismiss();

                try {
                    String msg = response.getString("msg");
                    // The token is saved before status is read, exactly as in addUserAccount, with
                    // the same silent catch when a key is missing.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        // Only a true status closes the transfer dialog. A false status leaves it
                        // open with the server message shown on top.
                        popupView.dismiss();

                        AppRepeatedRequest.getUserAccounts(getContext(), rv_accounts,
                                new GridLayoutManager(getContext(), 2), Account.ACCOUNT_TYPE);
                        AppRepeatedRequest.getAmwwalyData(getContext(), APIConstants.userAccounts,
                                "userAccounts");
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                super.onFailure(statusCode, headers, responseString, t);
                MyLog.debug("transferBetweenAccount", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                MyLog.debug("transferBetweenAccount", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void moneyWithdrawal(String fromAccount, String amount) {
        // Unlike the other two requests, this one shows no progress dialog. The only feedback is
        // the result dialog or the internet error.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("amount", amount);
        // fromAccount is the selected Account's id string, passed through unchanged.
        params.add("from_account", fromAccount);

        final String URL = APIConstants.moneyWithdrawal;
        MyLog.debug("moneyWithdrawal", params.toString());
        client.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("moneyWithdrawal", response.toString());

                try {
                    String msg = response.getString("msg");
                    // The token is stored first, so it is refreshed whatever the status says.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        // withdrawDialog is read when the reply arrives, so it closes the sheet
                        // that is current at that moment.
                        withdrawDialog.dismiss();
                        AppRepeatedRequest.getUserAccounts(getContext(), rv_accounts,
                                new GridLayoutManager(getContext(), 2), Account.ACCOUNT_TYPE);
                        AppRepeatedRequest.getAmwwalyData(getContext(), APIConstants.userAccounts,
                                "userAccounts");
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                        // Here a false status also closes the sheet, whereas the add and transfer
                        // dialogs stay open on a false status.
                        withdrawDialog.dismiss();
                    }
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                super.onFailure(statusCode, headers, responseString, t);
                MyLog.debug("moneyWithdrawal", t.toString() + "reeee");
                // Both failure overloads only log and show the internet error. The sheet stays
                // open so the user can retry.
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                MyLog.debug("moneyWithdrawal", t.toString() + "reeee");
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void showWithdrawSheet() {
        // A one-element array lets the spinner listener assign the selection while the button
        // listener reads it. It starts null, meaning no account is chosen.
        final Account[] account = new Account[1];
        // A new sheet is built on every call and stored in the field so the withdrawal reply can
        // dismiss it.
        withdrawDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        // The sheet is inflated with no parent because the BottomSheetDialog supplies the
        // container.
        sheetView = getLayoutInflater().inflate(R.layout.withdrawal_balance_nottom_sheet, null);
        withdrawDialog.setContentView(sheetView);

        final PowerSpinnerView accountsSpinner = sheetView.findViewById(R.id.accounts_spinner);
        final EditText ed_amount = sheetView.findViewById(R.id.ed_amount);
        final CheckBox approve_check = sheetView.findViewById(R.id.approve_check);
        final TextView termsView = sheetView.findViewById(R.id.tv_terms);
        final Button button = sheetView.findViewById(R.id.btn_withdraw);

        // The spinner shows stringList, whose indices match accountList, so newIndex below can
        // index accountList directly.
        accountsSpinner.setItems(stringList);
        // The terms link closes the sheet and opens AboutFragment with "from" set to
        // "privacy_policy", keeping this screen on the back stack.
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment fragment = new AboutFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "privacy_policy");
                fragment.setArguments(bundle);
                withdrawDialog.dismiss();
                FragmentUtils.replaceFragmentWithBackStack(getContext(), fragment,
                        R.id.content_main_frame);
            }
        });
        accountsSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
                // The Account object itself is stored, so its id and balance are those read from
                // the cache at view creation.
                account[0] = accountList.get(newIndex);
                Log.e("onItemSelected: ", account[0].getAccountName());
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-field error is applied first. Nothing else happens while the field is
                // empty.
                SettingsUtils.setEditTextEmptyError(getActivity(), ed_amount);
                if (!TextUtils.isEmpty(ed_amount.getText().toString())) {
                    // The terms checkbox must be ticked before any amount checks run; otherwise
                    // only the hard-coded warning below is shown.
                    if (approve_check.isChecked()) {
                        // The amount is parsed once and then used for both the minimum and the
                        // balance comparison.
                        double d = SettingsUtils.parseAmount(ed_amount.getText().toString());
                        // The withdrawal amount must be at least 100 ("." counts as 0), an account
                        // must be selected, and the amount no more than its balance; only then is
                        // the request sent. The balance is a string and is parsed here on every
                        // click, so the check uses the value held when the sheet was built, not a
                        // fresh server value.
                        if (d < 100) {
                            DialogUtils.ShowSweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE,
                                    "القيمة المدخلة أقل من 100");
                        } else if (account[0] == null) {
                            DialogUtils.ShowSweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE,
                                    getResources().getString(R.string.please_choose_account));
                        } else if (d > Double.parseDouble(account[0].getBalance())) {
                            DialogUtils.ShowSweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE,
                                    account[0].getBalance()+ " القيمة المدخلة أكبر من ");
                        } else {
                            // The entered text is sent as typed, along with the selected account's
                            // id.
                            moneyWithdrawal(account[0].getId(),ed_amount.getText().toString());
                        }
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE,
                                "يجب الموافقة على الشروط");
                    }
                }
            }
        });
        // The sheet is shown only after every listener is attached.
        withdrawDialog.show();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press replaces the screen once. Returning true
                // consumes the key so the activity's default back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

}
