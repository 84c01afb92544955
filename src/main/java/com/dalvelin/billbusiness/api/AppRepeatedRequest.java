/*
 * Performs requests that several screens share, each on a new AsyncHttpClient with the language
 * header and a token. getUserAccounts parses the answer into Account objects, caches them in Hawk
 * under "accounts" and fills the caller's RecyclerView. getAmwwalyData only caches the raw data
 * text under a key the caller picks. Both save the token from every reply under "token" before
 * checking status. Results arrive asynchronously, so callers get nothing back and must read the
 * view or the Hawk key later.
 */
package com.dalvelin.billbusiness.api;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.adapters.AccountRecyclerAdapter;
import com.dalvelin.billbusiness.models.Account;
import com.dalvelin.billbusiness.tools.CurrentUserData;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.dalvelin.billbusiness.tools.utils.LocaleUtils;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests that several screens share: the common headers, the user's accounts and the cached
 * lookups.
 */
public class AppRepeatedRequest {

    /**
     * The server answers in the language of the Accept-Language header, so it follows the app's
     * saved language.
     */
    public static void setUpRequestHeader(Context context, AsyncHttpClient client, RequestParams params) {
        client.addHeader("Accept-Language", LocaleUtils.getLanguage(context));
    }

    public static void getUserAccounts(Context context, RecyclerView recyclerView,
                                       RecyclerView.LayoutManager layoutManager, int type) {
        // Passes a null listener, for screens whose rows need no enable/disable handling.
        getUserAccounts(context, recyclerView, layoutManager, type, null);
    }

    /**
     * Shows the accounts in an AccountRecyclerAdapter of the given type and keeps them under
     * "accounts"; the listener serves the enable/disable button of type 3 rows.
     */
    public static void getUserAccounts(Context context, RecyclerView recyclerView,
                                       RecyclerView.LayoutManager layoutManager, int type,
                                       AccountRecyclerAdapter.OnItemClickListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        setUpRequestHeader(context, client, params);
        // The token here comes from CurrentUserData, while the fragments read Hawk "token"
        // directly.
        params.add("token", CurrentUserData.getUserAccessToken());

        client.post(APIConstants.userAccounts, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("getUserAccounts", response.toString());
                try {
                    // Saved before the status test, so even a refused request rotates the token. A
                    // reply without "token" throws JSONException, which the empty catch swallows,
                    // and then nothing is cached or shown.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray j_data = response.getJSONArray("data");
                        ArrayList<Account> items = new ArrayList<>();
                        // Each element is turned back into text and mapped onto Account by Gson.
                        // One element that is not an object makes getJSONObject throw, and the
                        // whole list is dropped.
                        for (int i = 0; i < j_data.length(); i++) {
                            items.add(GsonTransformer.transform(j_data.getJSONObject(i).toString(), Account.class));
                        }
                        // Overwrites the earlier cached list, so "accounts" mirrors the latest
                        // successful reply.
                        Hawk.put("accounts", items);
                        // The view is touched only on success. When status is false, the
                        // RecyclerView keeps what it showed and no message appears.
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(new AccountRecyclerAdapter(context, items, type, listener));
                    }
                } catch (JSONException ignored) {
                }
            }

            // This overload handles an error body that is plain text and the next one handles a
            // JSON object body; both report through showInternetError.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                SettingsUtils.showInternetError(context, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject err) {
                super.onFailure(statusCode, headers, t, err);
                SettingsUtils.showInternetError(context, t);
            }
        });
    }

    /**
     * Posts url and keeps the answer's data as JSON text under key, for screens that read it back
     * later.
     */
    public static void getAmwwalyData(Context context, String url, String key) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        setUpRequestHeader(context, client, params);
        params.add("token", CurrentUserData.getUserAccessToken());

        // No failure handler is overridden, so a failed fetch shows nothing and the value already
        // stored under key stays.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug(key, response.toString());
                try {
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        // data is stored as its JSON text whether it is an array or an object; for
                        // example, an empty array is saved as "[]". Readers must parse it again.
                        Hawk.put(key, response.get("data").toString());
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }
}
