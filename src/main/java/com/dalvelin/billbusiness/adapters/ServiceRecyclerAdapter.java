/*
 * Lists the services of one category, each with company name, service name, id and an optional
 * company logo. The category id given at construction decides for every row whether the
 * define-payment button is shown; pressing it passes that row's Service to the
 * OnItemClickListener, which does the actual work. Item ids and view types both equal the
 * position.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.Service;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceRecyclerAdapter extends RecyclerView.Adapter<ServiceRecyclerAdapter.ViewHolder> {

	private Context context;
	private final List<Service> serviceList;
	private OnItemClickListener mListener;
	/**
	 * Compared against "8" on each bind; it must be non-null, since equals is called on it.
	 */
	private String category_id;

	public interface OnItemClickListener {
		void onItemClick(Service service);
	}

	public ServiceRecyclerAdapter(Context context, List<Service> serviceList, String category_id, OnItemClickListener listener) {
		this.context = context;
		this.serviceList = serviceList;
		this.category_id = category_id;
		this.mListener = listener;
		this.setHasStableIds(true);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_service_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		holder.tv_company_name.setText(serviceList.get(position).getCompanyName());
		holder.tv_service_name.setText(serviceList.get(position).getServiceName());
		holder.tv_service_id.setText(serviceList.get(position).getId());

		// The logo is loaded only for a non-null, non-empty address, with the mtc drawable shown
		// until it arrives.
		if (serviceList.get(position).getCompanyLogo() != null &&
				!serviceList.get(position).getCompanyLogo().equals("")) {
			Picasso.with(context)
					.load(serviceList.get(position).getCompanyLogo())
					.placeholder(R.drawable.mtc)
					.into(holder.imv_company_logo);
		}

		// Only category "8" shows the button and every other category hides it; both cases are set
		// because a holder may keep the state of an earlier bind.
		if (category_id.equals("8")) {
			holder.btn_define_payment_service.setVisibility(View.VISIBLE);
		} else {
			holder.btn_define_payment_service.setVisibility(View.GONE);
		}

		// The listener is attached whatever the visibility; a GONE button can't be pressed, so
		// only rows in category "8" ever report a click.
		holder.btn_define_payment_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item from the list with the position captured when the row was bound.
				mListener.onItemClick(serviceList.get(position));
			}
		});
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
		// Each position is its own view type, so RecyclerView never rebinds a holder to a
		// different position.
		return position;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final View mView;
		private final TextView tv_company_name, tv_service_name, tv_service_id;
		private final ImageView imv_company_logo;
		private final Button btn_define_payment_service;

		private ViewHolder(View view) {
			super(view);

			mView = view;

			this.imv_company_logo = mView.findViewById(R.id.imv_company_logo);
			this.tv_company_name = mView.findViewById(R.id.tv_company_name);
			this.tv_service_name = mView.findViewById(R.id.tv_service_name);
			this.tv_service_id = mView.findViewById(R.id.tv_service_id);
			this.btn_define_payment_service = mView.findViewById(R.id.btn_define_payment_service);
		}
	}
}
