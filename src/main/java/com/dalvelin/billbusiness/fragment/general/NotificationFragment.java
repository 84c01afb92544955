/*
 * Shows the user's notifications in a list and lets the user search them. Building the view starts
 * the first load at once, and pressing search on the keyboard sends the typed text. Both paths
 * post to the server and handle the reply the same way: they store the rotated token, turn each
 * element of data into a Notification and put a new adapter on the single RecyclerView. The back
 * arrow and the hardware back key both put HomeFragment into the main content frame.
 */
package com.dalvelin.billbusiness.fragment.general;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.NotificationRecycleAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Notification;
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

public class NotificationFragment extends Fragment {


    /**
     * Assigned in onCreateView before any request starts, so the reply callbacks find it set; each
     * successful reply replaces its adapter.
     */
    private RecyclerView rv_notifications;

    public NotificationFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);


        rv_notifications = view.findViewById(R.id.rv_notifications);
        // Called only after rv_notifications is looked up, because the reply handler writes into
        // it; the list stays empty until the reply arrives.
        getNotifications();

        EditText et_search = view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action sends a request and is consumed; returning
                // false for any other action lets the EditText handle it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAPI(et_search.getText().toString());
                    return true;
                }
                return false;
            }
        });


        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(),
                        new HomeFragment(), R.id.content_main_frame);
            }
        });


        return view;
    }

    /**
     * Posts the stored token to the notification endpoint and shows a progress dialog until a
     * callback runs. On status true, each element of the data array is converted to a Notification
     * through Gson, in server order, and the resulting list replaces whatever was shown; an empty
     * array gives an empty list. On status false, the server's msg is shown in an error dialog.
     */
    private void getNotifications() {


        SweetAlertDialog loadingAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), loadingAlertDialog);
        String url = APIConstants.notification;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Shared headers and base parameters are applied first; the token is added after them.
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // Expects a token already saved in Hawk under "token"; each reply supplies the next one.
        params.add("token", Hawk.get("token").toString());

        MyLog.debug("notification", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The spinner is dismissed before parsing, so it closes even when parsing below
                // throws.
                loadingAlertDialog.dismiss();
                MyLog.debug("notification", response.toString());
                try {
                    String msg = response.getString("msg");
                    // The returned token is saved before status is checked, so it is kept for
                    // later requests even when the call reports failure; if the key is absent, get
                    // throws and the catch below reports it.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<Notification> notificationList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            notificationList.add(GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Notification.class));
                        }

                        NotificationRecycleAdapter adapter = new NotificationRecycleAdapter(getContext(), notificationList);
                        // A new LinearLayoutManager and adapter are set on every successful reply,
                        // so a later reply fully replaces the earlier list.
                        rv_notifications.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_notifications.setAdapter(adapter);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    // A reply missing msg, token, status or data is reported through the same
                    // dialog as a network error.
                    SettingsUtils.showInternetError(getContext(), e);
                }
            }

            // The library calls this overload when the error body is not JSON and the next one
            // when it is; both close the spinner and show the network error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("notification", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("notification", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });

    }


    /**
     * Same request-and-render flow as getNotifications, against the search endpoint, with the
     * fixed filter value and the raw typed text added; an empty field is sent as an empty string.
     */
    private void searchAPI(String search) {

        SweetAlertDialog loadingAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), loadingAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        String url = APIConstants.searchAPI;

        RequestParams params = new RequestParams();

        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("filter", "6");
        params.add("text", search);

        MyLog.debug("searchAPI", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                loadingAlertDialog.dismiss();
                MyLog.debug("searchAPI", response.toString());
                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<Notification> notificationList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            notificationList.add(GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Notification.class));
                        }

                        // Search results go into the same RecyclerView and replace whatever list
                        // was showing, including the initial notifications.
                        NotificationRecycleAdapter adapter = new NotificationRecycleAdapter(getContext(), notificationList);
                        rv_notifications.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_notifications.setAdapter(adapter);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    SettingsUtils.showInternetError(getContext(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("searchAPI", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("searchAPI", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key. Acting only on ACTION_UP means one press replaces the fragment
        // once, and other keys return false and pass through.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(),
                            new HomeFragment(), R.id.content_main_frame);
                    return true;
                }
                return false;
            }
        });
    }

}
