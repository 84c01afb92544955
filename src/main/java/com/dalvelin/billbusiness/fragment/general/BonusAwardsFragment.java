/*
 * Lists the user's bonus awards. onCreateView sets up the back button and calls getBonus, which
 * posts the stored token while a progress dialog shows. It saves the reply's new token and, on
 * success, maps each element of data to a Bonus for BonusRecyclerAdapter. A refused request shows
 * the server's msg, and a network failure shows the internet error.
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
import com.dalvelin.billbusiness.adapters.BonusRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Bonus;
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
 * The bonus awards the user earned, such as for an invited person who joined.
 */
public class BonusAwardsFragment extends Fragment {
    /**
     * Kept as a field because the network callback fills it after onCreateView has returned.
     */
    private RecyclerView rv_bonus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonus_awards, container, false);
        rv_bonus = view.findViewById(R.id.rv_bonus);

        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always opens HomeFragment rather than popping the back stack, whichever
                // screen opened this one.
                FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
            }
        });

        getBonus();
        return view;
    }

    private void getBonus() {
        // requireNonNull throws if the fragment has no context, so getBonus must run while it is
        // attached.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // Requires a token already stored under "token"; without one the get gives null and
        // toString throws.
        params.add("token", Hawk.get("token").toString());

        client.post(APIConstants.bonus, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Dismissed before parsing, so the dialog closes even when a JSONException is
                // swallowed below.
                sweetAlertDialog.dismiss();
                MyLog.debug("bonus", response.toString());
                try {
                    // msg is read first, so a reply without it throws and skips the token update
                    // and the list.
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray j_data = response.getJSONArray("data");
                        ArrayList<Bonus> items = new ArrayList<>();
                        // An empty data array gives an empty list with no message. One element
                        // that is not an object makes getJSONObject throw, and the catch drops the
                        // whole list.
                        for (int i = 0; i < j_data.length(); i++) {
                            items.add(GsonTransformer.transform(j_data.getJSONObject(i).toString(), Bonus.class));
                        }
                        rv_bonus.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_bonus.setAdapter(new BonusRecyclerAdapter(getContext(), items));
                    } else {
                        // A false status shows the server's own msg as an error dialog.
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException ignored) {
                }
            }

            // Both failure overloads dismiss the dialog and show the internet error, whichever
            // form the error body took.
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
