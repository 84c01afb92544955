/*
 * Shows a list of AccountMovement records as rv_transactions_row rows, one row per list entry.
 * Each row shows the sender name, the activity date and the note, plus a Picasso-loaded picture
 * when a photo address is present. The int passed at construction decides for the whole list
 * whether that picture is shown. Item ids and view types are both the row position, so the
 * RecyclerView keeps a separate holder pool per position.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.AccountMovement;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AccountMovementsRecyclerAdapter extends RecyclerView.Adapter<AccountMovementsRecyclerAdapter.ViewHolder> {
    private final List<AccountMovement> transactionList;
    private Context context;
    private int type;

    /**
     * The list is held by reference, so later changes to it appear once the caller notifies the
     * adapter. Stable ids are switched on here, which makes getItemId the identity RecyclerView
     * matches rows by.
     */
    public AccountMovementsRecyclerAdapter(Context context, List<AccountMovement> transactionList, int type) {
        this.context = context;
        this.transactionList = transactionList;
        this.type = type;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_transactions_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_name.setText(transactionList.get(position).getFromName());
        holder.tv_date.setText(transactionList.get(position).getActivityDate());
        holder.tv_status.setText(transactionList.get(position).getNote());
        // Only a non-null, non-empty photo string is loaded, with the mtc drawable shown until
        // Picasso finishes; otherwise the image view is left as it is.
        if (transactionList.get(position).getPhoto() != null && !transactionList.get(position).getPhoto().equals("") ) {
            Picasso.with(context).load(transactionList.get(position).getPhoto())
                    .placeholder(R.drawable.mtc)
                    .into(holder.imv_user);
        }

        // A type of 0 hides the picture with GONE, which also frees its space; any other value
        // shows it.
        if (type == 0) holder.imv_user.setVisibility(View.GONE);
        else holder.imv_user.setVisibility(View.VISIBLE);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    @Override
    public int getItemCount() {
        return transactionList.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so it stays the same only while entries keep their places; an
        // insert at the top gives every later row a new id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView imv_user;
        private final TextView tv_name;
        private final TextView tv_date;
        private final TextView tv_status;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            imv_user = view.findViewById(R.id.imv_user);
            tv_name = view.findViewById(R.id.tv_name);
            tv_date = view.findViewById(R.id.tv_date);
            tv_status = view.findViewById(R.id.tv_status);
        }
    }


}
