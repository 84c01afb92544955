/*
 * Shows sent invitations as rv_invitation_row rows with email, date, a status label and a colour
 * keyed by the status code. A reminder link is offered for invitations whose status is "0".
 * Tapping it posts the email and the stored token to the reminder endpoint while a progress dialog
 * is shown. The reply's token replaces the stored one and, on success, the link is hidden on that
 * row, while network failures close the dialog and show the app's connection error.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.models.Invitation;
import com.dalvelin.billbusiness.tools.utils.DialogUtils;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationRecyclerAdapter extends RecyclerView.Adapter<InvitationRecyclerAdapter.ViewHolder> {
    private final List<Invitation> invitationList;
    private Context context;

    public InvitationRecyclerAdapter(Context context, List<Invitation> invitationList) {
        this.context = context;
        this.invitationList = invitationList;
        // Ids are positions (see getItemId), so they stay the same only while the list order does
        // not change.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_invitation_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tv_email.setText(invitationList.get(position).getEmail());
        // Only the first ten characters of the date are shown, which drops anything after them; a
        // string shorter than ten characters makes substring throw.
        holder.tv_date.setText(invitationList.get(position).getDate().substring(0,10));
        holder.tv_status.setText(invitationList.get(position).getStatus_name());

        // Codes "1", "0" and "2" pick green, gray and orange; any other code leaves whatever
        // background the view already had. getStatus must not return null, since a switch on a
        // null String throws.
        switch (invitationList.get(position).getStatus()){
            case "1":
                holder.tv_status.setBackgroundResource(R.drawable.background_btn_green);
                break;
            case "0":
                holder.tv_status.setBackgroundResource(R.drawable.background_gray);
                break;
            case "2":
                holder.tv_status.setBackgroundResource(R.drawable.background_orange);
                break;
        }

        // INVISIBLE rather than GONE keeps the link's space, so rows line up whether or not the
        // link is shown.
        if (invitationList.get(position).getStatus().equals("0")) holder.tv_remind.setVisibility(View.VISIBLE);
        else holder.tv_remind.setVisibility(View.INVISIBLE);

        holder.tv_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder is passed along so a successful reminder can hide this row's link
                // without rebinding the list.
                reminderUser(invitationList.get(position).getEmail(), holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return invitationList.size();
    }


    private void reminderUser(String email, InvitationRecyclerAdapter.ViewHolder holder) {
        // requireNonNull makes a null context fail here, before any dialog or request exists.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(context), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(context, sweetAlertDialog);
        String url = APIConstants.reminderUser;
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // Headers and base parameters come from AppRepeatedRequest first, and the token and email
        // are added on top of them.
        AppRepeatedRequest.setUpRequestHeader(context, client, params);

        // A token must already be stored under "token", since toString is called on whatever Hawk
        // returns.
        params.add("token", Hawk.get("token").toString());
        params.add("email", email);

        // the token is kept out of the log
        MyLog.debug("reminderUser", "email=" + email );

        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed before parsing, so it closes even if reading the reply
                // fails below.
                sweetAlertDialog.dismiss();
                MyLog.debug("reminderUser", response.optString("msg") );

                try {
                    String msg = response.getString("msg");
                    // The token is saved before status is checked, so it is replaced after a
                    // refused reminder too. A reply without "token" throws into the catch, and no
                    // message is shown.
                    Hawk.put("token", response.get("token")); // get token
                    // Only a true status hides the link; false leaves it visible so the user can
                    // try again.
                    if (response.getBoolean("status")) {
                        DialogUtils.ShowSweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE,msg);
                        holder.tv_remind.setVisibility(View.INVISIBLE);

                    }else{
                        DialogUtils.ShowSweetAlertDialog(context,SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException ignored) {
                }
            }

            // Both failure overloads do the same work: log, close the progress dialog and show the
            // connection error. The loopj handler calls this form for bodies it could not read as
            // JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("reminderUser", throwable.toString()+ "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(context, throwable);
            }

            // Called for failures whose body parsed as a JSON object; the body itself is not used
            // beyond the super call.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode,headers, throwable, errorResponse);
                MyLog.debug("reminderUser", throwable.toString()+ "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(context, throwable);
            }
        });


    }


    public interface onClick{
        void onRemindClick(int position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder, and the position its listener
        // captured, never moves to another row.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tv_email;
        private final TextView tv_date;
        private final TextView tv_status;
        private final TextView tv_remind;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_email = view.findViewById(R.id.tv_email);
            tv_date = view.findViewById(R.id.tv_date);
            tv_status = view.findViewById(R.id.tv_status);
            tv_remind = view.findViewById(R.id.tv_remind);
        }
    }


}
