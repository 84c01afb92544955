/*
 * Shows the products of one invoice in a RecyclerView, reading them straight from a JSONArray
 * rather than from a list of models. Each bind turns the JSON object at that position into an
 * InvoiceProduct through GsonTransformer and copies its four fields into the row's text views. The
 * adapter holds the caller's array itself, so clear() empties that same array and then tells the
 * RecyclerView which range went away. Item ids and view types both equal the position.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.models.InvoiceProduct;
import com.dalvelin.billbusiness.tools.transformers.GsonTransformer;

import org.json.JSONArray;
import org.json.JSONException;

public class InvoiceProductsRecyclerAdapter extends RecyclerView.Adapter<InvoiceProductsRecyclerAdapter.ViewHolder> {

	private Context context;
	private final JSONArray jsonArray;

	public InvoiceProductsRecyclerAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.setHasStableIds(true);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_invoice_product_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		// If the object at this position can't be read, the JSONException is swallowed and the
		// row's text views keep whatever they held before.
		try {
			final InvoiceProduct invoiceProduct =
					GsonTransformer.transform(jsonArray.getJSONObject(position).toString(), InvoiceProduct.class);

			holder.tv_product.setText(invoiceProduct.getProduct());
			holder.tv_quantity.setText(invoiceProduct.getQuantity());
			holder.tv_price.setText(invoiceProduct.getPrice());
			holder.tv_total.setText(invoiceProduct.getTotal());

		} catch (JSONException e) { }
	}

	@Override
	public int getItemCount() {
		return jsonArray.length();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the position gives every row its own view type, so a holder is only ever
		// reused for the same position.
		return position;
	}

	public void clear() {
		// The size is read once because each remove(0) shrinks the array; looping on
		// jsonArray.length() with i rising would stop halfway, e.g. 4 items would leave 2.
		int size = this.jsonArray.length();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				jsonArray.remove(0);
			}
			// Notifies once the whole array is empty, covering positions 0 to size-1 in one call;
			// an already empty array sends no notification.
			this.notifyItemRangeRemoved(0, size);
		}

	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final View mView;
		private final TextView tv_product, tv_quantity, tv_price, tv_total;

		private ViewHolder(View view) {
			super(view);

			mView = view;

			this.tv_product = mView.findViewById(R.id.tv_product);
			this.tv_quantity = mView.findViewById(R.id.tv_quantity);
			this.tv_price = mView.findViewById(R.id.tv_price);
			this.tv_total = mView.findViewById(R.id.tv_total);
		}
	}
}
