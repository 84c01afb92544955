/*
 * Shows the services the user has, each row with company, service name, date, a description tagged
 * with the service's main id, and an optional company logo loaded by Picasso. It only displays the
 * list it is given: no click handling is attached to rows. Item ids and view types both equal the
 * position.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.MyService;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyServiceRecyclerAdapter extends RecyclerView.Adapter<MyServiceRecyclerAdapter.ViewHolder> {

	private Context context;
	private final List<MyService> serviceList;

	public MyServiceRecyclerAdapter(Context context, List<MyService> serviceList) {
		this.context = context;
		this.serviceList = serviceList;
		this.setHasStableIds(true);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_my_service_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		holder.tv_service_company.setText(serviceList.get(position).getServiceCo());
		holder.tv_service_name.setText(serviceList.get(position).getSeriveName());
		holder.tv_service_date.setText(serviceList.get(position).getDate());
		// Appends the main id after the description, e.g. description "Water bill" and main id 42
		// give "Water bill - ID: 42".
		holder.tv_service_disc.setText(serviceList.get(position).getServiceDesc() + " - ID: " + serviceList.get(position).getServiceMainId());

		// The logo is loaded only for a non-null, non-empty image address; until Picasso delivers
		// it, the mtc drawable is shown as placeholder.
		if (serviceList.get(position).getImage() != null &&
				!serviceList.get(position).getImage().equals("")) {
			Picasso.with(context)
					.load(serviceList.get(position).getImage())
					.placeholder(R.drawable.mtc)
					.into(holder.imv_company_logo);
		}
	}

	@Override
	public int getItemCount() {
		return serviceList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position gets its own view type, so a holder bound to one position is never rebound
		// to another.
		return position;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final View mView;
		private final TextView tv_service_name, tv_service_company, tv_service_disc, tv_service_date;
		private final ImageView imv_company_logo;

		private ViewHolder(View view) {
			super(view);

			mView = view;

			this.imv_company_logo = mView.findViewById(R.id.imv_company_logo);
			this.tv_service_name = mView.findViewById(R.id.tv_service_name);
			this.tv_service_company = mView.findViewById(R.id.tv_service_company);
			this.tv_service_disc = mView.findViewById(R.id.tv_service_disc);
			this.tv_service_date = mView.findViewById(R.id.tv_service_date);
		}
	}
}
