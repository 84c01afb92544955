/*
 * Shows the signed-in user's invoices from the server in a list, and lets the user switch the list
 * type, search it and act on single invoices. onCreateView wires the controls and loads the first
 * list. getInvoices and searchAPI each post to an endpoint and rebuild the RecyclerView adapter
 * from the "data" array. An item whose status is "1" opens a pay dialog, and any other status goes
 * straight to invoicesProcedure. The pay flow ends in a WebView dialog, and closing that dialog
 * reloads the list. The token stored in Hawk is sent with each request and replaced from each JSON
 * response, so calls depend on the token left by the last reply.
 */
package com.dalvelin.billbusiness.fragment.money;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.InvoicesRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.models.Invoices;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoicesFragment extends Fragment {
    /**
     * Shared by the list loads and search, so the filter button's cancelAllRequests reaches only
     * these. invoicesProcedure and payByPaypal build their own clients, and a filter change does
     * not cancel a payment in flight.
     */
    private AsyncHttpClient asyncHttpClient;
    private RecyclerView rv_financial_requests;
    /**
     * Current list filter: 1 incoming, 2 outgoing, 3 temporary outgoing.
     */
    private int filterValue = 1;
    /**
     * Set back to 0 each time a pay dialog opens.
     */
    private int account_id = 0;
    /**
     * Chosen in the pay dialog, with "bop" as the default. It is not reset when a new pay dialog
     * opens, so the previous choice carries over while all three icons show the unselected
     * background. invoicesProcedure reads it for every status "1" call, search results included.
     */
    private String payment_method = "bop";
    /**
     * Kept in a field so the WebView dialog's dismiss listener can close the pay dialog that led
     * to it. It keeps pointing at the last pay dialog after that dialog is dismissed.
     */
    Dialog popupPayView;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public InvoicesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoices, container, false);

        Button btn_filter = view.findViewById(R.id.btn_filter);
        // Button labels keyed by the same values as filterValue, so the cycling click handler can
        // look up the label for the new value.
        HashMap<Integer, String> filterHashMap = new HashMap<>();
        filterHashMap.put(1, getResources().getString(R.string.incoming));
        filterHashMap.put(2, getResources().getString(R.string.outgoing));
        filterHashMap.put(3, getResources().getString(R.string.temporary_outgoing));
        rv_financial_requests = view.findViewById(R.id.rv_financial_requests);

        // Replaces this screen with RequestMoneyFragment in the main content frame.
        view.findViewById(R.id.btn_request_payment).setOnClickListener(v -> FragmentUtils.replaceFragment(getContext(), new RequestMoneyFragment(), R.id.content_main_frame));

        // Must be created before the first getInvoices call, which adds headers to it and posts
        // with it.
        asyncHttpClient = new AsyncHttpClient();
        // Loads the incoming list to match filterValue's starting value of 1.
        getInvoices(1);

        Animation button_click_animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_click_animation);
        btn_filter.setOnClickListener(v -> {
            btn_filter.startAnimation(button_click_animation);
            // Cycles the filter 1 → 2 → 3 → 1.
            filterValue = filterValue % 3 + 1;
            btn_filter.setText(filterHashMap.get(filterValue));
            // Drops any list or search request still in flight on the shared client, so that an
            // older reply cannot replace the list for the newly chosen filter.
            asyncHttpClient.cancelAllRequests(true);
            getInvoices(filterValue);
        });

        EditText et_search = view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Searches with the filter value current at submit time.
                searchAPI(et_search.getText().toString(), filterValue);
                return true;
            }
            return false;
        });

        // The back arrow goes to HomeFragment, the same target as the hardware back key handled in
        // onActivityCreated.
        view.findViewById(R.id.imv_back).setOnClickListener(v -> FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame));
        return view;
    }

    /**
     * Shows a progress dialog and posts the token and the given filter to the invoices endpoint.
     * On success it builds a fresh adapter from the "data" array. The progress dialog is closed on
     * success and on both failure paths. getContext must not be null, or requireNonNull throws
     * before anything is sent.
     */
    private void getInvoices(int filter) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String invoices = APIConstants.invoices;

        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, params);
        // Expects a token to be stored in Hawk under "token"; a missing one fails here before the
        // request is sent.
        params.put("token", Hawk.get("token").toString());
        params.put("filter", filter);
        MyLog.debug("invoices", params.toString());

        asyncHttpClient.post(invoices, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("invoices", response.toString());
                try {
                    String msg = response.getString("msg");
                    // The reply's token is stored before status is checked, so a refused request
                    // still rotates the token for the next call.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {

                        JSONArray jsonArray = response.getJSONArray("data");

                        ArrayList<Invoices> arrayList = new ArrayList<>();

                        // Each element becomes one Invoices in server order, so a data array of 3
                        // objects gives a 3-item list, and an empty array gives an empty list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Invoices.class));
                        }

                        // The adapter is told which filter the list came from. A click with status
                        // "1" opens the pay dialog. Any other status, for example "3", is posted
                        // at once with no dialog, and invoicesProcedure then shows no success
                        // alert for "3".
                        InvoicesRecyclerAdapter invoicesRecyclerAdapter = new InvoicesRecyclerAdapter(getContext(), arrayList, filter, new InvoicesRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Invoices invoices, String status) {
                                if (status.equals("1")) {
                                    showPayInvoicesDialog(invoices);
                                } else {
                                    invoicesProcedure(null, invoices.getId(), status);
                                }
                            }
                        });

                        // A new layout manager and adapter are set on every load, replacing the
                        // whole list rather than updating it.
                        rv_financial_requests.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_financial_requests.setAdapter(invoicesRecyclerAdapter);
                        rv_financial_requests.setNestedScrollingEnabled(false);
                    } else {
                        // When status is false, the server's msg is shown as an error and the
                        // current list stays as it was.
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }

                } catch (JSONException e) {
                }
            }

            // Overload for a failure body that is not JSON. Like the JSON overload below it, it
            // closes the progress dialog and shows the connection error for the throwable.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                MyLog.debug("invoices", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            // Overload for a failure with a JSON body or no body. Its handling matches the text
            // overload above.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("invoices", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Same flow as getInvoices, but it posts only the token to the temporary-invoices endpoint.
     * The resulting adapter is always given filter 3, whatever filterValue holds.
     */
    private void getTempInvoices() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String invoices_temp = APIConstants.invoices_temp;

        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, params);
        params.put("token", Hawk.get("token").toString());
        MyLog.debug("TempInvoices", params.toString());

        asyncHttpClient.post(invoices_temp, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("invoices", response.toString());

                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {

                        JSONArray jsonArray = response.getJSONArray("data");

                        ArrayList<Invoices> arrayList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Invoices.class));
                        }

                        // Filter 3 is fixed here, so the adapter treats these rows as temporary
                        // outgoing.
                        InvoicesRecyclerAdapter invoicesRecyclerAdapter = new InvoicesRecyclerAdapter(getContext(), arrayList, 3, new InvoicesRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Invoices invoices, String status) {
                                if (status.equals("1")) {
                                    showPayInvoicesDialog(invoices);
                                } else {
                                    invoicesProcedure(null, invoices.getId(), status);
                                }
                            }
                        });

                        rv_financial_requests.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_financial_requests.setAdapter(invoicesRecyclerAdapter);
                        rv_financial_requests.setNestedScrollingEnabled(false);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed. The progress dialog has already been
                    // dismissed above, so the screen is not left blocked.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                MyLog.debug("invoices", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("invoices", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Same request and rebuild flow as getInvoices, with two differences. The list filter is
     * translated to the search endpoint's codes and the text is sent along with it. Clicking a
     * result skips the pay dialog entirely.
     */
    private void searchAPI(String search, int filter) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String searchAPI = APIConstants.searchAPI;

        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, params);
        params.put("token", Hawk.get("token").toString());
        // The search endpoint uses its own filter codes: list filter 2 maps to 4, 3 maps to 7, and
        // anything else (1) maps to 3.
        if (filter == 2) {
            params.put("filter", 4);
        } else if (filter == 3) {
            params.put("filter", 7);
        } else {
            params.put("filter", 3);
        }
        params.put("text", search);
        MyLog.debug("searchAPI", params.toString());

        asyncHttpClient.post(searchAPI, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("searchAPI", response.toString());
                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {

                        JSONArray jsonArray = response.getJSONArray("data");

                        ArrayList<Invoices> arrayList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Invoices.class));
                        }

                        // The adapter gets the list filter, not the code sent to the server. For
                        // example, with filterValue 2 the server receives 4 while the adapter
                        // receives 2.
                        InvoicesRecyclerAdapter invoicesRecyclerAdapter = new InvoicesRecyclerAdapter(getContext(), arrayList, filter, new InvoicesRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Invoices invoices, String status) {
                                // Every status goes straight to invoicesProcedure with no dialog
                                // to close. For status "1" this pays with whatever payment_method
                                // was last chosen, "bop" if none was.
                                invoicesProcedure(null, invoices.getId(), status);
                            }
                        });

                        rv_financial_requests.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_financial_requests.setAdapter(invoicesRecyclerAdapter);
                        rv_financial_requests.setNestedScrollingEnabled(false);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                MyLog.debug("searchAPI", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("searchAPI", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Posts an action on one bill, with the status deciding the action, then reloads the list and
     * picks the follow-up UI from the status and payment method. The dialog argument is the pay
     * dialog to close on success, or null when there is none.
     */
    private void invoicesProcedure(Dialog dialog, String bill_id, String status) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String invoicesProcedure = APIConstants.invoicesProcedure;

        // This local client shadows the field, so the filter button's cancelAllRequests never
        // cancels this call. It waits up to 30 seconds.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(30000);
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, params);
        params.put("token", Hawk.get("token").toString());
        params.put("bill_id", bill_id);
        params.put("status", status);
        // Only the pay status "1" carries a payment method. Other statuses send only the token,
        // bill_id and status.
        if (status.equals("1")) {
            params.put("paymentmethod", payment_method);
        }
        MyLog.debug("invoicesProcedure", params.toString());

        asyncHttpClient.post(invoicesProcedure, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("invoicesProcedure", response.toString());
                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {

                        // Reloads with filterValue, not with the origin of the clicked row. After
                        // acting on a search result, the list therefore returns to the full list
                        // for the current filter.
                        getInvoices(filterValue);
                        // Outcome by case. Status "1" with "bop" opens data.payURL as a web page.
                        // Status "1" with "palpay" falls through to the success alert, and so does
                        // any status other than "3". Status "3" shows nothing.
                        if (status.equals("1") && !payment_method.equals("palpay")) {
                            JSONObject object = response.getJSONObject("data");
                            String payURL = object.getString("payURL");
                            showWebViewDialog(getContext(), payURL, 0, "");
                        } else if (!status.equals("3")) {
                            DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                        }
                        // The pay dialog closes only when status is true. After a refusal it stays
                        // open, so the user can pick another method and press pay again.
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                MyLog.debug("invoicesProcedure", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("invoicesProcedure", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Starts the "paypal" pay flow. The server's reply body is HTML, which is rendered straight
     * into the WebView dialog. No token is read back from this reply. The pay dialog is not closed
     * here but by the WebView dialog's dismiss listener.
     */
    private void payByPaypal(Dialog dialog, String bill_id, String status) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String payByPaypal = APIConstants.payByPaypal;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(30000);
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, params);
        params.put("token", Hawk.get("token").toString());
        params.put("bill_id", bill_id);
        MyLog.debug("payByPaypal", params.toString());

        // A text handler takes the raw body, since the reply is rendered as a page and not parsed
        // as JSON.
        asyncHttpClient.post(payByPaypal, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.debug("payByPaypal", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                sweetAlertDialog.dismiss();
                // An empty link with type 1 selects the HTML branch of showWebViewDialog.
                showWebViewDialog(getContext(), "", 1, responseString);
            }
        });
    }

    /**
     * Opens a full-screen dialog holding a WebView. Type 0 loads the given link, with JavaScript
     * on and cache and history cleared first. Any other type renders the given html string. While
     * the dialog is open, Hawk holds "web_view" set to true.
     */
    private void showWebViewDialog(Context context, String link, int type, String html) {
        Dialog popupView = new Dialog(Objects.requireNonNull(context));
        popupView.setContentView(R.layout.dialog_webview);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();
        // Set before the page loads, and removed only by the dismiss listener below.
        Hawk.put("web_view", true);
        // The close button only dismisses; the dismiss listener below clears the flag, closes the
        // pay dialog and reloads with the current filter, once.
        popupView.findViewById(R.id.imv_close).setOnClickListener(view -> popupView.dismiss());
        WebView webView;
        ProgressBar progressBar = popupView.findViewById(R.id.progress);
        webView = popupView.findViewById(R.id.webview);
        if (type == 0) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads every navigation in this same WebView, so redirects inside the payment
                    // pages stay in the dialog and do not open another app.
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The progress bar is hidden 5 seconds after a page finishes loading, and it
                    // is not shown again for later pages. The no-argument Handler posts to the
                    // current thread's looper, which here is the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            });
            webView.loadUrl(link);
        } else {
            // This branch skips clearing the cache and history and leaves JavaScript window
            // opening unset. Only JavaScript itself is turned on.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                                         @Override
                                         public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                             view.loadUrl(url);
                                             return false;
                                         }

                                         @Override
                                         public void onPageFinished(WebView view, String url) {
                                             new Handler().postDelayed(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     progressBar.setVisibility(View.GONE);
                                                 }
                                             }, 5000);
                                         }
                                     }
            );
            // Renders the reply body as the page with UTF-8 encoding, so relative links in it have
            // no base URL to resolve against.
            webView.loadData(html, "text/html", "UTF-8");
        }
        // Runs on every dismissal, including back-press and the close button. It also closes the
        // pay dialog (there is none when a search result was paid) and reloads the list with the
        // current filter.
        popupView.setOnDismissListener(dialogInterface -> {
            Hawk.delete("web_view");
            popupView.dismiss();
            if (popupPayView != null) popupPayView.dismiss();
            // On the "bop" path, invoicesProcedure has already reloaded the list once. Closing
            // this dialog loads it a second time.
            getInvoices(filterValue);
        });
    }

    /**
     * Builds and shows the full-screen pay dialog for one invoice, and stores it in popupPayView.
     * The three payment icons set payment_method and move the highlight between them. The pay
     * button routes to one of two request methods according to that value.
     */
    private void showPayInvoicesDialog(Invoices invoices) {

        popupPayView = new Dialog(Objects.requireNonNull(getContext()));
        popupPayView.setContentView(R.layout.dialog_product_pay_new);
        Objects.requireNonNull(popupPayView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupPayView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupPayView.show();
        TextView tv_product_name = popupPayView.findViewById(R.id.tv_product_name);
        TextView tv_product_price = popupPayView.findViewById(R.id.tv_product_price);
        TextView tv_product_date = popupPayView.findViewById(R.id.tv_product_date);
        Button btn_pay = popupPayView.findViewById(R.id.btn_pay);
        ImageView imv_paypal = popupPayView.findViewById(R.id.imv_paypal);
        ImageView imv_visa = popupPayView.findViewById(R.id.imv_visa);
        ImageView imv_palpay = popupPayView.findViewById(R.id.imv_palpay);
        account_id = 0;
        tv_product_name.setText(invoices.getProduct());
        // Total and currency are joined with a space; for example, a total of 50 with carrncy
        // "USD" shows "50 USD".
        tv_product_price.setText(invoices.getTotal() + " " + invoices.getCarrncy());
        tv_product_date.setText("ID: " + invoices.getId() + " Date: " + invoices.getDate());

        imv_paypal.setOnClickListener(view -> {
            payment_method = "paypal";
            // The first argument is highlighted and the other two are set to gray. Each icon
            // passes itself first, so exactly one icon is highlighted after any click.
            setClickedBackground(imv_paypal, imv_visa, imv_palpay);
        });
        imv_visa.setOnClickListener(view -> {
            payment_method = "bop";
            setClickedBackground(imv_visa, imv_palpay, imv_paypal);
        });
        imv_palpay.setOnClickListener(view -> {
            payment_method = "palpay";
            setClickedBackground(imv_palpay, imv_visa, imv_paypal);
        });
        // The close icon and the dismiss view only close the dialog. Neither one reloads the list.
        popupPayView.findViewById(R.id.imv_close).setOnClickListener(view -> popupPayView.dismiss());
        popupPayView.findViewById(R.id.dismiss).setOnClickListener(view -> popupPayView.dismiss());

        btn_pay.setOnClickListener(view -> {

            // "paypal" goes to the HTML flow in payByPaypal. "bop" and "palpay" both go to
            // invoicesProcedure with status "1", where the method decides whether a payURL page
            // opens.
            if (payment_method.equals("paypal")) {
                payByPaypal(popupPayView, invoices.getId(), "1");
            } else {
                invoicesProcedure(popupPayView, invoices.getId(), "1");
            }
        });
    }

    /**
     * Gives currentImv the heavy gold border and both other icons the gray one. The second and
     * third parameters are treated the same, so their order does not matter.
     */
    private void setClickedBackground(ImageView currentImv, ImageView oldImv, ImageView otherImv) {
        currentImv.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_gold_heavy));

        oldImv.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_gray));
        otherImv.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_gray));
    }

    /**
     * Makes the root view focusable in touch mode and focuses it, so that it receives key events
     * and the hardware back key can be handled here instead of by the activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the root view exists at this point.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on key release, so one press replaces the fragment once and not on
                // both down and up. Other keys return false and pass on as normal.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // Goes to HomeFragment, the same screen the on-screen back arrow opens.
                    FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
