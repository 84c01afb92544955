/*
 * Lists invoices in a RecyclerView and lets the user act on unpaid ones. Each bind fills name,
 * amount, date, status and products from the Invoices item at that position, loads its photo with
 * Picasso when one is set, and then decides from the constructor's type and the item's isPaid
 * value whether to show the two action buttons. A button press only reports the item and a short
 * action code string to the OnItemClickListener given at construction; the adapter takes no action
 * itself. Item ids and view types both equal the position.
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
import com.dalvelin.billbusiness.models.Invoices;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InvoicesRecyclerAdapter extends RecyclerView.Adapter<InvoicesRecyclerAdapter.ViewHolder> {

	private Context context;
	private final List<Invoices> transactionList;
	private OnItemClickListener mListener;
	/**
	 * Selects the button labels and action codes: 1 gives pay and reject, 2 gives remind and
	 * cancel, and any other value shows no buttons.
	 */
	private int type;

	public interface OnItemClickListener {
		/**
		 * action is one of "1", "2", "3" or "4", depending on which button was pressed under which
		 * type.
		 */
		void onItemClick(Invoices invoices, String action);
	}

	public InvoicesRecyclerAdapter(Context context, List<Invoices> transactionList, int type, OnItemClickListener listener) {
		this.context = context;
		this.transactionList = transactionList;
		this.type = type;
		this.mListener = listener;
		this.setHasStableIds(true);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_invoices_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		holder.tv_name.setText(transactionList.get(position).getName());
		// Joins the total and the currency value with a single space, e.g. a total of 150 and
		// currency "USD" show as "150 USD".
		holder.tv_amount.setText(transactionList.get(position).getTotal() + " " + transactionList.get(position).getCarrncy());
		holder.tv_date.setText(transactionList.get(position).getDate());
		holder.tv_status.setText(transactionList.get(position).getIsPaidText());
		holder.tv_products.setText(transactionList.get(position).getProduct());

		// Only a non-null, non-empty photo is loaded, with the mtc drawable shown until it
		// arrives; otherwise the image view keeps what it already shows.
		if (transactionList.get(position).getPhoto() != null &&
				!transactionList.get(position).getPhoto().equals("")) {
			Picasso.with(context)
					.load(transactionList.get(position).getPhoto())
					.placeholder(R.drawable.mtc)
					.into(holder.imv_user);
		}

		// Both buttons are hidden first, so a paid invoice, or any type other than 1 or 2, leaves
		// them hidden even in a holder that showed them before.
		holder.btn_pay_remind.setVisibility(View.GONE);
		holder.btn_reject_cancel.setVisibility(View.GONE);

		// For type 1 with isPaid 0, the first button sends "1" and the second sends "4".
		if (type == 1 && transactionList.get(position).getIsPaid() == 0) {
			holder.btn_pay_remind.setVisibility(View.VISIBLE);
			holder.btn_reject_cancel.setVisibility(View.VISIBLE);
			holder.btn_pay_remind.setText(context.getResources().getString(R.string.pay));
			holder.btn_reject_cancel.setText(context.getResources().getString(R.string.reject));
			holder.btn_pay_remind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is looked up again from the list with the position captured at bind
					// time.
					mListener.onItemClick(transactionList.get(position), "1");
				}
			});
			holder.btn_reject_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemClick(transactionList.get(position), "4");
				}
			});
		} else if (type == 2 && transactionList.get(position).getIsPaid() == 0) {
			// Reached for type 2 with isPaid 0: the first button sends "2" and the second sends
			// "3".
			holder.btn_pay_remind.setVisibility(View.VISIBLE);
			holder.btn_reject_cancel.setVisibility(View.VISIBLE);
			holder.btn_pay_remind.setText(context.getResources().getString(R.string.remind));
			holder.btn_reject_cancel.setText(context.getResources().getString(R.string.cancel));
			holder.btn_pay_remind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemClick(transactionList.get(position), "2");
				}
			});
			holder.btn_reject_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemClick(transactionList.get(position), "3");
				}
			});
		}

		// The whole row gets a click listener whose body is empty, so tapping the row outside the
		// buttons does nothing.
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so RecyclerView never hands a holder from one
		// position to another.
		return position;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final View mView;
		private final TextView tv_name, tv_amount, tv_date, tv_status, tv_products;
		private final ImageView imv_user;
		private final Button btn_pay_remind, btn_reject_cancel;

		private ViewHolder(View view) {
			super(view);

			mView = view;

			this.imv_user = mView.findViewById(R.id.imv_user);
			this.btn_pay_remind = mView.findViewById(R.id.btn_pay_remind);
			this.btn_reject_cancel = mView.findViewById(R.id.btn_reject_cancel);
			this.tv_name = mView.findViewById(R.id.tv_name);
			this.tv_amount = mView.findViewById(R.id.tv_amount);
			this.tv_status = mView.findViewById(R.id.tv_status);
			this.tv_date = mView.findViewById(R.id.tv_date);
			this.tv_products = mView.findViewById(R.id.tv_products);
		}
	}
}
