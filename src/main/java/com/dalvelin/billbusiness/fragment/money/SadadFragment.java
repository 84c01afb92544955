/*
 * Shows the service categories returned by the server and lets the user open their own service
 * list or return home. onCreateView inflates the layout, keeps the RecyclerView and at once posts
 * a request carrying the stored token. The response handler saves the token the server sends back,
 * turns the "data" array into ServiceCategory objects through Gson and installs a new adapter. A
 * false status shows the server's msg in an error dialog, and transport failures go to the shared
 * internet-error dialog. Both the on-screen back arrow and the hardware back key replace this
 * fragment with HomeFragment in content_main_frame.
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
import com.dalvelin.billbusiness.adapters.ServiceCategoryRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.models.ServiceCategory;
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

public class SadadFragment extends Fragment {

    /**
     * Assigned in onCreateView and filled only later from the network callback, which gives it a
     * new LinearLayoutManager and a new adapter on each successful response rather than updating
     * the old ones.
     */
    private RecyclerView rv_service_category;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sadad, container, false);
        rv_service_category = view.findViewById(R.id.rv_service_category);

        // The request starts before the click listeners are attached, but the response only
        // arrives after the view has been returned, so the list is blank until then and stays
        // blank if the call fails.
        getServicesCats();
        view.findViewById(R.id.tv_my_service_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new SadadMyServicesFragment(), R.id.content_main_frame);
            }
        });
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
            }
        });
        return view;
    }

    private void getServicesCats(){
        // Requires an attached fragment, because requireNonNull throws when getContext() is null.
        // This one progress dialog is dismissed by whichever of the three callbacks below runs.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.servicesCats;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        // The shared headers and params are prepared before the token is added. The token must
        // already be stored: Hawk.get yields null for a missing key, and toString would then throw
        // before any request is sent.
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        MyLog.debug("servicesCats", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("servicesCats", response.toString());
                try {
                    String myMessage = response.getString("msg");
                    // Every response carries a fresh token that the next request must send. It is
                    // saved before the status is checked, so a rejected request still rotates the
                    // token. If "msg" or "token" is absent, nothing is saved and the
                    // JSONException is shown.
                    Hawk.put("token", response.get("token"));
                    // A false status is a refusal from the server. Its msg is shown as an error
                    // and the RecyclerView keeps whatever it already showed.
                    if (response.getBoolean("status")) {
                        JSONArray services = response.getJSONArray("data");
                        ArrayList<ServiceCategory> arrayList = new ArrayList<>();
                        // Each element of "data" becomes one ServiceCategory in server order, so
                        // three objects give three rows. An empty array still installs an adapter,
                        // which simply has no rows.
                        for (int i = 0; i < services.length(); i++) {
                            ServiceCategory serviceCategory = GsonTransformer.transform(services.getJSONObject(i).toString(), ServiceCategory.class);
                            arrayList.add(serviceCategory);
                        }
                        ServiceCategoryRecyclerAdapter serviceCategoryRecyclerAdapter = new ServiceCategoryRecyclerAdapter(getContext(), arrayList);
                        rv_service_category.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_service_category.setAdapter(serviceCategoryRecyclerAdapter);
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
                // The two onFailure overloads cover a failure with a plain-text body and one with
                // a JSON body. Both dismiss the progress dialog and report the throwable in the
                // same way, so neither body is shown to the user.
                MyLog.debug("servicesCats", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("servicesCats", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable in touch mode and hold focus, because only the focused
        // view's OnKeyListener receives the hardware back key. If a child takes focus, this
        // listener stops firing.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back press arrives as ACTION_DOWN and then ACTION_UP. Only the release
                // replaces the fragment, so one press means one replacement. Returning true
                // consumes that release so it is not handled again elsewhere.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
