/*
 * Runs a four-step screen for sending a payment request. Step one picks the recipient by email,
 * and asks for name and phone when the email has no profile. Step two picks an account and builds
 * a list of services, step three picks a payment method, and step four shows a summary with a
 * confirm button. The Next and Previous handlers change current_page and call setClickedImage and
 * setLinearVisibility together, so the step icons always match the visible panel. Services from
 * the add-service dialog go into productJsonArray and a running total text, and both are read back
 * when the request is posted.
 */
package com.dalvelin.billbusiness.fragment.money;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.adapters.InvoiceProductsRecyclerAdapter;
import com.dalvelin.billbusiness.adapters.LastUsersRecyclerAdapter;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.fragment.general.InvitationsFragment;
import com.dalvelin.billbusiness.models.LastUser;
import com.dalvelin.billbusiness.models.LookUpData;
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

/**
 * A Fragment whose fields hold the step, recipient, account, service and payment state that the
 * click handlers and network callbacks all read and change.
 */
public class RequestMoneyFragment extends Fragment {
    /**
     * Services added in the add-service dialog, each a JSON object with string fields "product",
     * "quantity", "price" and "total". It is sent whole as the "invoice" parameter and replaced
     * with an empty array when the user goes back to step one.
     */
    private JSONArray productJsonArray;
    private InvoiceProductsRecyclerAdapter adapter;
    private RecyclerView rv_invoice_product, rv_last_user;
    private EditText et_email, et_name, et_phone;
    private TextView tv_products_total, tv_alert, tv_one, tv_two, tv_three, tv_four;
    private LinearLayout linear_one, linear_two, linear_three, linear_four, linear_details;
    /**
     * Step being shown, starting at 1; Next raises it and Previous lowers it, never below 1
     * because of the check before the decrement.
     */
    private int current_page = 1;
    /**
     * Menu item id of the account picked from the currency popup; 0 means none chosen yet, and
     * step two refuses to advance while it is 0. The same id picks the currency suffix added to
     * the running total.
     */
    private int account_id = 0;
    /**
     * Set when the email lookup reports no profile; from then on step one also requires name and
     * phone, and the third payment option is hidden.
     */
    private boolean isNonMember = false;
    private RelativeLayout relative_bop, relative_paypal, relative_palpay;
    /**
     * Chosen payment option: 0, 1 and 2 map to "bop", "paypal" and "palpay" in requestInvocie. It
     * starts at 0, so a request sent without touching the options uses "bop".
     */
    private int selectedPaymentMethode = 0;
    boolean isPalPay = false;

    /**
     * Inflates the layout, looks up every view the handlers use and wires them. It also starts the
     * recent-recipients request and fills the three commission texts from the cached lookup data,
     * so it expects a "lookUpData" entry to be present in Hawk.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_money, container, false);
        productJsonArray = new JSONArray();
        // The adapter is built on the same array that services are added to and that is later
        // sent; it is attached to the list only when a service is added.
        adapter = new InvoiceProductsRecyclerAdapter(getContext(), productJsonArray);
        rv_invoice_product = view.findViewById(R.id.rv_invoice_product);
        rv_last_user = view.findViewById(R.id.rv_last_user);
        et_email = view.findViewById(R.id.et_email);
        tv_products_total = view.findViewById(R.id.tv_products_total);
        tv_alert = view.findViewById(R.id.tv_alert);
        et_name = view.findViewById(R.id.et_name);
        et_phone = view.findViewById(R.id.et_phone);
        relative_bop = view.findViewById(R.id.relative_bop);
        relative_paypal = view.findViewById(R.id.relative_paypal);
        relative_palpay = view.findViewById(R.id.relative_palpay);
        TextView tv_payee_name = view.findViewById(R.id.tv_payee_name);
        TextView tv_amount = view.findViewById(R.id.tv_amount);
        Button btn_next = view.findViewById(R.id.btn_next);
        Button btn_previous = view.findViewById(R.id.btn_previous);
        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        tv_one = view.findViewById(R.id.tv_one);
        tv_two = view.findViewById(R.id.tv_two);
        tv_three = view.findViewById(R.id.tv_three);
        tv_four = view.findViewById(R.id.tv_four);
        linear_one = view.findViewById(R.id.linear_one);
        linear_two = view.findViewById(R.id.linear_two);
        linear_three = view.findViewById(R.id.linear_three);
        linear_four = view.findViewById(R.id.linear_four);
        linear_details = view.findViewById(R.id.linear_details);

        // The back arrow and the invitations link each swap another screen into the main content
        // frame.
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
            }
        });
        view.findViewById(R.id.tv_invitations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getContext(), new InvitationsFragment(), R.id.content_main_frame);
            }
        });
        // One loaded animation is shared by Next and Previous as their press effect.
        final Animation button_click_animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_click_animation);
        // Validates the current step and moves forward. Example: on step 2 with account 3 chosen
        // and one service added, current_page goes from 2 to 3 and panel three shows.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_next.setVisibility(View.VISIBLE);
                // Confirm is hidden at the start of every press and only shown again when the
                // summary panel is displayed in case 3.
                btn_confirm.setVisibility(View.GONE);
                btn_next.startAnimation(button_click_animation);
                // Each case both checks its step's input and draws the next step, so an input
                // failure leaves the icons and panels unchanged.
                switch (current_page) {
                    case 1:
                        // A non-member's details are checked locally with no server call, because
                        // the email lookup has already answered that there is no profile.
                        if (isNonMember) {
                            relative_palpay.setVisibility(View.GONE);
                            // The helper is called on all three fields before the emptiness check,
                            // so it runs for each field even when the first one is already empty.
                            SettingsUtils.setEditTextEmptyError(getContext(), et_email);
                            SettingsUtils.setEditTextEmptyError(getContext(), et_name);
                            SettingsUtils.setEditTextEmptyError(getContext(), et_phone);
                            if (!TextUtils.isEmpty(et_email.getText().toString()) && !TextUtils.isEmpty(et_name.getText().toString()) && !TextUtils.isEmpty(et_phone.getText().toString())) {
                                current_page++;
                                setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_purple, R.drawable.ic_num_three_gray, R.drawable.ic_num_four_gray);
                                setLinearVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                            }
                        } else {
                            // For a member the page does not advance here: getProfileByEmail moves
                            // to step two later, from its success callback, and only when the
                            // server finds the email. An empty email sends nothing.
                            SettingsUtils.setEditTextEmptyError(getContext(), et_email);
                            if (!TextUtils.isEmpty(et_email.getText().toString())) {
                                getProfileByEmail(et_email.getText().toString());
                            }
                        }
                        break;

                    case 2:
                        // Account is checked before services, so with neither chosen only the
                        // account toast shows.
                        if (account_id == 0) {
                            Toast.makeText(getContext(), getResources().getString(R.string.please_choose_account), Toast.LENGTH_SHORT).show();
                        } else if (productJsonArray.length() == 0) {
                            Toast.makeText(getContext(), getResources().getString(R.string.please_add_service), Toast.LENGTH_SHORT).show();
                        } else {
                            current_page = current_page + 1;
                            setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_purple, R.drawable.ic_num_four_gray);
                            setLinearVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                        }
                        break;
                    // Copies the running total and recipient email into the summary, swaps Next
                    // for Confirm and shows panel four.
                    case 3:
                        btn_next.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        // The total still carries its currency suffix here, for example "40.0
                        // USD"; the confirm handler strips it before sending.
                        tv_amount.setText(tv_products_total.getText().toString());
                        tv_payee_name.setText(et_email.getText().toString());
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_gray, R.drawable.ic_num_four_purple);
                        setLinearVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                        break;
                }
                // Logs the step after each press, whether or not it changed.
                MyLog.debug("current_page", current_page + "");
            }
        });

        // Lowers current_page, not below 1, and redraws that step; landing on step one also clears
        // the services.
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_next.setVisibility(View.VISIBLE);
                btn_confirm.setVisibility(View.GONE);
                btn_previous.startAnimation(button_click_animation);
                if (current_page >= 2) {
                    current_page--;
                }
                // The switch runs on the already lowered value, so each case draws the step being
                // returned to.
                switch (current_page) {

                    case 1:
                        // Returning to step 1 discards every added service and resets the running
                        // total to "0". A new recipient starts an empty invoice, in a new adapter.
                        productJsonArray = new JSONArray();
                        adapter.clear();
                        // The new adapter is not set on the list here; the add-service handler
                        // attaches it with setAdapter the next time a service is added.
                        adapter = new InvoiceProductsRecyclerAdapter(getContext(), productJsonArray);
                        // The total becomes "0" with no currency suffix; the next add parses it as
                        // 0 and writes the suffix back.
                        tv_products_total.setText("0");
                        setClickedImage(R.drawable.ic_num_one_purple, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_gray, R.drawable.ic_num_four_gray);
                        setLinearVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                        break;
                    case 2:
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_purple, R.drawable.ic_num_three_gray, R.drawable.ic_num_four_gray);
                        setLinearVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        break;
                    case 3:
                        btn_next.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        tv_amount.setText(tv_products_total.getText().toString());
                        tv_payee_name.setText(et_email.getText().toString());
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_gray, R.drawable.ic_num_three_purple, R.drawable.ic_num_four_gray);
                        setLinearVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                        break;
                }
                MyLog.debug("current_page", current_page + "");
            }
        });
        // Opens the dialog where one service line is entered.
        view.findViewById(R.id.add_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAddServiceDialog();
            }
        });
        // Recent recipients load each time the view is built; choosing one fills the email field.
        getLastUsers();
        final TextView tv_currency = view.findViewById(R.id.tv_currency);
        // The account menu is filled once per view by SettingsUtils and anchored to the currency
        // label.
        final PopupMenu account_popup = new PopupMenu(getActivity(), tv_currency);
        SettingsUtils.setUpAccountPopupMenu(account_popup);
        tv_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on each tap, replacing the previous one; picking an
                // item shows its title on the label and stores its id as account_id.
                account_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        tv_currency.setText(item.getTitle().toString().trim());
                        account_id = item.getItemId();
                        return true;
                    }
                });
                // Shows the menu after the listener is in place, so a pick is always handled.
                account_popup.show();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the summary email and amount plus whatever the name and phone fields hold,
                // which can be empty for a member. The amount keeps only digits and dots, so "40.0
                // USD" becomes "40.0".
                requestInvocie(tv_payee_name.getText().toString(), tv_amount.getText().toString().replaceAll("[^\\d.]", ""), et_name.getText().toString(), et_phone.getText().toString());
            }
        });
        // Commission texts come from lookup data cached in Hawk as a string and parsed with Gson
        // into LookUpData.
        LookUpData dataLookup = GsonTransformer.transform(Hawk.get("lookUpData").toString(), LookUpData.class);
        final TextView visa_com = view.findViewById(R.id.visa_com);
        TextView papal_com = view.findViewById(R.id.papal_com);
        TextView palpay_com = view.findViewById(R.id.palpay_com);

        // Covers a view rebuilt after the recipient was marked a non-member; on the live view the
        // Next handler hides the option itself.
        if (isNonMember) {
            relative_palpay.setVisibility(View.GONE);
        }
        // On API 24 and above the HTML stays styled text in compact mode; older versions use the
        // one-argument fromHtml and then toString, which keeps only the plain characters.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            visa_com.setText(Html.fromHtml(dataLookup.getCommission_bop().getContent(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            visa_com.setText(Html.fromHtml(dataLookup.getCommission_bop().getContent()).toString());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            papal_com.setText(Html.fromHtml(dataLookup.getCommission_paypal().getContent(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            papal_com.setText(Html.fromHtml(dataLookup.getCommission_paypal().getContent()).toString());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            palpay_com.setText(Html.fromHtml(dataLookup.getCommission_palpay().getContent(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            palpay_com.setText(Html.fromHtml(dataLookup.getCommission_palpay().getContent()).toString());
        }
        // Each option colors itself, resets the other two to the outlined drawable and records its
        // index; tapping the option already selected changes nothing.
        relative_bop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaymentMethode != 0) {
                    relative_bop.setBackgroundColor(getResources().getColor(R.color.payment));
                    relative_paypal.setBackgroundResource(R.drawable.stork_round_rect_purple);
                    relative_palpay.setBackgroundResource(R.drawable.stork_round_rect_purple);
                    selectedPaymentMethode = 0;
                }
            }
        });
        relative_paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaymentMethode != 1) {
                    relative_paypal.setBackgroundColor(getResources().getColor(R.color.payment));
                    relative_bop.setBackgroundResource(R.drawable.stork_round_rect_purple);
                    relative_palpay.setBackgroundResource(R.drawable.stork_round_rect_purple);
                    selectedPaymentMethode = 1;
                }
            }
        });
        relative_palpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaymentMethode != 2) {
                    relative_palpay.setBackgroundColor(getResources().getColor(R.color.payment));
                    relative_bop.setBackgroundResource(R.drawable.stork_round_rect_purple);
                    relative_paypal.setBackgroundResource(R.drawable.stork_round_rect_purple);
                    selectedPaymentMethode = 2;
                }
            }
        });
        return view;
    }

    /**
     * Shows a full-screen dialog with a transparent background where one service line is entered.
     * The line total updates as quantity or price changes, and Add appends the line to
     * productJsonArray and adds its total to the running total.
     */
    private void ShowAddServiceDialog() {
        final Dialog popupView = new Dialog(getContext());
        popupView.setContentView(R.layout.dialog_add_service);
        // requireNonNull stops here if the dialog has no window, so the next line can use the same
        // window without a check.
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The dialog is shown before its views are looked up; the lookups still work because the
        // content view was set above.
        popupView.show();
        final EditText et_product_name = popupView.findViewById(R.id.et_product_name);
        final EditText et_product_quantity = popupView.findViewById(R.id.et_product_quantity);
        final EditText et_product_price = popupView.findViewById(R.id.et_product_price);
        final TextView tv_total = popupView.findViewById(R.id.tv_total);
        // Both watchers recompute the same product of price and quantity, whichever field changed.
        et_product_quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        // Example: price "7.5" and quantity "2" show "15.0"; price "7.5" with
                        // quantity "abc" throws NumberFormatException and shows "0".
                        tv_total.setText("" + Double.parseDouble(et_product_price.getText().toString()) * Double.parseDouble(et_product_quantity.getText().toString()));
                    } catch (NumberFormatException e) {
                        // the other field is still empty or not a number yet
                        tv_total.setText("0");
                    }
                } else {
                    // Clearing the edited field shows "0" without parsing.
                    tv_total.setText("0");
                }

            }
        });
        // Mirror of the quantity watcher, so the total stays current whichever field is typed
        // last.
        et_product_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        tv_total.setText("" + Double.parseDouble(et_product_price.getText().toString()) * Double.parseDouble(et_product_quantity.getText().toString()));
                    } catch (NumberFormatException e) {
                        // the other field is still empty or not a number yet
                        tv_total.setText("0");
                    }
                } else {
                    tv_total.setText("0");
                }
            }
        });
        Button btn_add_service = popupView.findViewById(R.id.btn_add_service);
        // Stores the line only when all three fields hold text; in every case the dialog then
        // closes.
        btn_add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SettingsUtils.setEditTextEmptyError(getContext(), et_product_name);
                    SettingsUtils.setEditTextEmptyError(getContext(), et_product_quantity);
                    SettingsUtils.setEditTextEmptyError(getContext(), et_product_price);
                    if (!TextUtils.isEmpty(et_product_name.getText().toString()) && !TextUtils.isEmpty(et_product_quantity.getText().toString()) && !TextUtils.isEmpty(et_product_price.getText().toString())) {
                        JSONObject jsObject = new JSONObject();
                        jsObject.put("product", et_product_name.getText().toString().trim());
                        jsObject.put("quantity", et_product_quantity.getText().toString().trim());
                        jsObject.put("price", et_product_price.getText().toString().trim());
                        // The line total is the product shown in the dialog, so it is "0" when
                        // price or quantity was not a number.
                        jsObject.put("total", tv_total.getText().toString().trim());
                        // Appended to the shared array; entering the same service twice keeps two
                        // separate lines.
                        productJsonArray.put(jsObject);
                        MyLog.debug("productJsonArray", jsObject.toString());
                        // The layout manager and adapter are set on every add, which also attaches
                        // a replacement adapter created by Previous.
                        rv_invoice_product.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_invoice_product.setAdapter(adapter);
                        // Example: total text "25.0 USD" keeps only digits and dots and parses as
                        // 25.0; adding a line total of 15.0 gives "40.0" plus a space and the
                        // account's currency. After a reset the text "0" parses as 0.
                        double prices = Double.parseDouble(tv_products_total.getText().toString().replaceAll("[^\\d.]", ""));
                        tv_products_total.setText(prices + Double.parseDouble(tv_total.getText().toString()) + " " + SettingsUtils.getAccountCurrency(String.valueOf(account_id)));
                    }
                } catch (Exception ignored) {

                }
                // Runs whether or not the line was added, so an exception inside the try closes
                // the dialog without any message.
                popupView.dismiss();
            }
        });
        // The close icon and the dismiss view both close the dialog without adding anything.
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
    }

    /**
     * Sets the top drawable of each step label from the four drawable ids, steps one to four; the
     * 0 arguments leave the start, end and bottom slots empty. Callers pass the purple icon for
     * the current step and gray for the rest.
     */
    private void setClickedImage(int one, int two, int three, int four) {
        tv_one.setCompoundDrawablesRelativeWithIntrinsicBounds(0, one, 0, 0);
        tv_two.setCompoundDrawablesRelativeWithIntrinsicBounds(0, two, 0, 0);
        tv_three.setCompoundDrawablesRelativeWithIntrinsicBounds(0, three, 0, 0);
        tv_four.setCompoundDrawablesRelativeWithIntrinsicBounds(0, four, 0, 0);
    }

    /**
     * Applies the four visibility values to the step panels in order; every caller passes VISIBLE
     * for one panel and GONE for the rest.
     */
    private void setLinearVisibility(int one, int two, int three, int four) {
        linear_one.setVisibility(one);
        linear_two.setVisibility(two);
        linear_three.setVisibility(three);
        linear_four.setVisibility(four);
    }


    /**
     * Posts the stored token with filter "1" and on success fills the horizontal recent-recipient
     * list; a false status shows the server message in an error dialog.
     */
    private void getLastUsers() {
        // requireNonNull throws if the fragment has no context when the request starts.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.lastUsers;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Shared header and parameter setup runs before the token is added to the same parameters.
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("filter", "1");
        MyLog.debug("lastUsers", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The progress dialog is dismissed before parsing, so a malformed reply does not
                // leave it spinning.
                sweetAlertDialog.dismiss();
                MyLog.debug("lastUsers", response.toString());
                try {
                    // The message is read first; if "msg" is missing, getString throws
                    // JSONException, the catch swallows it and nothing else here runs.
                    String message = response.getString("msg");
                    // Each reply carries a token that replaces the stored one, so the next request
                    // sends the newest value.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<LastUser> lastUserArrayList = new ArrayList<>();
                        // Each element of "data" is turned into a LastUser through its JSON text.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            lastUserArrayList.add(GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), LastUser.class));
                        }
                        // This local adapter is separate from the invoice adapter field of the
                        // same name.
                        LastUsersRecyclerAdapter adapter = new LastUsersRecyclerAdapter(getContext(), lastUserArrayList, new LastUsersRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, LastUser item) {
                                // Tapping a recent recipient only fills the email; the user still
                                // presses Next to look it up.
                                et_email.setText(item.getReEmail());
                            }
                        });
                        // Horizontal, not reversed, layout for the recipient strip.
                        rv_last_user.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                        rv_last_user.setAdapter(adapter);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException ignored) {
                }
            }

            // This overload receives the failed reply as text and the next one as a JSON object;
            // both dismiss the progress dialog and show the connection error helper.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("lastUsers", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("lastUsers", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Looks up the email. A true status advances to step two; a false one reveals the alert and
     * the name and phone fields and switches step one to the non-member path. Network failures
     * leave the page where it was.
     */
    private void getProfileByEmail(final String Email) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.getProfileByEmail;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("email", Email);
        MyLog.debug("getProfileByEmail", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The progress dialog is dismissed first, so a reply that fails parsing still
                // clears it.
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("getProfileByEmail", response.toString());
                try {
                    // The value is unused, but the call still ends the handler through the catch
                    // when a reply has no "msg".
                    response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        // The advance happens here rather than in the Next handler, so
                        // current_page goes from 1 to 2 only after a positive reply.
                        current_page++;
                        setClickedImage(R.drawable.ic_num_one_gray, R.drawable.ic_num_two_purple, R.drawable.ic_num_three_gray, R.drawable.ic_num_four_gray);
                        setLinearVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    } else {
                        tv_alert.setVisibility(View.VISIBLE);
                        linear_details.setVisibility(View.VISIBLE);
                        // Nothing in this class sets it back to false, so later Next presses on
                        // step one take the non-member branch.
                        isNonMember = true;
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or server failure: the step stays at one and isNonMember is left
                // unchanged.
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("getProfileByEmail", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("getProfileByEmail", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Posts an invitation for the email; on a true status it shows the message and opens the
     * invoices screen with a back stack entry, otherwise it shows the message in an error dialog.
     */
    private void sendEmailInvite(final String Email) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.sendEmailInvite;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        // The parameter name "uesr_email" is sent exactly as written.
        params.add("uesr_email", Email);
        MyLog.debug("sendEmailInvite", params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("sendEmailInvite", response.toString());
                try {
                    String message = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        DialogUtils.showSuccessDialog(getContext(), message);
                        // The success dialog is shown before the screen swap.
                        FragmentUtils.replaceFragmentWithBackStack(getContext(), new InvoicesFragment(), R.id.content_main_frame);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("sendEmailInvite", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("sendEmailInvite", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Posts the invoice: recipient email, account id, the service array as JSON text, amount, the
     * new-user name and phone, and the payment method name. On a true status it shows the message
     * and returns to the home screen; on false it shows the message as an error and stays on the
     * summary.
     */
    private void requestInvocie(String to_email, String total_amount, String user_name, String user_phone) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        String url = APIConstants.requestInvocie;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), client, params);
        params.add("token", Hawk.get("token").toString());
        params.add("to_email", to_email);
        // account_id is non-zero here, because step two cannot be passed while it is 0.
        params.add("account_id", String.valueOf(account_id));
        // Example: one line gives
        // [{"product":"Cleaning","quantity":"2","price":"7.5","total":"15.0"}]; every value is the
        // string as typed or shown.
        params.add("invoice", productJsonArray.toString());
        params.add("total_amount", total_amount);
        params.add("user_phone_new", user_phone);
        params.add("user_name_new", user_name);
        // The option handlers only ever store 0, 1 or 2, so one of these cases always adds the
        // method.
        switch (selectedPaymentMethode) {
            case 0:
                params.add("paymentmethod", "bop");
                break;
            case 1:
                params.add("paymentmethod", "paypal");
                break;
            case 2:
                params.add("paymentmethod", "palpay");
                break;
        }
        MyLog.debug("requestInvocie", params.toString());
        // The handler methods below dismiss the progress dialog on both success and failure.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("requestInvocie", response.toString());
                try {
                    String message = response.getString("msg");
                    if (response.getBoolean("status")) {
                        // The message dialog is shown before the home screen replaces this one.
                        DialogUtils.showSuccessDialog(getContext(), message);
                        FragmentUtils.replaceFragment(getContext(), new HomeFragment(), R.id.content_main_frame);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("requestInvocie", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("requestInvocie", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }

    /**
     * Makes the root view focusable and focused so it receives key events, then maps the hardware
     * back key to the home screen.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without focus in touch mode the key listener below would not get the back key.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up acts, so one press navigates once; returning true consumes it, while
                // key-down and other keys return false for normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        FragmentUtils.replaceFragment(getActivity(), new HomeFragment(), R.id.content_main_frame);
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
