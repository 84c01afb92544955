/*
 * Tests the service-payment screens with a fresh user and no money set-up, so the class extends
 * AppTestBase directly. A test opens the menu entry, gets three categories and picks one by
 * position. Only the category at position 2 offers defining a payment service. Its dialog checks
 * phone and description; a good add rebuilds the services list and the entry then appears in the
 * user's own services with the description and phone joined. Every list change is awaited through
 * loaded, which compares adapters.
 */
package com.dalvelin.billbusiness.fragment.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelin.billbusiness.AppTestBase;
import com.dalvelin.billbusiness.MainActivity;
import com.dalvelin.billbusiness.R;

import org.junit.Test;

public class SadadFragmentTest extends AppTestBase {

    /** Lays the list out and returns the row at the position. */
    /** Waits for the list to get an adapter other than the given one. */
    private static RecyclerView loaded(MainActivity main, int id, RecyclerView.Adapter<?> old) {
        // The checks run in order so recycler is called only once the view exists; passing null as
        // old accepts any adapter.
        waitFor(() -> main.findViewById(id) != null && recycler(main, id).getAdapter() != null && recycler(main, id).getAdapter() != old);
        return recycler(main, id);
    }

    /** Signs a fresh user in, opens Sadad from the menu and then the services of the category at the position. */
    private static MainActivity openCategory(int position) {
        MainActivity main = signIn(newUser(), "secret1");
        settle();
        click(main, R.id.tv_sadad);
        RecyclerView categories = loaded(main, R.id.rv_service_category, null);
        // A new user sees exactly three categories, and the position passed picks one of them.
        assertEquals(3, categories.getAdapter().getItemCount());
        row(categories, position).performClick();
        loaded(main, R.id.rv_services, null);
        return main;
    }

    @Test
    public void definedPaymentServiceJoinsMyServices() {
        MainActivity main = openCategory(2);
        RecyclerView services = recycler(main, R.id.rv_services);
        assertEquals("Tel Co", rowText(services, 0, R.id.tv_company_name));
        assertEquals("Mobile top-up", rowText(services, 0, R.id.tv_service_name));
        // In this category the define button is visible on the first service row.
        View define = row(services, 0).findViewById(R.id.btn_define_payment_service);
        assertEquals(View.VISIBLE, define.getVisibility());
        define.performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("0599000111");
        ((EditText) dialog.findViewById(R.id.et_service_description)).setText("Home line");
        // Kept before add so the wait below ends only on the list rebuilt after the service was
        // defined.
        RecyclerView.Adapter<?> before = services.getAdapter();
        dialog.findViewById(R.id.btn_add_service).performClick();
        // The dialog closes only after a successful add.
        waitFor(() -> !dialog.isShowing());
        loaded(main, R.id.rv_services, before);

        click(main, R.id.imv_back);
        loaded(main, R.id.rv_service_category, null);
        click(main, R.id.tv_my_service_list);
        RecyclerView mine = loaded(main, R.id.rv_my_services, null);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("Tel Co", rowText(mine, 0, R.id.tv_service_company));
        assertEquals("Mobile top-up", rowText(mine, 0, R.id.tv_service_name));
        // The own-services row joins the description and phone as "description - ID: phone".
        assertEquals("Home line - ID: 0599000111", rowText(mine, 0, R.id.tv_service_disc));
    }

    @Test
    public void paymentServiceNeedsPhoneAndDescriptionAndOnlyItsCategoryOffersIt() {
        MainActivity main = openCategory(0);
        RecyclerView services = recycler(main, R.id.rv_services);
        assertEquals(2, services.getAdapter().getItemCount());
        assertEquals("City Power", rowText(services, 0, R.id.tv_company_name));
        // The first category has two services, and none of them offers defining a payment service.
        assertEquals(View.GONE, row(services, 0).findViewById(R.id.btn_define_payment_service).getVisibility());

        click(main, R.id.imv_back);
        row(loaded(main, R.id.rv_service_category, null), 2).performClick();
        // Passing the old services adapter makes sure the row comes from category 2's new list and
        // not from category 0's.
        row(loaded(main, R.id.rv_services, services.getAdapter()), 0).findViewById(R.id.btn_define_payment_service).performClick();
        Dialog dialog = latestDialog();
        EditText phone = dialog.findViewById(R.id.et_phone), description = dialog.findViewById(R.id.et_service_description);
        dialog.findViewById(R.id.btn_add_service).performClick();
        assertNotNull(phone.getError());
        // An add with both fields empty marks both of them.
        assertNotNull(description.getError());
        phone.setText("0599000111");
        // The phone error is cleared by hand so a null after the next press shows that the phone
        // now passes.
        phone.setError(null);
        dialog.findViewById(R.id.btn_add_service).performClick();
        assertNull(phone.getError());
        assertNotNull(description.getError());
        settle();
        assertTrue(dialog.isShowing());
        // With the description still missing, the dialog stays open and no other dialog replaces
        // it.
        assertTrue(latestDialog() == dialog);
    }
}
