/*
 * Lists service categories by name and opens a SadadServicesFragment for the tapped one. The tap
 * packs the ServiceCategory into the fragment's arguments Bundle and hands the fragment to
 * FragmentUtils.replaceFragmentWithBackStack together with the content_main_frame container id, so
 * navigation happens inside the adapter rather than through a listener. Item ids and view types
 * both equal the position.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.money.SadadServicesFragment;
import com.dalvelin.billbusiness.models.ServiceCategory;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;

import java.util.List;

public class ServiceCategoryRecyclerAdapter extends RecyclerView.Adapter<ServiceCategoryRecyclerAdapter.ViewHolder> {

	private Context context;
	private final List<ServiceCategory> serviceCategoryList;

	public ServiceCategoryRecyclerAdapter(Context context, List<ServiceCategory> serviceCategoryList) {
		this.context = context;
		this.serviceCategoryList = serviceCategoryList;
		this.setHasStableIds(true);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_service_category_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		holder.tv_service_category.setText(serviceCategoryList.get(position).getName());

		// The position is captured when the row is bound and used to pick the category when the
		// tap happens.
		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh fragment and Bundle are built on each tap, so repeated taps each carry
				// their own category.
				SadadServicesFragment fragment = new SadadServicesFragment();
				Bundle bundle = new Bundle();
				// The category goes under the "sadad" key, which the opened fragment must read.
				bundle.putSerializable("sadad", serviceCategoryList.get(position));
				// Arguments are attached before the fragment is handed on, since Android rejects
				// setArguments once a fragment's state has been saved.
				fragment.setArguments(bundle);
				FragmentUtils.replaceFragmentWithBackStack(context, fragment, R.id.content_main_frame);
			}
		});
	}

	@Override
	public int getItemCount() {
		return serviceCategoryList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so a holder is only reused for the same position.
		return position;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final View mView;
		private final TextView tv_service_category;

		private ViewHolder(View view) {
			super(view);

			mView = view;

			this.tv_service_category = mView.findViewById(R.id.tv_service_category);
		}
	}
}
