/*
 * Lists Account objects in one of three row layouts chosen by the type given at construction: a
 * plain account row, a home-screen row with a settings icon, or a management row with id, currency
 * and an enable/disable button. getItemViewType returns the same value for every row, so
 * onCreateViewHolder inflates one layout for the whole list. onBindViewHolder then casts the
 * holder through a switch on that same type. Tapping a row opens AccountDetailsFragment with the
 * account as its argument, while the management row's button reports the account to the
 * OnItemClickListener instead.
 */
package com.dalvelin.billbusiness.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.accounts.AccountDetailsFragment;
import com.dalvelin.billbusiness.fragment.accounts.ManageAccountsFragment;
import com.dalvelin.billbusiness.models.Account;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;

import java.util.ArrayList;

public class AccountRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Set only by the four-argument constructor, and called only by the management row's button,
     * so that layout needs a listener.
     */
    private OnItemClickListener mListener;
    private ArrayList<Account> dataSet;
    private Context mContext;
    /**
     * Fixed per adapter, it selects both the layout in onCreateViewHolder and the branch in
     * onBindViewHolder. The two must map each value to the same holder class, or the cast in the
     * bind step fails.
     */
    private int type;

    /**
     * Receives the account whose enable/disable button was pressed; what happens next is up to the
     * implementer.
     */
    public interface OnItemClickListener {
        public void onItemClick(Account object);
    }


    /**
     * Leaves mListener null, which suits the plain and home layouts because their rows never call
     * it.
     */
    public AccountRecyclerAdapter(Context mContext, ArrayList<Account> data, int type) {
        this.dataSet = data;
        this.mContext = mContext;
        this.type = type;
    }

    public AccountRecyclerAdapter(Context mContext, ArrayList<Account> data, int type, OnItemClickListener mListener) {
        this.dataSet = data;
        this.mContext = mContext;
        this.mListener = mListener;
        this.type = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is whatever getItemViewType returned, which this adapter derives from type
        // alone. Any value other than the home and all-accounts constants falls through to the
        // plain rv_account_row layout.
        if (viewType == Account.HOME_ACCOUNT_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_home_account_row, parent, false);
            return new HomeAccountViewHolder(view);
        } else if (viewType == Account.All_ACCOUNT_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_account_manage_row, parent, false);
            return new AllAccountViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_account_row, parent, false);
            return new AccountViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The result ignores position, so every row shares one view type and one recycled holder
        // pool.
        if (type == Account.HOME_ACCOUNT_TYPE) return Account.HOME_ACCOUNT_TYPE;
        else if (type == Account.All_ACCOUNT_TYPE) return Account.All_ACCOUNT_TYPE;
        else return Account.ACCOUNT_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        // listPosition indexes dataSet directly. A null entry binds nothing, so the holder keeps
        // whatever it showed before.
        final Account object = dataSet.get(listPosition);

        // Loaded once per bind and captured by the row's click handler, which plays it on the row
        // before switching fragments.
        Animation button_click_animation = AnimationUtils.loadAnimation(mContext, R.anim.button_click_animation);


        if (object != null) {
            // The literal cases must match the holder created for the same type: case 1 expects
            // AccountViewHolder, case 2 HomeAccountViewHolder and case 3 AllAccountViewHolder. Any
            // other type value binds nothing.
            switch (type) {
                case 1:
                    final AccountViewHolder customHolder = (AccountViewHolder) holder;
                    customHolder.tv_account_name.setText(object.getAccountName());
                    // Balance and currency symbol are joined by one space, e.g. a balance "150"
                    // and symbol "$" show as "150 $".
                    customHolder.tv_account_money.setText(object.getBalance() + " " + object.getCurrencySymbol());
                    customHolder.tv_account_date.setText(object.getDate());

                    customHolder.tv_account_status.setText(object.getStatus());

                    // Only a status id of exactly "1" gets the green dot; any other string,
                    // including "0", gets red. getStatusID must not return null here.
                    if (object.getStatusID().equals("1"))
                        customHolder.tv_account_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_green, 0, 0, 0);
                    else
                        customHolder.tv_account_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_red, 0, 0, 0);


                    customHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            customHolder.mView.startAnimation(button_click_animation);
                            AccountDetailsFragment fragment = new AccountDetailsFragment();
                            Bundle bundle = new Bundle();
                            // The account travels as a Serializable under the key "account", so
                            // the details screen must read it back with that same key.
                            bundle.putSerializable("account", object);
                            fragment.setArguments(bundle);
                            // The new fragment is handed to FragmentUtils for the
                            // content_main_frame container.
                            FragmentUtils.replaceFragmentWithBackStack(mContext, fragment, R.id.content_main_frame);
                        }
                    });

                    break;

                case 2:
                    HomeAccountViewHolder home_account_holder = (HomeAccountViewHolder) holder;
                    home_account_holder.tv_account_name.setText(object.getAccountName());
                    home_account_holder.tv_account_money.setText(object.getBalance() + " " + object.getCurrencySymbol());

                    home_account_holder.imv_settings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The settings icon opens the account management screen in the same
                            // container, whichever account the row shows.
                            FragmentUtils.replaceFragmentWithBackStack(mContext, new ManageAccountsFragment(), R.id.content_main_frame);
                        }
                    });

                    home_account_holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            home_account_holder.mView.startAnimation(button_click_animation);
                            AccountDetailsFragment fragment = new AccountDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("account", object);
                            fragment.setArguments(bundle);
                            FragmentUtils.replaceFragmentWithBackStack(mContext, fragment, R.id.content_main_frame);
                        }
                    });
                    break;

                case 3:
                    final AllAccountViewHolder all_account_holder = (AllAccountViewHolder) holder;
                    all_account_holder.tv_account_name.setText(object.getAccountName());
                    // Each line is a localized label, a space, then the value; e.g. an account id
                    // of 42 shows as the account_no string followed by " 42".
                    all_account_holder.tv_account_id.setText(mContext.getResources().getString(R.string.account_no) + " " + object.getId());
                    all_account_holder.tv_account_money.setText(mContext.getResources().getString(R.string.balance) + " " + object.getBalance());
                    all_account_holder.tv_account_currency.setText(mContext.getResources().getString(R.string.currency) + " " + object.getCurrencySymbol());
                    all_account_holder.tv_account_status.setText(object.getStatus());

                    // The test here is inverted from case 1: only "0" is red and offered the
                    // enable label, and every other status is green and offered the disable label.
                    if (object.getStatusID().equals("0")){
                        all_account_holder.tv_account_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_red, 0, 0, 0);
                        all_account_holder.btn_enable.setText(mContext.getResources().getString(R.string.enable));
                    }else {
                        all_account_holder.tv_account_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_green, 0, 0, 0);
                        all_account_holder.btn_enable.setText(mContext.getResources().getString(R.string.disable));
                    }

                    all_account_holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            all_account_holder.mView.startAnimation(button_click_animation);
                            AccountDetailsFragment fragment = new AccountDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("account", object);
                            fragment.setArguments(bundle);
                            FragmentUtils.replaceFragmentWithBackStack(mContext, fragment, R.id.content_main_frame);
                        }
                    });

                    // The button is hidden for a non-zero balance and shown for "0", so a recycled
                    // view shows it as its new account needs.
                    all_account_holder.btn_enable.setVisibility(object.getBalance().equals("0") ? View.VISIBLE : View.GONE);


                    all_account_holder.btn_enable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mListener is called without a null check, so it must have been
                            // supplied through the four-argument constructor.
                            mListener.onItemClick(object);
                        }
                    });
                    break;
            }

        }
    }


    @Override
    public int getItemCount() {
        // dataSet must not be null; an empty list simply shows no rows.
        return dataSet.size();
    }

    /**
     * Holder for the plain account row: name, balance, date and a status text whose start drawable
     * is the status dot.
     */
    private class AccountViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tv_account_name;
        private final TextView tv_account_money;
        private final TextView tv_account_date;
        private final TextView tv_account_status;

        private AccountViewHolder(View view) {
            super(view);
            mView = view;
            tv_account_name = view.findViewById(R.id.tv_account_name);
            tv_account_money = view.findViewById(R.id.tv_account_money);
            tv_account_date = view.findViewById(R.id.tv_account_date);
            tv_account_status = view.findViewById(R.id.tv_account_status);
        }
    }

    /**
     * Holder for the home-screen row; imv_settings carries its own click handler, separate from
     * the row's.
     */
    private class HomeAccountViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tv_account_name;
        private final TextView tv_account_money;
        private final ImageView imv_settings;

        private HomeAccountViewHolder(View view) {
            super(view);
            mView = view;
            imv_settings = view.findViewById(R.id.imv_settings);
            tv_account_name = view.findViewById(R.id.tv_account_name);
            tv_account_money = view.findViewById(R.id.tv_account_money);
        }
    }

    /**
     * Holder for the management row; btn_enable's label, visibility and handler are all set again
     * on every bind.
     */
    private class AllAccountViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView tv_account_name;
        private final TextView tv_account_id;
        private final TextView tv_account_money;
        private final TextView tv_account_currency;
        private final TextView tv_account_status;
        private final Button btn_enable;

        private AllAccountViewHolder(View view) {
            super(view);
            mView = view;

            tv_account_name = view.findViewById(R.id.tv_account_name);
            tv_account_id = view.findViewById(R.id.tv_account_id);
            tv_account_money = view.findViewById(R.id.tv_account_money);
            tv_account_currency = view.findViewById(R.id.tv_account_currency);
            tv_account_status = view.findViewById(R.id.tv_account_status);
            btn_enable = view.findViewById(R.id.btn_enable);
        }
    }

}
