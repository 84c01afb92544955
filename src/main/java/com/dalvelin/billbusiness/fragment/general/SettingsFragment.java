/*
 * Settings screen for changing the app language and switching fingerprint login and notifications
 * on or off. Both toggle states are read from the cached user record when the view is built, and
 * each toggle dialog offers the opposite of the current state. Confirming posts that target to the
 * server; on success the cached user record is replaced with the server's copy and the state field
 * is refreshed from it, so the next dialog offers the reverse. Choosing a language stores a locale
 * and opens the login screen, while the back arrow and back key return to HomeFragment.
 */
package com.dalvelin.billbusiness.fragment.general;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.activities.LoginActivity;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.User;
import com.dalvelin.billbusiness.tools.CurrentUserData;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.dalvelin.billbusiness.tools.utils.LocaleUtils;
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

public class SettingsFragment extends Fragment {

    /**
     * Each pair holds the state last taken from the cache or a successful reply, and the target
     * fixed when its dialog opened; the dialogs treat 0 as off and any other value as on.
     */
    private int fingerprint_status = 0, fingerprint_status_new = 0;
    private int notification_status = 0, notification_status_new = 0;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);


        // With no cached user data, both states stay 0, so each dialog offers to enable.
        if (Hawk.contains("user_data")) {
            // Read once per view creation; after that the fields change only through a successful
            // toggle reply.
            User currentUser = CurrentUserData.getCurrentUser(getContext());
            fingerprint_status = currentUser.getBioMetricAuthenticator();
            notification_status = currentUser.getNotificationStatus();

            MyLog.debug("getBioMetricAuthenticator", "" + fingerprint_status);
            MyLog.debug("getNotificationStatus", "" + notification_status);
        }


        // Opening the chooser sends nothing; the locale changes only when a language is picked.
        view.findViewById(R.id.linear_lang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });


        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with HomeFragment in the main content frame, the same
                // destination as the back key below.
                FragmentUtils.replaceFragment(getContext(),
                        new HomeFragment(), R.id.content_main_frame);
            }
        });


        view.findViewById(R.id.linear_fingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFingerprintDialog();
            }
        });


        view.findViewById(R.id.linear_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationDialog();
            }
        });

        return view;
    }

    /**
     * Opens a full-screen dialog offering five languages. Each choice closes the dialog, stores
     * the matching ISO 639-1 code through LocaleUtils and then starts LoginActivity; the dismiss
     * view only closes it and leaves the locale as it was.
     */
    private void showLanguageDialog() {

        final Dialog popupView = new Dialog(getContext());
        popupView.setContentView(R.layout.dialog_select_language);
        // A transparent window background and match-parent size let the layout draw its own
        // backdrop over the whole screen in place of the default dialog frame.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupView.show();


        View tv_arabic = popupView.findViewById(R.id.tv_arabic);
        tv_arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
                // The dialog is closed and the locale stored before the new activity starts, so
                // LoginActivity is launched after the change; the same order is repeated for every
                // language below.
                LocaleUtils.setLocale(getContext(), "ar");

                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });


        View tv_english = popupView.findViewById(R.id.tv_english);
        tv_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
                LocaleUtils.setLocale(getContext(), "en");

                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });


        View tv_french = popupView.findViewById(R.id.tv_french);
        tv_french.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
                LocaleUtils.setLocale(getContext(), "fr");

                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });


        View tv_german = popupView.findViewById(R.id.tv_german);
        tv_german.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
                LocaleUtils.setLocale(getContext(), "de");

                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });


        View tv_turkish = popupView.findViewById(R.id.tv_turkish);
        tv_turkish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
                LocaleUtils.setLocale(getContext(), "tr");

                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });


        View dismiss = popupView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });
    }

    /**
     * Sets the dialog text, the button label and fingerprint_status_new from the current state
     * before the user answers. For example, fingerprint_status 0 sets the target to 1 and shows
     * the enable text, while 1 or any other nonzero value sets it to 0 and shows the disable text.
     * Cancel and the dismiss view close the dialog without a request.
     */
    private void showFingerprintDialog() {

        final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_fingerprint);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupView.show();



        TextView tv_message = popupView.findViewById(R.id.tv_message);
        Button btn_enable = popupView.findViewById(R.id.btn_enable);
        Button btn_cancel = popupView.findViewById(R.id.btn_cancel);


        if (fingerprint_status == 0) {

            fingerprint_status_new = 1;
            tv_message.setText(getResources().getString(R.string.enable_fingerprint_msg));
            btn_enable.setText(getResources().getString(R.string.enable));

        } else {

            fingerprint_status_new = 0;
            tv_message.setText(getResources().getString(R.string.disable_fingerprint_msg));
            btn_enable.setText(getResources().getString(R.string.disable));
        }


        btn_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously with its own progress dialog, so this dialog can
                // close at once; fingerprint_status itself changes only when the server reply
                // succeeds.
                fingerprint(fingerprint_status_new);
                popupView.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });


        View dismiss = popupView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });
    }


    /**
     * Posts the stored token and the target status, sent as "0" or "1", to the fingerprint
     * endpoint. On status true, the server's data object becomes the cached user_data and
     * fingerprint_status is re-read through CurrentUserData, so the field follows the server's
     * record rather than the value sent. On status false or a transport failure, the field is left
     * unchanged and a message is shown.
     */
    private void fingerprint(int status) {

        SweetAlertDialog loadingAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), loadingAlertDialog);

        String url = APIConstants.fingerprint;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("status", String.valueOf(status));

        MyLog.debug("fingerprint", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                loadingAlertDialog.dismiss();
                MyLog.debug("fingerprint", response.toString());
                // A missing key throws into the empty catch below: the spinner is already closed,
                // no dialog appears and the state field keeps its old value.
                try {
                    String msg = response.getString("msg");
                    // The rotated token is saved before status is checked, so later requests use
                    // it whatever the outcome.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        // The whole data object is stored first, and only then is the state read
                        // back through CurrentUserData rather than taken from the status argument.
                        Hawk.put("user_data", response.get("data"));
                        User currentUser = CurrentUserData.getCurrentUser(getContext());
                        fingerprint_status = currentUser.getBioMetricAuthenticator();
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException ignored) {
                }
            }

            // Both failure overloads, for non-JSON and JSON error bodies, close the spinner and
            // report the network error; fingerprint_status keeps its previous value, so reopening
            // the dialog offers the same target again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("fingerprint", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("fingerprint", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }


    /**
     * Same flow as the fingerprint dialog, applied to notification_status: state 0 gives target 1
     * with the enable text, and any other state gives target 0 with the disable text. Only the
     * enable button sends a request.
     */
    private void showNotificationDialog() {

        final Dialog popupView = new Dialog(Objects.requireNonNull(getContext()));
        popupView.setContentView(R.layout.dialog_notification);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupView.show();



        TextView tv_message = popupView.findViewById(R.id.tv_message);
        Button btn_enable = popupView.findViewById(R.id.btn_enable);
        Button btn_cancel = popupView.findViewById(R.id.btn_cancel);

        if (notification_status == 0) {
            notification_status_new = 1;

            tv_message.setText(getResources().getString(R.string.enable_notification));
            btn_enable.setText(getResources().getString(R.string.enable));
        } else {
            notification_status_new = 0;

            tv_message.setText(getResources().getString(R.string.disable_notification));
            btn_enable.setText(getResources().getString(R.string.disable));
        }

        btn_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target was fixed when the dialog opened, so the value sent matches the label
                // the user saw.
                activateNotifications(notification_status_new);
                popupView.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });


        View dismiss = popupView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.dismiss();
            }
        });
    }


    /**
     * Mirrors fingerprint for the notifications endpoint. It sends the token and the target
     * status; on success it swaps in the server's user record and re-reads notification_status
     * from it, and on failure it leaves the field as it was.
     */
    private void activateNotifications(int status) {

        SweetAlertDialog loadingAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), loadingAlertDialog);

        String url = APIConstants.activateNotifications;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("status", String.valueOf(status));

        MyLog.debug("activateNotifications", params.toString());

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                loadingAlertDialog.dismiss();
                MyLog.debug("activateNotifications", response.toString());
                try {
                    String msg = response.getString("msg");
                    // The rotated token is saved regardless of status, as in the other requests.
                    Hawk.put("token", response.get("token"));

                    if (response.getBoolean("status")) {
                        Hawk.put("user_data", response.get("data"));
                        User currentUser = CurrentUserData.getCurrentUser(getContext());
                        notification_status = currentUser.getNotificationStatus();
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);

                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("activateNotifications", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("activateNotifications", throwable.toString() + "reeee");
                loadingAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * The root view is made focusable in touch mode and given focus so its key listener receives
     * the back key. Only the key-up of back is consumed, replacing this screen with HomeFragment;
     * other keys return false and pass through.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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
