/*
 * Signs the user in with e-mail and password and, when the user allows it, starts fingerprint
 * reading. The login button checks both fields and calls login, which posts them without a token.
 * A successful reply stores the session in Hawk, opens MainActivity and finishes the hosting
 * activity. A link swaps in RegisterFragment within login_frame. The fingerprint path runs only if
 * the stored user's flag is 1 and the device reports a fingerprint reader.
 */
package com.dalvelin.billbusiness.fragment.profile;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.tools.CurrentUserData;
import com.dalvelin.billbusiness.tools.FingerprintHandler;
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
 * Sign-in with e-mail and password; a link opens registration. A user who turned fingerprint
 * login on is offered the fingerprint reader.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        EditText et_email = view.findViewById(R.id.et_email);
        EditText et_password = view.findViewById(R.id.et_password);

        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields go to setEditTextEmptyError on every press, before the test below,
                // so each empty one can be flagged at once.
                SettingsUtils.setEditTextEmptyError(getContext(), et_email);
                SettingsUtils.setEditTextEmptyError(getContext(), et_password);
                if (!TextUtils.isEmpty(et_email.getText().toString()) && !TextUtils.isEmpty(et_password.getText().toString())) {
                    login(et_email.getText().toString().trim(), et_password.getText().toString().trim());
                }
            }
        });

        view.findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration replaces this fragment in the same login_frame container.
                FragmentUtils.replaceFragment(getContext(), new RegisterFragment(), R.id.login_frame);
            }
        });

        // Reads the stored current user before any sign-in; the reader is offered only when
        // getBioMetricAuthenticator() returns 1.
        if (CurrentUserData.getCurrentUser(getContext()).getBioMetricAuthenticator() == 1) {
            FingerprintManager fingerprintManager = (FingerprintManager) requireContext().getSystemService(Context.FINGERPRINT_SERVICE);
            // The null and hardware checks keep startAuth from running on devices without a
            // fingerprint reader.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                new FingerprintHandler(getContext()).startAuth(fingerprintManager, null);
            }
        }
        return view;
    }

    /**
     * On success stores the token, the user and the invite link, marks the user signed in and opens
     * MainActivity; otherwise shows the server's message.
     */
    private void login(String email, String password) {
        // requireNonNull throws if the fragment is detached when the button is pressed.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        // Login is the only request here sent without a token; its reply supplies the first one.
        params.add("email", email);
        params.add("password", password);

        client.post(APIConstants.login, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("login", response.toString());
                try {
                    String msg = response.getString("msg");
                    // Unlike the other requests, the token is stored only on success, so a refused
                    // login keeps whatever token was stored before.
                    if (response.getBoolean("status")) {
                        Hawk.put("token", response.get("token"));
                        Hawk.put("user_data", response.getJSONObject("data").toString());
                        // If the reply lacks invite_link, getString throws after the token and
                        // user data are already saved. is_login then stays unset, and the screen
                        // does not change.
                        Hawk.put("invite_link", response.getString("invite_link"));
                        // A true is_login is what makes LoginActivity go straight to MainActivity
                        // on the next start.
                        Hawk.put("is_login", true);
                        startActivity(new Intent(getContext(), MainActivity.class));
                        // Finishing the hosting activity keeps Back from returning to the sign-in
                        // screen.
                        requireActivity().finish();
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException ignored) {
                }
            }

            // Both failure overloads dismiss the dialog and show the internet error, and nothing
            // is stored.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }
}
