/*
 * Builds the sign-up screen. It collects name, email, mobile and password, posts them as form
 * parameters to the signup endpoint, and on success replaces itself with the login fragment. On
 * creation, a background thread reads the device's public address from a plain-text URL. Then, on
 * the main thread, it asks an IP lookup service for the country code and matches that against the
 * country list cached in Hawk under "countries". A match, or a pick from the flag's country
 * dialog, goes through setCountry, which stores country_id, limits the mobile length and enables
 * the register button. Back, from the arrow or the hardware key, swaps in the login fragment.
 */
package com.dalvelin.billbusiness.fragment.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.CountryRecycleAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Country;
import com.dalvelin.billbusiness.models.ip_models.IpStack;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.dalvelin.billbusiness.tools.utils.UtilsImageSVG;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    /**
     * Kept as fields rather than locals because setCountry runs later, from a network callback or
     * the country dialog, and updates these views.
     */
    private Button btn_register;
    private ImageView imv_country_flag;
    private EditText et_mobile;
    private TextView tv_country_code;
    /**
     * Stays empty until getIpStack matches a country or one is picked from the flag, so a sign-up
     * sent before either carries an empty country_id.
     */
    private String country_id="";

    /**
     * Wires the views and listeners, starts the IP thread and returns the inflated root. The name,
     * email and password fields stay local because only the click listener below reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =inflater.inflate(R.layout.fragment_register, container, false);
        btn_register = rootView.findViewById(R.id.btn_register);
        EditText et_first_name = rootView.findViewById(R.id.et_first_name);
        EditText et_last_name = rootView.findViewById(R.id.et_last_name);
        EditText et_email = rootView.findViewById(R.id.et_email);
        imv_country_flag = rootView.findViewById(R.id.imv_country_flag);
        et_mobile = rootView.findViewById(R.id.et_mobile);
        tv_country_code = rootView.findViewById(R.id.tv_country_code);
        EditText et_password = rootView.findViewById(R.id.et_password);
        EditText et_confirm_password = rootView.findViewById(R.id.et_confirm_password);
        // Set in code after inflation, so both password fields hide typed characters.
        et_password.setTransformationMethod(new PasswordTransformationMethod());
        et_confirm_password.setTransformationMethod(new PasswordTransformationMethod());

        rootView.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same swap as the released hardware back key in onActivityCreated, here passing
                // getContext() instead of getActivity().
                FragmentUtils.replaceFragment(getContext(), new LoginFragment(), R.id.login_frame);
            }
        });

        imv_country_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when no country list is cached, because
                // showSelectCountryDialog returns early.
                showSelectCountryDialog();
            }
        });

        // Resolve the public IP off the main thread, then look up its country
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking network read, hence the worker thread. If it throws an
                    // IOException, the lookup is skipped entirely, and country_id stays empty
                    // until the user picks a country.
                    final InetAddress inetAddress = getNetworkIpAddress();
                    MyLog.debug("getHostAddress",inetAddress.getHostAddress());
                    // getIpStack touches views and shows a dialog, which must happen on the main
                    // thread, hence the hop through a main-looper Handler; a screen left by then
                    // has nothing to fill.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded())
                                getIpStack(inetAddress.getHostAddress());
                        }
                    });

                } catch (IOException e){}
            }
        });
        thread.start();

        // Load the click animation for the register button
        final Animation button_click_animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_click_animation);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                btn_register.startAnimation(button_click_animation);
                // All six fields go through setEditTextEmptyError before the check below, so each
                // click handles every field, not only those up to the first empty one.
                SettingsUtils.setEditTextEmptyError(getContext(),et_first_name);
                SettingsUtils.setEditTextEmptyError(getContext(),et_last_name);
                SettingsUtils.setEditTextEmptyError(getContext(),et_email);
                SettingsUtils.setEditTextEmptyError(getContext(),et_mobile);
                SettingsUtils.setEditTextEmptyError(getContext(),et_password);
                SettingsUtils.setEditTextEmptyError(getContext(),et_confirm_password);

                // The request is sent only when all six fields are non-empty. A field holding only
                // spaces passes this check, yet its trimmed value sent below is empty. Password
                // and confirmation are not compared here; both go out as password and repassword.
                if (!TextUtils.isEmpty(et_first_name.getText().toString()) && !TextUtils.isEmpty(et_last_name.getText().toString())
                        && !TextUtils.isEmpty(et_email.getText().toString()) && !TextUtils.isEmpty(et_mobile.getText().toString())
                        && !TextUtils.isEmpty(et_password.getText().toString()) && !TextUtils.isEmpty(et_confirm_password.getText().toString())){
                    /**Register*/
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("fname",et_first_name.getText().toString().trim());
                    requestParams.put("lname",et_last_name.getText().toString().trim());
                    requestParams.put("email",et_email.getText().toString().trim());
                    // country_id is not trimmed or checked, so it is sent as whatever setCountry
                    // last set, or empty.
                    requestParams.put("country_id",country_id);
                    requestParams.put("mobile",et_mobile.getText().toString().trim());
                    requestParams.put("password",et_password.getText().toString().trim());
                    requestParams.put("repassword",et_confirm_password.getText().toString().trim());
                    registerUser(requestParams);

                }
            }
        });

        return rootView;
    }

    /**
     * Posts the sign-up form to APIConstants.signup behind a progress dialog. It shows the
     * server's msg in a success or error dialog, and moves to the login screen when status is
     * true. Both failure overloads dismiss the dialog and pass the throwable to showInternetError,
     * so plain-text and JSON failures look the same to the user.
     */
    private void registerUser(RequestParams requestParams){
        // requireNonNull makes a detached fragment fail here, before any request is built.
        final SweetAlertDialog sweetAlertDialog =new SweetAlertDialog(Objects.requireNonNull(getContext()),SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(),sweetAlertDialog);

        String mURL = APIConstants.signup;

        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, requestParams);

        MyLog.debug("registerUser",mURL);
        client.post(mURL,requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                MyLog.debug("registerUser",response.toString());
                // The progress dialog is dismissed before parsing, so a malformed body still
                // clears it.
                sweetAlertDialog.dismiss();
                try {
                    // msg is read before status, so a response lacking msg ends in the catch and
                    // no result dialog is shown, whatever status holds.
                    String msg = response.getString("msg");
                    if (response.getBoolean("status")){
                        DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.SUCCESS_TYPE,msg);
                        // On success, a new LoginFragment is shown through the back-stack variant
                        // of the replace helper.
                        FragmentUtils.replaceFragmentWithBackStack(getContext(), new LoginFragment(), R.id.login_frame);

                    } else
                        DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,msg);

                }catch (Exception e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("registerUser",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("registerUser",throwable.toString()+"reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(),throwable);
            }
        });
    }

    /**
     * Fetches location data for ip, maps it into IpStack, and scans the cached "countries" JSON
     * array for the first entry whose code equals the returned country code, then applies it with
     * setCountry. A null country code or any failed request shows the unavailable_service error.
     * If no list is cached or no code matches, the form stays unchanged and no message appears.
     */
    private void getIpStack(String ip){
        final SweetAlertDialog sweetAlertDialog =new SweetAlertDialog(Objects.requireNonNull(getContext()),SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(),sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        // ip is appended to the path as given; here it is the host address string from
        // getNetworkIpAddress.
        String mURL = "http://api.ipstack.com/"+ip+"?access_key=YOUR_IPSTACK_ACCESS_KEY";
        MyLog.debug("getIpStack",ip);
        client.get(mURL,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.debug("getIpStack",response.toString());
                sweetAlertDialog.dismiss();
                try{
                    // Any exception from parsing, reading the cached array or setCountry lands in
                    // the catch below and is only logged. The form keeps whatever state it had
                    // reached by then.
                    IpStack ipStack = GsonTransformer.transform(response.toString(),IpStack.class);
                    MyLog.debug("getIpStack",ipStack.getCountryCode());
                    if (ipStack.getCountryCode()==null)
                        DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,getResources().getString(R.string.unavailable_service));
                    else {
                        if (Hawk.contains("countries")){
                            // The cached value is turned back into text and reparsed, so whatever
                            // is stored under "countries" must print as a JSON array.
                            JSONArray array = new JSONArray(Hawk.get("countries").toString());
                            for (int i = 0; i < array.length(); i++) {
                                Country country = GsonTransformer.transform(array.getJSONObject(i).toString(),Country.class);
                                MyLog.debug("getIpStack",country.getCode());
                                // The codes are compared with exact, case-sensitive equals, so a
                                // cached "JO" matches a lookup of "JO" but not "jo". The first
                                // match wins because of the break. A cached entry with a null code
                                // throws and ends the scan in the catch.
                                if (country.getCode().equals(ipStack.getCountryCode())){
                                        setCountry(country);
                                        break;
                                    }
                                }
                         }
                    }
                } catch (Exception e){
                    MyLog.debug("getIpStack","catch");
                }
            }

            // A plain-text failure ends as a JSON one does.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            // A failed lookup gives no country either, so it ends as one without a country code.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("getIpStack",throwable+"eeeeee");
                sweetAlertDialog.dismiss();
                DialogUtils.ShowSweetAlertDialog(getContext(),SweetAlertDialog.ERROR_TYPE,getResources().getString(R.string.unavailable_service));
            }
        });
    }

    /**
     * Fills the country's code, digit limit, hint and flag, and enables the register button.
     */
    private void setCountry(Country country){
        // The id and dial code are applied before the digit-count parse that can throw. A bad
        // count therefore still leaves them set, while the button stays as it was.
        country_id = country.getId();
        tv_country_code.setText(country.getCodeNum());
        // Caps mobile input to the country's digit count, e.g. "9"
        // allows at most 9 characters; a non-numeric value throws
        // and is caught by the caller, leaving later fields unset.
        et_mobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(country.getMobileDigitsNo()))});
        // A null caption keeps the previous hint, which may belong to an earlier country.
        if (country.getCaption()!=null)
            et_mobile.setHint(country.getCaption());
        // The flag loads into the same image view the user taps to change the country.
        UtilsImageSVG.fetchSvg(getContext(), country.getFlag(), imv_country_flag);
        // Full alpha and enabled state are set only after a
        // country is chosen, so registration depends on one.
        btn_register.setAlpha(1F);
        btn_register.setEnabled(true);
    }

    /**
     * Lists the cached countries; the picked one is applied as a matched lookup would be.
     */
    private void showSelectCountryDialog(){
        // Returns before any dialog is created, so a tap with nothing cached has no visible
        // effect.
        if (!Hawk.contains("countries")) return;
        final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_select_country);
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog is shown before the list is parsed, so if parsing fails it stays open with no
        // rows bound.
        popupView.show();
        try {
            JSONArray array = new JSONArray(Hawk.get("countries").toString());
            ArrayList<Country> countries = new ArrayList<>();
            // Every cached entry is listed in stored order; nothing is filtered or sorted here.
            for (int i = 0; i < array.length(); i++)
                countries.add(GsonTransformer.transform(array.getJSONObject(i).toString(),Country.class));
            RecyclerView rv_countries = popupView.findViewById(R.id.rv_countries);
            rv_countries.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_countries.setAdapter(new CountryRecycleAdapter(getContext(), countries, new CountryRecycleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Country country) {
                    setCountry(country);
                    popupView.dismiss();
                }
            }));
        } catch (JSONException e){
            MyLog.debug("showSelectCountryDialog","catch");
        }
    }

    private InetAddress getNetworkIpAddress() throws IOException {

        URL url = new URL("http://ifconfig.me/ip");
        URLConnection urlConnection = url.openConnection();
        urlConnection.addRequestProperty("Protocol","Http/1.1");
        urlConnection.addRequestProperty("Connection","keep-alive");
        urlConnection.addRequestProperty("Keep-Alive","1000");
        urlConnection.addRequestProperty("User-Agent","Web-Agent");

        // Closing the Scanner in finally also closes the connection's input stream it wraps.
        Scanner s = new Scanner(urlConnection.getInputStream());
        try {
            return InetAddress.getByName(s.nextLine());
        }finally {
            s.close();
        }


    }

    /**
     * Makes the root view focusable and focused so it receives key events, then maps a released
     * back key to the login screen. Returning true consumes that event so default back handling
     * does not also run; key-down and other keys return false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentUtils.replaceFragment(getActivity(), new LoginFragment(), R.id.login_frame);
                    return true;
                }
                return false;
            }
        });
    }

}
