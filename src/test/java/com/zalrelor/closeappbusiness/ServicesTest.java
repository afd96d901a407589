/*
 * Covers company services: listing the two seeded services, adding one through the category and
 * service spinners, deleting one by long-click, and refusing an add with no service chosen. names
 * acts both as a wait and as a read, and addForm waits until the category spinner has loaded.
 */
package com.zalrelor.closeappbusiness;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrelor.closeappbusiness.activity.AddServiceActivity;
import com.zalrelor.closeappbusiness.activity.MyServicesActivity;
import com.zalrelor.closeappbusiness.other.BasicItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ServicesTest extends AppTest {

    private static List<String> names(final ListView list, final int count) throws Exception {
        // Polls until the adapter holds exactly count items, so a wrong count ends in a timeout
        // rather than a quick failure. Names come back in adapter order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(((BasicItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static AddServiceActivity addForm() throws Exception {
        final AddServiceActivity add = start(AddServiceActivity.class);
        // Four entries mean the category list has loaded.
        waitFor(() -> ((Spinner) add.findViewById(R.id.categorySpinner)).getCount() == 4);
        return add;
    }

    @Test
    public void addedServiceIsListedAndDeletedOneGoes() throws Exception {
        login();
        MyServicesActivity services = start(MyServicesActivity.class);
        names((ListView) services.findViewById(R.id.list), 2);
        services.findViewById(R.id.add_serviceRel).performClick();
        assertEquals(AddServiceActivity.class.getName(), next(services).getComponent().getClassName());

        final AddServiceActivity add = addForm();
        ((Spinner) add.findViewById(R.id.categorySpinner)).setSelection(1);
        final Spinner service = add.findViewById(R.id.serviceSpinner);
        // Choosing category 1 fills the service spinner. Index 3 adds "Cake Delivery", which the
        // list then shows last.
        waitFor(() -> service.getCount() == 4);
        service.setSelection(3);
        add.findViewById(R.id.add_serviceRel).performClick();
        waitFor(() -> add.isFinishing());
        assertEquals(MyServicesActivity.class.getName(), next(add).getComponent().getClassName());

        services = start(MyServicesActivity.class);
        ListView list = services.findViewById(R.id.list);
        assertEquals("[Bakery, Catering, Cake Delivery]", names(list, 3).toString());

        View row = list.getAdapter().getView(0, null, list);
        // The long-click goes to the list's listener before the row's delete control is tapped.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        row.findViewById(R.id.delRel).performClick();
        assertEquals("[Catering, Cake Delivery]", names(list, 2).toString());
        // A freshly started screen shows the same two names, so the delete was stored and not only
        // removed from the adapter.
        assertEquals("[Catering, Cake Delivery]", names((ListView) start(MyServicesActivity.class).findViewById(R.id.list), 2).toString());
    }

    @Test
    public void addingWithNoServiceChosenIsRefused() throws Exception {
        login();
        AddServiceActivity add = addForm();
        ((Spinner) add.findViewById(R.id.categorySpinner)).setSelection(2);
        add.findViewById(R.id.add_serviceRel).performClick();
        assertEquals("Please choose a service.", ShadowToast.getTextOfLatestToast());
        assertNull(next(add));
        // The server still holds two rows, so the refused add changed nothing.
        assertEquals(2, server.db.getJSONArray("company_services").length());
    }
}
