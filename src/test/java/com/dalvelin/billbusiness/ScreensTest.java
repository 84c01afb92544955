/*
 * Signs a new user in, saves a picture of the home screen as target/home.png, then walks the side
 * menu. Each menu item must put the expected fragment into the content frame and show one of that
 * fragment's views.
 */
package com.dalvelin.billbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvelin.billbusiness.fragment.accounts.ChargeAccountFragment;
import com.dalvelin.billbusiness.fragment.general.AboutFragment;
import com.dalvelin.billbusiness.fragment.general.BonusAwardsFragment;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.dalvelin.billbusiness.fragment.general.InvitationsFragment;
import com.dalvelin.billbusiness.fragment.general.NotificationFragment;
import com.dalvelin.billbusiness.fragment.general.SettingsFragment;
import com.dalvelin.billbusiness.fragment.money.SadadFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every screen of the side menu opens from the start and shows its views.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTestBase {

    @Test
    public void menuOpensEveryScreen() throws Exception {
        MainActivity main = signIn(newUser(), "secret1");
        // Lets late answers, such as the accounts list, land before the picture is taken.
        settle();
        Start.save(main, "target/home.png");

        click(main, R.id.imv_menu);
        assertTrue(view(main, R.id.sv_left_menu).isShown());

        // Each row holds the menu item to tap, the fragment class expected in content_main_frame,
        // and a view of that fragment that must be on screen. About and Contact Us share
        // AboutFragment, and Home comes last so the walk ends where it began.
        Object[][] screens = {{R.id.tv_notifications, NotificationFragment.class, R.id.rv_notifications},
                {R.id.tv_settings, SettingsFragment.class, R.id.linear_lang},
                {R.id.tv_sadad, SadadFragment.class, R.id.rv_service_category},
                {R.id.tv_charge_wallet, ChargeAccountFragment.class, R.id.et_amount},
                {R.id.tv_invitations, InvitationsFragment.class, R.id.rv_invitations},
                {R.id.tv_bonus_program, BonusAwardsFragment.class, R.id.rv_bonus},
                {R.id.tv_about_app, AboutFragment.class, R.id.tv_content},
                {R.id.tv_contact_us, AboutFragment.class, R.id.tv_content},
                {R.id.tv_home, HomeFragment.class, R.id.rv_transactions}};
        for (Object[] screen : screens) {
            click(main, (int) screen[0]);
            settle();
            // Exact classes are compared, so a subclass of the expected fragment would fail.
            assertEquals(screen[1], shown(main, R.id.content_main_frame).getClass());
            assertTrue(view(main, (int) screen[2]).isShown());
        }
        // The last pick has closed the menu again.
        assertTrue(!view(main, R.id.sv_left_menu).isShown());
    }
}
