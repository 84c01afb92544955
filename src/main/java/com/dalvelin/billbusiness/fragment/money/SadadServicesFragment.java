/*
 * Lists the services of one category and lets the user add one to their own services through a
 * full-screen dialog. The category arrives as a Serializable ServiceCategory under the argument
 * key "sadad"; its id is kept in category_id, sent as cat_id and handed to the adapter. Tapping a
 * row opens the dialog, which checks that both text fields are filled before posting to
 * addUserService. A successful add closes the dialog and reloads the list with the same
 * category_id. As the response handlers run, the token the server returns replaces the stored one.
 */
package com.dalvelin.billbusiness.fragment.money;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.ServiceRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Service;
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

public class SadadServicesFragment extends Fragment {

    /**
     * Written only from the list request's success callback. It gets a new adapter after the first
     * load and again after each successful add.
     */
    private RecyclerView rv_services;
    /**
     * Stays "0" when no category argument is present. In that case no list request is made, so the
     * value is never sent as cat_id from onCreateView.
     */
    private String category_id = "0";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sadad_services, container, false);
        rv_services = view.findViewById(R.id.rv_services);
        // Both a missing Bundle and a Bundle without a ServiceCategory under "sadad" skip the
        // fetch, which leaves the screen empty with only the back arrow working.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ServiceCategory serviceCategory = (ServiceCategory) bundle.getSerializable("sadad");
            if (serviceCategory != null) {
                category_id = serviceCategory.getId();
                getServicesList();
            }
        }
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new SadadFragment(), R.id.content_main_frame);
            }
        });
        return view;
    }

    private void getServicesList(){
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.servicesList;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        // The category filter goes in the same form body as the token, with category_id as the
        // value fetched when the view was created.
        params.add("cat_id", category_id);
        MyLog.debug("servicesList", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();

                MyLog.debug("servicesList", response.toString());
                // If "msg", "token" or "status" is missing, the JSONException is dropped without
                // any dialog, so the progress dialog closes and the list stays as it was.
                try {
                    String myMessage = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray services = response.getJSONArray("data");
                        ArrayList<Service> arrayList = new ArrayList<>();
                        // Each "data" object becomes a Service in server order. An empty array
                        // installs an adapter with no rows.
                        for (int i = 0; i < services.length(); i++) {
                            Service service = GsonTransformer.transform(services.getJSONObject(i).toString(), Service.class);
                            arrayList.add(service);
                        }
                        // The adapter also receives category_id, and its click callback routes a
                        // tapped Service into the add dialog. That ties each dialog to the service
                        // that was tapped.
                        ServiceRecyclerAdapter serviceRecyclerAdapter = new ServiceRecyclerAdapter(getContext(), arrayList, category_id, new ServiceRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Service service) {
                                showAddSadadServiceDialog(service);
                            }
                        });
                        rv_services.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_services.setAdapter(serviceRecyclerAdapter);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, myMessage);
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Network and HTTP errors, with either a text or a JSON body, go through the same
                // path: log, close the progress dialog, then show the internet-error dialog.
                MyLog.debug("servicesList", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("servicesList", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    private void showAddSadadServiceDialog(final Service service){
        // A new Dialog is built on each tap, so nothing from an earlier dialog's fields carries
        // over. requireNonNull fails fast if the fragment has been detached.
        final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_add_sadad_service);
        // The transparent window background and MATCH_PARENT size make the layout's own views fill
        // the screen instead of sitting in the default dialog frame.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();
        final EditText et_phone = popupView.findViewById(R.id.et_phone);
        final EditText et_service_description = popupView.findViewById(R.id.et_service_description);
        Button btn_add_service = popupView.findViewById(R.id.btn_add_service);
        // imv_close and the view with id dismiss both only close the dialog. Nothing is sent and
        // the list is not reloaded.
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
        btn_add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both error markers are applied before the check, so an empty phone and an empty
                // description are flagged together. TextUtils.isEmpty tests only for zero length,
                // so a field holding just spaces passes.
                SettingsUtils.setEditTextEmptyError(getContext(), et_phone);
                SettingsUtils.setEditTextEmptyError(getContext(), et_service_description);
                if (TextUtils.isEmpty(et_phone.getText().toString()) || TextUtils.isEmpty(et_service_description.getText().toString())){
                    return;
                }
                // Arguments go in order: the tapped service's id as companyId, the et_phone text
                // as serviceMainId and the description as serviceDesc. They are posted under
                // company_id, service_main_id and service_desc.
                addSadadService(popupView, service.getId(), et_phone.getText().toString(), et_service_description.getText().toString());
            }
        });
    }

    /**
     * Runs only after validation has passed. The add dialog stays open during the request and is
     * closed here only when the server answers with status true.
     */
    private void addSadadService(final Dialog popupView,final String companyId,final String serviceMainId, final String serviceDesc){
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.addUserService;
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);

        // The token is read at send time, so a token rotated by the list request that opened this
        // screen is the one used here.
        params.add("token", Hawk.get("token").toString());
        params.add("company_id", companyId);
        params.add("service_main_id", serviceMainId);
        params.add("service_desc", serviceDesc);
        MyLog.debug("addUserService", url);
        MyLog.debug("addUserService", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("addUserService", response.toString());
                sweetAlertDialog.dismiss();
                try {
                    String myMessage = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    // On success the confirmation shows the server's msg. The dialog is then
                    // closed and getServicesList runs a second request, so the list reflects the
                    // new entry. That request adds its own progress dialog and rotates the token
                    // again.
                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, myMessage);
                        popupView.dismiss();
                        getServicesList();
                    } else {
                        // On refusal the add dialog stays open with the entered text, so the user
                        // can correct it and tap the button again.
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, myMessage);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both transport-failure overloads close only the progress dialog. The add dialog
                // and its text remain for another attempt.
                MyLog.debug("addUserService", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("addUserService", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's root view takes focus so the hardware back key reaches its listener.
        // While the add dialog is showing, the key goes to that dialog's own window instead.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to the release of the back key gives one replacement per press,
                // returning to SadadFragment. Returning true stops further handling of that
                // release.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(), new SadadFragment(), R.id.content_main_frame);
                    return true;
                }
                return false;
            }
        });
    }

}
