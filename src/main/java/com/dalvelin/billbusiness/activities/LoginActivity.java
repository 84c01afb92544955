package com.dalvelin.billbusiness.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.api.APIConstants;
import com.dalvelin.billbusiness.api.AppRepeatedRequest;
import com.dalvelin.billbusiness.fragment.profile.LoginFragment;
import com.dalvelin.billbusiness.services.ClosingService;
import com.dalvelin.billbusiness.tools.utils.FragmentUtils;
import com.dalvelin.billbusiness.tools.utils.LocaleUtils;
import com.orhanobut.hawk.Hawk;

/**
 * The start: prepares storage, language and lookups, then shows sign-in, or goes on to
 * MainActivity when a user is signed in.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hawk is built first because the lookup requests and the is_login check below read or
        // write it.
        Hawk.init(this).build();
        // The saved language is applied before any view is built, so every screen uses it.
        LocaleUtils.setLocale(this, LocaleUtils.getLanguage(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // These three lookups are requested on every start, even before sign-in, and land in Hawk
        // under the given keys only when the server answers with status true.
        AppRepeatedRequest.getAmwwalyData(this, APIConstants.countries, "countries");
        AppRepeatedRequest.getAmwwalyData(this, APIConstants.currencies, "systemCurrencies");
        AppRepeatedRequest.getAmwwalyData(this, APIConstants.lookUpData, "lookUpData");

        // On Android 8 and later a service started this way must call startForeground soon after,
        // or the system stops the app.
        ContextCompat.startForegroundService(this, new Intent(this, ClosingService.class));

        // is_login defaults to false, so a fresh install shows sign-in; finish() keeps back from
        // returning here.
        if (Hawk.get("is_login", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            FragmentUtils.replaceFragment(this, new LoginFragment(), R.id.login_frame);
        }
    }
}
