/*
 * Hosts the signed-in screens in content_main_frame and switches among them from a side menu.
 * onCreate wires the menu button to show or hide sv_left_menu, registers this activity as the
 * click listener for every id in MENU_ITEMS, and puts HomeFragment in the frame. Each menu click
 * hides the menu, picks a fragment by view id and replaces the frame's content with it. The four
 * text pages share AboutFragment and differ only in the "from" argument.
 */
package com.dalvelin.billbusiness;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalvelin.billbusiness.fragment.accounts.ChargeAccountFragment;
import com.dalvelin.billbusiness.fragment.general.AboutFragment;
import com.dalvelin.billbusiness.fragment.general.BonusAwardsFragment;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.fragment.general.InvitationsFragment;
import com.dalvelin.billbusiness.fragment.general.NotificationFragment;
import com.dalvelin.billbusiness.fragment.general.SettingsFragment;
import com.dalvelin.billbusiness.fragment.money.SadadFragment;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;

/**
 * The signed-in screen: HomeFragment in content_main_frame, and a side menu reaching the other
 * screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and read by both click handlers, so it must be assigned before any click can
     * arrive.
     */
    private View sv_left_menu;

    /**
     * Every id here must exist in activity_main, because onCreate calls setOnClickListener on each
     * lookup result without a null check. An id added here also needs a branch in onClick, or it
     * opens HomeFragment.
     */
    private static final int[] MENU_ITEMS = {R.id.tv_home, R.id.tv_notifications, R.id.tv_settings,
            R.id.tv_sadad, R.id.tv_charge_wallet, R.id.tv_invitations, R.id.tv_bonus_program,
            R.id.tv_about_app, R.id.tv_use_agreement, R.id.tv_privacy_policy, R.id.tv_contact_us};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sv_left_menu = findViewById(R.id.sv_left_menu);
        findViewById(R.id.imv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu: VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE.
                sv_left_menu.setVisibility(sv_left_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        for (int id : MENU_ITEMS) findViewById(id).setOnClickListener(this);

        // savedInstanceState is not checked, so each onCreate, including one after a configuration
        // change, starts again on HomeFragment.
        FragmentUtils.replaceFragment(this, new HomeFragment(), R.id.content_main_frame);
    }

    @Override
    public void onClick(View v) {
        // The menu is hidden before navigating, so it does not stay open over the new screen.
        sv_left_menu.setVisibility(View.GONE);
        int id = v.getId();
        Fragment fragment;
        // tv_home has no branch of its own: it and any unlisted id fall to the final else and get
        // a new HomeFragment. A new instance is built on every click, so a screen reopened from
        // the menu starts fresh.
        if (id == R.id.tv_notifications) fragment = new NotificationFragment();
        else if (id == R.id.tv_settings) fragment = new SettingsFragment();
        else if (id == R.id.tv_sadad) fragment = new SadadFragment();
        else if (id == R.id.tv_charge_wallet) fragment = new ChargeAccountFragment();
        else if (id == R.id.tv_invitations) fragment = new InvitationsFragment();
        else if (id == R.id.tv_bonus_program) fragment = new BonusAwardsFragment();
        else if (id == R.id.tv_about_app) fragment = about("about");
        else if (id == R.id.tv_use_agreement) fragment = about("use_agreement");
        else if (id == R.id.tv_privacy_policy) fragment = about("privacy_policy");
        else if (id == R.id.tv_contact_us) fragment = about("contact_us");
        else fragment = new HomeFragment();
        FragmentUtils.replaceFragment(this, fragment, R.id.content_main_frame);
    }

    /** AboutFragment shows the lookup text named by "from". */
    private Fragment about(String from) {
        Fragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        // The four callers pass "about", "use_agreement", "privacy_policy" and "contact_us" under
        // this one key.
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }
}
