/*
 * Shows Bonus records as rv_bonus_row rows with sender, receiver, amount with currency, date and
 * note. A Picasso-loaded image is added when an image address is present. Ids and view types are
 * both the row position, so each position has its own id and its own holder pool.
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
import com.dalvelin.billbusiness.models.Bonus;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BonusRecyclerAdapter extends RecyclerView.Adapter<BonusRecyclerAdapter.ViewHolder> {
    private final List<Bonus> bonusList;
    private Context context;

    public BonusRecyclerAdapter(Context context, List<Bonus> bonusList) {
        this.context = context;
        this.bonusList = bonusList;
        // With stable ids on, the position-based ids from getItemId are what RecyclerView matches
        // rows by when the list changes.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_bonus_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_name.setText(bonusList.get(position).getFrom());
        // Amount and currency are joined by one space, e.g. a bal of "20" and currency "EUR" show
        // as "20 EUR".
        holder.tv_bonus.setText(bonusList.get(position).getBal() + " " + bonusList.get(position).getCurrency());

        holder.tv_date.setText(bonusList.get(position).getDate());
        holder.tv_activity.setText(bonusList.get(position).getNote());
        holder.tv_to.setText(bonusList.get(position).getTo());
        // A null or empty image string skips loading and leaves the image view unchanged;
        // otherwise the mtc drawable shows until Picasso finishes.
        if (bonusList.get(position).getImge() != null && !bonusList.get(position).getImge().equals("") ) {
            Picasso.with(context).load(bonusList.get(position).getImge())
                    .placeholder(R.drawable.mtc)
                    .into(holder.imv_user);
        }


    }


    @Override
    public int getItemCount() {
        return bonusList.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder made for one
        // position is reused only for that same position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView imv_user;
        private final TextView tv_name;
        private final TextView tv_bonus;
        private final TextView tv_date;
        private final TextView tv_activity;
        private final TextView tv_to;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            imv_user = view.findViewById(R.id.imv_user);
            tv_name = view.findViewById(R.id.tv_name);
            tv_activity = view.findViewById(R.id.tv_activity);
            tv_bonus = view.findViewById(R.id.tv_bonus);
            tv_date = view.findViewById(R.id.tv_date);
            tv_to = view.findViewById(R.id.tv_to);
        }
    }


}
