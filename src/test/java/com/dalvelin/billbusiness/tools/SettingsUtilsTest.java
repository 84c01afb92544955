package com.dalvelin.billbusiness.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalvelin.billbusiness.tools.utils.LocaleUtils;
import com.dalvelin.billbusiness.tools.utils.SettingsUtils;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {

    @Test
    public void getDateNamesTheMonthInTheSavedLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        Hawk.init(context).build();
        LocaleUtils.setLocale(context, "en");
        assertEquals("5 Mar, 2024", SettingsUtils.getDate(context, "2024-03-05T10:00:00"));
        LocaleUtils.setLocale(context, "ar");
        assertEquals("5 مارس 2024", SettingsUtils.getDate(context, "2024-03-05T10:00:00"));
        assertEquals("not a date", SettingsUtils.getDate(context, "not a date"));
    }
}
