/*
 * Checks that each of the four menu pages opens AboutFragment showing its own title and body text
 * for a fresh user.
 */
package com.dalvelin.billbusiness.fragment.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;

import org.junit.Test;

public class AboutFragmentTest extends AppTestBase {

    @Test
    public void eachMenuPageShowsItsCachedLookupText() {
        MainActivity main = signIn(newUser(), "secret1");
        // Each row pairs a menu item's view id with the title and content that page must show.
        Object[][] pages = {
                {R.id.tv_about_app, "About the service", "Keep accounts in several currencies, send money, request payments and pay bills."},
                {R.id.tv_use_agreement, "User agreement", "Use the wallet lawfully and keep your password secret."},
                {R.id.tv_privacy_policy, "Privacy policy", "We keep your data only to run your wallet."},
                {R.id.tv_contact_us, "Contact us", "Write to support@example.com."}};
        for (Object[] page : pages) {
            // The id is boxed in an Object array, so it is cast back to Integer.
            click(main, (Integer) page[0]);
            assertTrue(shown(main, R.id.content_main_frame) instanceof AboutFragment);
            assertEquals(page[1], text(main, R.id.tv_title));
            assertEquals(page[2], text(main, R.id.tv_content));
        }
    }
}
