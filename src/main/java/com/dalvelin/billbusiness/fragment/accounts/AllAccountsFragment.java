/*
 * Lists the user's accounts and lets each row switch its account between active and inactive. The
 * list comes from AppRepeatedRequest.getUserAccounts with this fragment as the listener. A row's
 * button calls onItemClick, which posts the flipped status. On success it shows the server's msg,
 * reloads the list and refreshes the raw copy cached under "userAccounts". On refusal or network
 * failure it shows an error, and the list stays as it was.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.AccountRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Account;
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

/**
 * Every account with its number, balance, currency and status; an account with a zero balance can
 * be disabled or enabled.
 */
public class AllAccountsFragment extends Fragment implements AccountRecyclerAdapter.OnItemClickListener {
    /**
     * Kept so that loadAccounts can refill the same view after a status change.
     */
    private RecyclerView rv_accounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_accounts, container, false);
        rv_accounts = view.findViewById(R.id.rv_accounts);

        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back replaces the frame with ManageAccountsFragment rather than popping the back
                // stack.
                FragmentUtils.replaceFragment(getContext(), new ManageAccountsFragment(), R.id.content_main_frame);
            }
        });

        loadAccounts();
        return view;
    }

    private void loadAccounts() {
        // Passing this as the listener connects the row buttons to onItemClick. Each call builds a
        // new adapter, so a reload shows the fresh data.
        AppRepeatedRequest.getUserAccounts(getContext(), rv_accounts, new LinearLayoutManager(getContext()), Account.All_ACCOUNT_TYPE, this);
    }

    /**
     * The enable/disable button: an active account ("1") is disabled, any other is enabled.
     */
    @Override
    public void onItemClick(Account account) {
        // requireNonNull throws if the fragment is detached when the button is pressed.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // Requires a token already stored under "token".
        params.add("token", Hawk.get("token").toString());
        params.add("account_id", account.getId());
        // Example: statusID "1" sends "0", while "0" or any other value sends "1". getStatusID()
        // must not return null, or equals throws.
        params.add("status", account.getStatusID().equals("1") ? "0" : "1");

        client.post(APIConstants.changeAccountStatus, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("changeAccountStatus", response.toString());
                try {
                    String msg = response.getString("msg");
                    // Saved before the status test, so even a refused change rotates the stored
                    // token.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        // Two follow-up requests start here: the list is fetched again to show the
                        // new status, and getAmwwalyData refreshes the raw accounts JSON under
                        // "userAccounts". Both run asynchronously, so the order in which they
                        // finish is not fixed.
                        loadAccounts();
                        AppRepeatedRequest.getAmwwalyData(getContext(), APIConstants.userAccounts, "userAccounts");
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException ignored) {
                }
            }

            // Both failure overloads dismiss the dialog first and show the internet error; the
            // list is not reloaded.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject err) {
                super.onFailure(statusCode, headers, t, err);
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }
}
