/*
 * Checks that ProductListActivity shows one row per HistoryItem passed in its "list" extra, and
 * that each row's item_title is that item's amount, in order.
 */
package com.mimetor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimetor.ui.model.HistoryItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @Test
    public void showsOneAmountPerItemItIsHanded() {
        Application app = RuntimeEnvironment.getApplication();
        // A TypeToken lets Gson build an ArrayList<HistoryItem> from three JSON objects that set
        // only "amount". The ArrayList goes into the intent through putExtra's Serializable
        // overload.
        ArrayList<HistoryItem> items = new Gson().fromJson("[{\"amount\":\"6\"},{\"amount\":\"30\"},{\"amount\":\"98\"}]",
                new TypeToken<ArrayList<HistoryItem>>() {}.getType());
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("list", items)).setup().get();
        // Idles the main looper so that work posted during setup runs before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) activity.findViewById(id(app, "listview"));
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(id(app, "item_title"));
            assertEquals(items.get(i).getAmount(), title.getText().toString());
        }
    }

    /**
     * Resolves a view id by its resource name in the application's package. This class does not
     * extend the pay test base, so it needs its own lookup.
     */
    private static int id(Application app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
