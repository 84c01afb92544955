/*
 * Tests SettingsUtils with Robolectric and a real Hawk store. getDate must name the month in the
 * language set through LocaleUtils and return text it cannot parse unchanged. The account and
 * currency popup menus, and getAccountCurrency, must be built from the JSON lists cached under
 * userAccounts and systemCurrencies.
 */
package com.dalvelin.billbusiness.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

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
        // Hawk must be initialised before SettingsUtils can read from it.
        Hawk.init(context).build();
        LocaleUtils.setLocale(context, "en");
        assertEquals("5 Mar, 2024", SettingsUtils.getDate(context, "2024-03-05T10:00:00"));
        LocaleUtils.setLocale(context, "ar");
        assertEquals("5 مارس 2024", SettingsUtils.getDate(context, "2024-03-05T10:00:00"));
        assertEquals("not a date", SettingsUtils.getDate(context, "not a date"));
    }

    @Test
    public void menusAndAccountCurrencyReadTheCachedLists() {
        Context context = RuntimeEnvironment.getApplication();
        Hawk.init(context).build();
        PopupMenu menu = new PopupMenu(context, new View(context));
        SettingsUtils.setUpAccountPopupMenu(menu);
        // With nothing cached, the menu is empty and a currency lookup gives an empty string.
        assertEquals(0, menu.getMenu().size());
        assertEquals("", SettingsUtils.getAccountCurrency("7"));

        Hawk.put("userAccounts", "[{\"id\":\"7\",\"account_name\":\"Main\",\"balance\":\"12.50\",\"currency_symbol\":\"ILS\",\"statusID\":\"1\"},"
                + "{\"id\":\"8\",\"account_name\":\"Old\",\"balance\":\"0\",\"currency_symbol\":\"USD\",\"statusID\":\"0\"},"
                + "{\"id\":\"9\",\"account_name\":\"Trips\",\"balance\":\"0\",\"currency_symbol\":\"EUR\",\"statusID\":\"1\"}]");
        SettingsUtils.setUpAccountPopupMenu(menu);
        SettingsUtils.setUpAccountPopupMenu(menu); // a rebuild replaces the items
        assertEquals(2, menu.getMenu().size());
        assertEquals("Main (12.50 ILS)", menu.getMenu().findItem(7).getTitle().toString());
        assertEquals("Trips (0 EUR)", menu.getMenu().findItem(9).getTitle().toString());
        assertNull(menu.getMenu().findItem(8)); // a disabled account is not offered
        // getAccountCurrency still finds the disabled account's symbol; only an id missing from
        // the list gives an empty string.
        assertEquals("USD", SettingsUtils.getAccountCurrency("8"));
        assertEquals("", SettingsUtils.getAccountCurrency("10"));

        Hawk.put("systemCurrencies", "[{\"id\":\"1\",\"name_ar\":\"دولار أمريكي\",\"name_en\":\"US Dollar\",\"symbol\":\"USD\"},"
                + "{\"id\":\"4\",\"name_ar\":\"يورو\",\"name_en\":\"Euro\",\"symbol\":\"EUR\"}]");
        SettingsUtils.setUpCurrencyPopupMenu(menu);
        // The same PopupMenu now holds only the two currencies, not the two accounts plus two
        // currencies, so building it drops the old items. Items are keyed by currency id and,
        // here, titled with the Arabic names.
        assertEquals(2, menu.getMenu().size());
        assertEquals("يورو", menu.getMenu().findItem(4).getTitle().toString());
        assertEquals("دولار أمريكي", menu.getMenu().findItem(1).getTitle().toString());
    }
}
