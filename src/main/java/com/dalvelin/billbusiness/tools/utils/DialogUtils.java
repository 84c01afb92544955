/*
 * Shows the app's dialogs. There are SweetAlert loading and alert dialogs, a full-screen success
 * popup and a full-screen WebView popup. Both SweetAlert paths pass through SetSweetTextStyle,
 * which restyles the title each time the dialog appears, so it must run before show(). While the
 * WebView popup is open, a "web_view" flag is kept in Hawk storage, and every way of closing the
 * popup removes it.
 */
package com.dalvelin.billbusiness.tools.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.orhanobut.hawk.Hawk;

import java.util.Objects;

public class DialogUtils {

    /**
     * The caller builds the dialog and keeps the reference, so it can dismiss the dialog once the
     * work is done. Making it non-cancelable stops Back or an outside touch from hiding the
     * spinner early.
     */
    public static void ShowLoadingSweetAlertDialog(Context context, SweetAlertDialog pDialog) {
        pDialog.setTitle(context.getResources().getString(R.string.please_wait));
        SetSweetTextStyle(context, pDialog);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * The type is a SweetAlertDialog constant, such as ERROR_TYPE as SettingsUtils passes it. The
     * dialog has one confirm button and no reference is returned, so only the user can close it.
     */
    public static void ShowSweetAlertDialog(Context context, int type, String titleText) {
        SweetAlertDialog sDialog = new SweetAlertDialog(context, type);
        sDialog.setTitleText(titleText);

        sDialog.setConfirmText(context.getResources().getString(R.string.okey));

        SetSweetTextStyle(context, sDialog);
        sDialog.show();
    }


    /**
     * Styling waits for the show event because the title TextView is looked up inside the shown
     * dialog. Setting this listener replaces any OnShowListener set earlier on the same dialog.
     */
    public static void SetSweetTextStyle(Context context, SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The cast holds because this listener is only ever attached to the
                // SweetAlertDialog passed in.
                SweetAlertDialog dialog = (SweetAlertDialog) dialogInterface;
                TextView txtTitle = dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
                // Fixed at 14sp, centred, in the app's light Arabic font, whatever the dialog
                // type.
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txtTitle.setTypeface(ResourcesCompat.getFont(context, R.font.cocon_next_arabic_light));
                txtTitle.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Layout views are found after show(); setContentView has already inflated them, so the
     * lookups succeed. Both btn_ok and the separate dismiss view close the popup.
     */
    public static void showSuccessDialog(Context context, String msg) {
        final Dialog popupView = new Dialog(context);
        popupView.setContentView(R.layout.dialog_success);
        // The transparent window background lets the layout's own shape show through.
        // requireNonNull throws at once if the dialog has no window.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();

        TextView mTextView = popupView.findViewById(R.id.tv_message);
        Button mButton = popupView.findViewById(R.id.btn_ok);

        mTextView.setText(msg);

        mButton.setOnClickListener(new View.OnClickListener() {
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

    }

    /**
     * Fails fast with NullPointerException on a null context, before any dialog is built.
     */
    public static void showWebViewDialog(Context context, String URL) {
        final Dialog popupView = new Dialog(Objects.requireNonNull(context));
        popupView.setContentView(R.layout.dialog_webview);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();

        // The flag is stored in Hawk for as long as the popup stays open.
        Hawk.put("web_view", true);

        // Deletes the flag before dismissing. The dismiss listener below clears it again, which
        // has no further effect.
        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hawk.delete("web_view");
                popupView.dismiss();
            }
        });

        final ProgressBar progressBar = popupView.findViewById(R.id.progress);
        final WebView webView = popupView.findViewById(R.id.webview);
        // Clearing the cache and history makes each opening start from a fresh load.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar hides 5000 ms after each page finishes, and every finished page posts
                // another delayed hide. The no-argument Handler posts to the UI thread, where
                // onPageFinished runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 5000);

            }

        });
        webView.loadUrl(URL);
        // Covers Back, outside touches and programmatic dismissal, so the flag never outlives the
        // popup.
        popupView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Hawk.delete("web_view");
            }
        });
    }
}
