/*
 * Dashboard screen with four buttons, each of which swaps a different accounts or money fragment
 * into the main content frame. A horizontal list is filled with the user's accounts through
 * AppRepeatedRequest, and a vertical list shows the latest account movements. getLastMovements
 * posts the stored token to the last-movements endpoint and saves the token returned in the reply
 * for later requests. On a true status it builds AccountMovement items and installs a new adapter
 * on rv_movements. That request is asynchronous, so the list is filled after onCreateView has
 * returned, and rv_movements is therefore kept in a field for the handler.
 */
package com.dalvelin.billbusiness.fragment.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.AccountMovementsRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.accounts.ManageAccountsFragment;
import com.dalvelin.billbusiness.fragment.money.InvoicesFragment;
import com.dalvelin.billbusiness.fragment.money.RequestMoneyFragment;
import com.dalvelin.billbusiness.fragment.money.SendMoneyFragment;
import com.dalvelin.billbusiness.models.Account;
import com.dalvelin.billbusiness.models.AccountMovement;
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

public class HomeFragment extends Fragment {
    private RecyclerView rv_movements;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView rv_accounts = view.findViewById(R.id.rv_accounts);
        rv_movements = view.findViewById(R.id.rv_transactions);

        // Each button replaces this fragment in content_main_frame with a newly built screen; no
        // arguments or state from here are passed on.
        view.findViewById(R.id.btn_manage_accounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragment(getContext(), new ManageAccountsFragment(), R.id.content_main_frame);
            }
        });

        view.findViewById(R.id.btn_charge_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragment(getContext(), new InvoicesFragment(), R.id.content_main_frame);
            }
        });

        view.findViewById(R.id.btn_send_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragment(getContext(), new SendMoneyFragment(), R.id.content_main_frame);
            }
        });

        view.findViewById(R.id.btn_send_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragment(getContext(), new RequestMoneyFragment(), R.id.content_main_frame);
            }
        });

        //Fill Accounts
        AppRepeatedRequest.getUserAccounts(getContext(),
                                        rv_accounts,
                                new LinearLayoutManager(getContext(),
                                RecyclerView.HORIZONTAL,
                                false),
                Account.HOME_ACCOUNT_TYPE);

        //Fill Transactions
        getLastMovements();

        // Hands the accounts endpoint and the key "userAccounts" to
        // AppRepeatedRequest.getAmwwalyData; what it does with them is decided there.
        AppRepeatedRequest.getAmwwalyData(getContext(), APIConstants.userAccounts, "userAccounts");

        // The view is returned while the movements request is still running, and its result is
        // applied later by the response handler.
        return view;
    }

    private void getLastMovements() {
        // The progress alert is built before the request and dismissed first thing in each
        // callback overridden below; requireNonNull throws if the fragment has no context.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);

        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        String url = APIConstants.lastMovements;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // setUpRequestHeader prepares the client and the shared params first, and the token is
        // then added to that same params object.
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);

        // Requires a token already stored under "token"; its string form is sent with the form
        // post.
        params.add("token", Hawk.get("token").toString());

        MyLog.debug("lastMovements", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("lastMovements", response.toString());

                try {
                    // Reading "msg" first means a response without it throws JSONException and the
                    // whole body is skipped, including the token update; the error is shown.
                    String msg = response.getString("msg");

                    // The stored token is replaced with the one in this reply even when status is
                    // false, so the next request from any screen that reads "token" sends this
                    // value.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")){
                        JSONArray j_data = response.getJSONArray("data");
                        ArrayList<AccountMovement> items = new ArrayList<>();

                        // Each element is re-serialized to a string and parsed into an
                        // AccountMovement, in order; an empty data array gives an empty list and
                        // so an empty list view.
                        for (int i = 0; i < j_data.length(); i++){
                            AccountMovement item = GsonTransformer.transform(j_data.getJSONObject(i).toString(), AccountMovement.class);
                            items.add(item);
                        }

                        AccountMovementsRecyclerAdapter movementsRecyclerAdapter = new AccountMovementsRecyclerAdapter(getContext(), items, 0);
                        // A new layout manager and adapter replace the old ones on each successful
                        // reply; nested scrolling is turned off so the list moves with its
                        // scrolling parent instead of scrolling on its own.
                        rv_movements.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_movements.setAdapter(movementsRecyclerAdapter);
                        rv_movements.setNestedScrollingEnabled(false);

                    }else{
                        // On a false status no list is built and the server's msg is shown as an
                        // error alert.
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }


                } catch (JSONException e) {
                    // A malformed reply is reported through the same internet-error alert as a
                    // network failure.
                    SettingsUtils.showInternetError(getContext(), e);
                }
            }

            // Handles failures with a plain-text body, while the overload below handles failures
            // with a JSON body; both log the throwable's text plus a fixed suffix, close the
            // progress alert and show the internet error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);

                MyLog.debug("lastMovements", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject err) {
                super.onFailure(statusCode, headers, t, err);

                MyLog.debug("lastMovements", t.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), t);
            }
        });
    }
}
