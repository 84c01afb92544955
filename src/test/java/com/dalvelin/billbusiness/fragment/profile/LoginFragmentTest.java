package com.dalvelin.billbusiness.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fragment.general.HomeFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

public class LoginFragmentTest extends AppTestBase {

    @Test
    public void signInLandsOnHomeWithAccounts() {
        String email = newUser();
        MainActivity main = signIn(email, "secret1");
        assertTrue(shown(main, R.id.content_main_frame) instanceof HomeFragment);
        assertEquals(1, recycler(main, R.id.rv_accounts).getAdapter().getItemCount());
        assertTrue(Hawk.get("is_login", false));
    }
}
