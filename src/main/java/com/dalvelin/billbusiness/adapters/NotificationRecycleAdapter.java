/*
 * Shows notifications with a title, body, date and optional image. Title and body pass through
 * Html.fromHtml, so HTML markup in them appears as styled text rather than raw tags, while the
 * date is shown as it is. Rows take no clicks. Item ids and view types both equal the position.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.Notification;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationRecycleAdapter extends RecyclerView.Adapter<NotificationRecycleAdapter.ViewHolder> {

	private Context context;
	private final List<Notification> notificationList;

	public NotificationRecycleAdapter(Context context, List<Notification> notificationList) {
		this.context = context;
		this.notificationList = notificationList;
		this.setHasStableIds(true);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_notification_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		// Tags such as <b> in the title become bold text and entities such as &amp; are decoded to
		// their characters.
		holder.tv_notification_title.setText(Html.fromHtml(notificationList.get(position).getTitle()));
		holder.tv_notification_content.setText(Html.fromHtml(notificationList.get(position).getBody()));
		holder.tv_notification_date.setText(notificationList.get(position).getDate());

		// No placeholder is set here, so the image view shows its layout content until the image
		// loads; a null or empty photo loads nothing at all.
		if (notificationList.get(position).getPhoto() != null &&
				!notificationList.get(position).getPhoto().equals("")) {
			Picasso.with(context)
					.load(notificationList.get(position).getPhoto())
					.into(holder.imv_notification);
		}
	}

	@Override
	public int getItemCount() {
		return notificationList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so holders are never shared between positions.
		return position;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final View mView;
		private final TextView tv_notification_title, tv_notification_content, tv_notification_date;
		private final ImageView imv_notification;

		private ViewHolder(View view) {
			super(view);

			mView = view;

			this.tv_notification_title = mView.findViewById(R.id.tv_notification_title);
			this.tv_notification_content = mView.findViewById(R.id.tv_notification_content);
			this.tv_notification_date = mView.findViewById(R.id.tv_notification_date);
			this.imv_notification = mView.findViewById(R.id.imv_notification);
		}
	}
}
