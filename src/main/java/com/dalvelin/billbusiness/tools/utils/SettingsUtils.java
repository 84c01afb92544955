/*
 * Groups the screen helpers: network error alerts, EditText behaviour, a date picker and date
 * formatting, popup menus and content-Uri path lookup. The popup menus are filled from JSON arrays
 * kept in Hawk under "userAccounts" and "systemCurrencies". getAccountCurrency reads the same
 * account list. The Hawk-reading methods swallow every exception and leave a partial or empty
 * result.
 */
package com.dalvelin.billbusiness.tools.utils;

import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.Account;
import com.dalvelin.billbusiness.models.Currency;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;
import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.hawk.Hawk;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;

public class SettingsUtils {

    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * ConnectivityManager counts as offline.
     */
    private static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isOnline = (activeNetwork != null) && (activeNetwork.isConnected());
        }
        return isOnline;
    }


    /**
     * When the device is online, the failure is shown with the throwable's own message. When
     * offline, a fixed "check internet connection" text is shown instead, whatever the throwable
     * says.
     */
    public static void showInternetError(Context context, Throwable t) {
        if (isOnline(Objects.requireNonNull(context))) {
            DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE, t.getMessage());
        } else {
            DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE,
                    context.getResources().getString(R.string.check_internet_connection));
        }
    }


    /**
     * Only sets the error. A field that is already filled keeps any error set earlier.
     */
    public static void setEditTextEmptyError(Context context, EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setError(context.getResources().getString(R.string.required_field));
        }
    }


    /**
     * The typed amount as a number; text that is none, such as a lone ".", counts as 0.
     */
    public static double parseAmount(String amount) {
        try {
            // For example "12.5" gives 12.5 and "abc" gives 0. A null string throws
            // NullPointerException, which this catch does not handle.
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * The hint disappears on the first touch and comes back only when focus leaves. Returning
     * false lets the touch still move focus and the cursor. Both listeners replace any already on
     * the field.
     */
    public static void setEditTextHint(final EditText editText, final String hint) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editText.setHint("");
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    editText.setHint(hint);
                }
            }
        });
    }

    /**
     * Each click opens the picker at today's date, not at the date already shown. The chosen date
     * is written as yyyy-MM-dd in Locale.US, so the digits stay ASCII.
     */
    public static void openCalender(final Context context, final TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar date_calender = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        date_calender.set(Calendar.YEAR, year);
                        // Both the picker and Calendar.MONTH count months from 0, so the value
                        // needs no shift.
                        date_calender.set(Calendar.MONTH, monthOfYear);
                        date_calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        Date strDate = date_calender.getTime();
                        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        textView.setText(df2.format(strDate));
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(context, date, date_calender
                        .get(Calendar.YEAR), date_calender.get(Calendar.MONTH),
                        date_calender.get(Calendar.DAY_OF_MONTH));
                // Days after now are disabled, so no future date can be picked.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });
    }

    /**
     * Keeps only the part before "T" and parses it as yyyy-MM-dd, then writes "day month year".
     * For example, a timestamp in March gives its day, then "Mar,", then the year. Any parse
     * failure, or a null input, returns the input unchanged.
     */
    public static String getDate(Context context, String dateInp) {
        String date = dateInp;
        try {
            String[] strArray = dateInp.split("T");
            if (strArray.length > 0) {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date d = parser.parse(strArray[0]);
                Calendar c = Calendar.getInstance();
                c.setTime(d);

                // Indexed by Calendar.MONTH, 0 to 11, in calendar order. Each English name carries
                // its own trailing comma.
                String[] monthsE = {"Jan,", "Feb,", "Mar,", "Apr,", "May,", "Jun,", "Jul,", "Aug,", "Sep,", "Oct,", "Nov,", "Dec,"};
                String[] monthsA = {"يناير", "فبراير", "مارس", "ابريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر", "اكتوبر", "نوفمبر", "ديسمبر"};
                // Only the "en" language code gets English month names; every other code falls
                // through to Arabic.
                if (LocaleUtils.getLanguage(context).equals("en")) {
                    date = c.get(c.DAY_OF_MONTH) + " " + monthsE[c.get(c.MONTH)] + " " + c.get(c.YEAR);
                } else {
                    date = c.get(c.DAY_OF_MONTH) + " " + monthsA[c.get(c.MONTH)] + " " + c.get(c.YEAR);
                }
            }
        } catch (Exception ex) {
            return date;
        }
        return date;
    }

    public static void showInfiniteSnackbar(View view, String msg) {
        try {
            // The snackbar stays until it is swiped away or replaced. If Snackbar.make finds no
            // suitable parent for the view it throws, and the error is silently ignored here.
            Snackbar infinitySnackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);
            infinitySnackbar.show();
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the menu from scratch. Only accounts whose status is "1" get an item, with the
     * account id parsed as the item id so a click maps back to the account. A bad JSON entry, a
     * non-numeric id or a null status stops the loop, and items already added are kept.
     */
    public static void setUpAccountPopupMenu(PopupMenu popupMenu) {
        try {
            popupMenu.getMenu().clear();
            if (Hawk.contains("userAccounts")) {
                JSONArray jsonRESULTS = new JSONArray(Hawk.get("userAccounts").toString());

                for (int i = 0; i < jsonRESULTS.length(); i++) {
                    Account account = GsonTransformer.transform(jsonRESULTS.getJSONObject(i).toString(), Account.class);
                    MyLog.debug("getStatusID", account.getStatusID());
                    if (account.getStatusID().equals("1")) {
                        // The label reads as the name followed by the balance and currency symbol
                        // in parentheses.
                        popupMenu.getMenu().add(Menu.NONE, Integer.parseInt(account.getId()), Menu.NONE,
                                account.getAccountName() + " (" + account.getBalance() + " " + account.getCurrencySymbol() + ")");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Every currency is listed, with its id as the item id, and each label uses the Arabic name
     * whatever the app language. A non-numeric id stops the loop silently.
     */
    public static void setUpCurrencyPopupMenu(PopupMenu popupMenu) {
        try {
            popupMenu.getMenu().clear();
            if (Hawk.contains("systemCurrencies")) {
                JSONArray jsonRESULTS = new JSONArray(Hawk.get("systemCurrencies").toString());

                for (int i = 0; i < jsonRESULTS.length(); i++) {
                    Currency currency = GsonTransformer.transform(jsonRESULTS.getJSONObject(i).toString(), Currency.class);
                    popupMenu.getMenu().add(Menu.NONE, Integer.parseInt(currency.getId()), Menu.NONE,
                            currency.getNameAr());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Searches the stored accounts in order for an exact id match. It returns "" when nothing is
     * stored, no id matches or any error occurs.
     */
    public static String getAccountCurrency(String account_id) {
        try {
            if (Hawk.contains("userAccounts")) {
                JSONArray jsonRESULTS = new JSONArray(Hawk.get("userAccounts").toString());
                for (int i = 0; i < jsonRESULTS.length(); i++) {
                    Account account = GsonTransformer.transform(jsonRESULTS.getJSONObject(i).toString(), Account.class);
                    if (account.getId().equals(account_id)) {
                        return account.getCurrencySymbol();
                    }
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Maps a picked Uri to a file system path. Document Uris are first rewritten to a query the
     * content resolver can answer. Content Uris are then queried for the _data column, file Uris
     * give their path directly, and anything else gives null.
     */
    public static String getPath(final Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:Download/a.pdf" gives the external storage
                // directory followed by "/Download/a.pdf". The part before ":" is not used.
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Long.valueOf throws NumberFormatException for a non-numeric id, and this method
                // does not catch it.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // The prefix before ":" picks the media table, and the rest becomes the _id
                // selection. An unknown prefix keeps the document Uri but still applies the
                // selection.
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // try-with-resources closes the cursor. A null cursor or a missing column is caught
            // below.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    return cursor.getString(column_index);
                }

            } catch (Exception e) {
                // Unresolvable paths fall through to null
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // These three checks compare the Uri authority to the system document providers: external
        // storage, downloads and media.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
