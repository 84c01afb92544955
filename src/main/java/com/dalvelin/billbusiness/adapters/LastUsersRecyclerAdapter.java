/*
 * Shows recent users, each with a name and an optional photo, and highlights the one last tapped.
 * The tapped position is kept in row_index; a tap first reports the user to the
 * OnItemClickListener, then stores the position and rebinds every row so the highlight moves. Item
 * ids and view types both equal the position.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.LastUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LastUsersRecyclerAdapter extends RecyclerView.Adapter<LastUsersRecyclerAdapter.ViewHolder> {

	private Context context;
	private final List<LastUser> lastUserList;
	private OnItemClickListener mListener;
	/**
	 * Position of the highlighted row; -1 matches no position, so nothing is highlighted until the
	 * first tap.
	 */
	private int row_index = -1;

	public interface OnItemClickListener {
		void onItemClick(View view, LastUser user);
	}

	public LastUsersRecyclerAdapter(Context context, List<LastUser> lastUserList, OnItemClickListener listener) {
		this.context = context;
		this.lastUserList = lastUserList;
		this.mListener = listener;
		this.setHasStableIds(true);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_last_users_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		holder.tv_user_name.setText(lastUserList.get(position).getName());

		// The photo is loaded only when non-null and non-empty, with the mtc drawable as
		// placeholder while it loads.
		if (lastUserList.get(position).getPhoto() != null &&
				!lastUserList.get(position).getPhoto().equals("")) {
			Picasso.with(context)
					.load(lastUserList.get(position).getPhoto())
					.placeholder(R.drawable.mtc)
					.into(holder.imv_user);
		}

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before row_index changes, so the previous highlight is still
				// recorded while it executes.
				mListener.onItemClick(v, lastUserList.get(position));
				row_index = position;
				// Rebinds all rows, because both the newly tapped row and the previously
				// highlighted one must change look.
				notifyDataSetChanged();
			}
		});

		// Both branches set background and text colour, since a holder may have shown the
		// highlight before; resource 0 removes the background.
		if (row_index == position) {
			holder.linear_user.setBackground(context.getResources().getDrawable(R.drawable.card_item_background));
			holder.tv_user_name.setTextColor(Color.WHITE);
		} else {
			holder.linear_user.setBackgroundResource(0);
			holder.tv_user_name.setTextColor(Color.BLACK);
		}
	}

	@Override
	public int getItemCount() {
		return lastUserList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final View mView;
		private final TextView tv_user_name;
		private final ImageView imv_user;
		private final LinearLayout linear_user;

		private ViewHolder(View view) {
			super(view);

			mView = view;

			this.linear_user = mView.findViewById(R.id.linear_user);
			this.imv_user = mView.findViewById(R.id.imv_user);
			this.tv_user_name = mView.findViewById(R.id.tv_user_name);
		}
	}
}
