/*
 * Shows the services the user has already added, fetched from the servicesMyList endpoint with the
 * stored token. onCreateView keeps the RecyclerView, starts the request at once and wires the back
 * arrow. The success handler stores the rotated token, maps each "data" element to MyService
 * through Gson and installs a MyServiceRecyclerAdapter. A false status shows msg, and failures
 * show the internet-error dialog. Unlike the category screen, both back routes lead one level up
 * to SadadFragment rather than home.
 */
package com.dalvelin.billbusiness.fragment.money;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.MyServiceRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.MyService;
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

public class SadadMyServicesFragment extends Fragment {

    /**
     * Filled only by the asynchronous success callback, which installs a new layout manager and
     * adapter each time the list loads.
     */
    private RecyclerView rv_my_services;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sadad_my_services, container, false);
        rv_my_services = view.findViewById(R.id.rv_my_services);
        // Called during view creation, so every time this fragment is shown through
        // replaceFragment the list is fetched again from the server rather than kept from an
        // earlier visit.
        getMyServicesList();
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new SadadFragment(), R.id.content_main_frame);
            }
        });
        return view;
    }

    private void getMyServicesList(){
        // requireNonNull throws if the fragment has no context yet. The progress dialog is
        // captured by the handler so each of its callbacks can close it.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.servicesMyList;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // Reads the token left by the previous request. With no stored token, Hawk.get returns
        // null and toString throws, so this screen assumes an earlier successful exchange.
        params.add("token", Hawk.get("token").toString());
        MyLog.debug("servicesMyList", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("servicesMyList", response.toString());
                try {
                    String myMessage = response.getString("msg");
                    // The token is rotated from every response, even when status is false. A
                    // missing "msg" or "token" throws JSONException, so the list stays empty and
                    // the error is shown.
                    Hawk.put("token", response.get("token"));
                    // Only a true status replaces the list contents. With false, the server's msg
                    // appears in an error dialog and any rows already shown stay.
                    if (response.getBoolean("status")) {
                        JSONArray services = response.getJSONArray("data");
                        ArrayList<MyService> myServices = new ArrayList<>();
                        // One MyService per JSON object, kept in server order. For example, a data
                        // array of two entries gives an adapter with two rows, and an empty array
                        // gives an empty but installed adapter.
                        for (int i = 0; i < services.length(); i++) {
                            MyService myService = GsonTransformer.transform(services.getJSONObject(i).toString(), MyService.class);
                            myServices.add(myService);
                        }
                        MyServiceRecyclerAdapter myServiceRecyclerAdapter = new MyServiceRecyclerAdapter(getContext(), myServices);
                        rv_my_services.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_my_services.setAdapter(myServiceRecyclerAdapter);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, myMessage);
                    }
                } catch (JSONException e) {
                    SettingsUtils.showInternetError(getContext(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The plain-text and JSON failure overloads behave identically: log, close the
                // progress dialog, then report the throwable through the shared internet-error
                // dialog.
                MyLog.debug("servicesMyList", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("servicesMyList", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus is taken on the root view so its key listener sees the hardware back key. A child
        // that grabs focus would receive the key instead.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP alone keeps a single press from triggering two replacements.
                // Returning true consumes the release so the host's default back handling does not
                // also run for it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(), new SadadFragment(), R.id.content_main_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
