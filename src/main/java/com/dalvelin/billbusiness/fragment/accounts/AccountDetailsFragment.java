/*
 * Shows one account handed over in the arguments and lists its movements. onCreateView fills the
 * header fields from the Account object. getAccountMovements then posts the account id with the
 * stored token and shows a progress dialog while waiting. On success it fills rv_movements with
 * AccountMovement rows. The reply's token replaces the stored one; a refused request shows the
 * server's msg, and a network failure shows the internet error.
 */
package com.dalvelin.billbusiness.fragment.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.AccountMovementsRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Account;
import com.dalvelin.billbusiness.models.AccountMovement;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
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
 * One account, passed under "account": its name, balance, currency, status and its movements.
 */
public class AccountDetailsFragment extends Fragment {
    /**
     * Kept as a field because the network callback fills it after onCreateView has returned.
     */
    private RecyclerView rv_movements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_details, container, false);
        rv_movements = view.findViewById(R.id.rv_movements);

        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the parent manager's back stack instead of replacing content; if that
                // stack is empty, nothing changes.
                getParentFragmentManager().popBackStack();
            }
        });

        // requireArguments throws IllegalStateException when no arguments were set, and a missing
        // "account" entry gives null, so the next line fails. Callers must put a Serializable
        // Account under "account".
        Account account = (Account) requireArguments().getSerializable("account");
        ((TextView) view.findViewById(R.id.tv_account_name)).setText(account.getAccountName());
        ((TextView) view.findViewById(R.id.tv_current_balance)).setText(account.getBalance() + " " + account.getCurrencySymbol());
        ((TextView) view.findViewById(R.id.tv_account_currency)).setText(account.getCurrencySymbol());
        ((TextView) view.findViewById(R.id.tv_account_status)).setText(account.getStatus());

        // Called after the header is filled, so the account data is visible while the movements
        // load.
        getAccountMovements(account.getId());
        return view;
    }

    private void getAccountMovements(String account_id) {
        // requireNonNull throws if the fragment has no context, so this must run while it is
        // attached.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // Needs a token already stored in Hawk under "token"; without one the get gives null and
        // toString throws.
        params.add("token", Hawk.get("token").toString());
        params.add("account_id", account_id);

        client.post(APIConstants.accountMovements, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Dismissed first, so the dialog closes in every branch below, including the
                // swallowed JSONException.
                sweetAlertDialog.dismiss();
                MyLog.debug("accountMovements", response.toString());
                try {
                    // msg is read before the token and status, so a reply without "msg" throws and
                    // skips both the token update and the list.
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray j_data = response.getJSONArray("data");
                        ArrayList<AccountMovement> items = new ArrayList<>();
                        for (int i = 0; i < j_data.length(); i++) {
                            items.add(GsonTransformer.transform(j_data.getJSONObject(i).toString(), AccountMovement.class));
                        }
                        // The layout manager and adapter are set only on success, so a refused or
                        // failed request leaves the list empty.
                        rv_movements.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_movements.setAdapter(new AccountMovementsRecyclerAdapter(getContext(), items, 0));
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException ignored) {
                }
            }

            // Both failure overloads dismiss the dialog and then show the internet error,
            // whichever form the error body took.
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
