/*
 * Lists Country records in rv_country_row rows showing the name, the numeric code and an SVG flag
 * fetched through UtilsImageSVG. A tapped country is reported to the OnItemClickListener given at
 * construction. Ids and view types are both the row position.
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
import com.dalvelin.billbusiness.models.Country;
import com.dalvelin.billbusiness.tools.utils.UtilsImageSVG;

import java.util.List;

public class CountryRecycleAdapter extends RecyclerView.Adapter<CountryRecycleAdapter.ViewHolder> {

    private OnItemClickListener mListener;
    private final List<Country> countryList;
    private Context context;

    /**
     * mListener is stored as given and called on every row tap without a check, so it must not be
     * null.
     */
    public CountryRecycleAdapter(Context context, List<Country> countryList,OnItemClickListener mListener) {
        this.context = context;
        this.countryList = countryList;
        this.mListener = mListener;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_country_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_country_name.setText(countryList.get(position).getName());
        holder.tv_country_code.setText(countryList.get(position).getCodeNum());
        // The flag is fetched only for a non-null, non-empty address; rows without one get no
        // fetch call.
        if (countryList.get(position).getFlag() != null && !countryList.get(position).getFlag().equals("") ) {
            UtilsImageSVG.fetchSvg(context, countryList.get(position).getFlag(),holder.imv_country_flag);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position is read from countryList when the tap happens, so the
                // country passed on is whatever sits at that index then.
                mListener.onItemClick(countryList.get(position));

            }
        });
    }


    @Override
    public int getItemCount() {
        return countryList.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder is never shared between positions.
        return position;
    }

    /**
     * Implemented by the screen that owns the list, which receives the chosen Country.
     */
    public interface OnItemClickListener {
        public void onItemClick(Country object);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tv_country_name;
        private final TextView tv_country_code;
        private final ImageView imv_country_flag;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_country_name = view.findViewById(R.id.tv_country_name);
            tv_country_code = view.findViewById(R.id.tv_country_code);
            imv_country_flag = view.findViewById(R.id.imv_country_flag);
        }
    }


}
