/*
 * Robolectric tests that save model objects through DBFlow model adapters and read them back with
 * SQLite queries and the models' own static helpers. The menu test checks that ids are assigned on
 * save, that children attach to their parent, that a second save updates rather than inserts, and
 * that the delete helper empties the table. The second test filters images by config id and checks
 * that deleting the colours leaves the image table untouched.
 */
package cz.seltevex.sluzby.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cz.seltevex.sluzby.core.model.orneodao.AppColors;
import cz.seltevex.sluzby.core.model.orneodao.HomeImage;
import cz.seltevex.sluzby.core.model.orneodao.HomeImage_Table;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;

/** The app's own model methods store and read their rows in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void menuItemsAreSavedWithTheirIdsAndReadBackByParent() {
        SmartMenuItem group = SmartMenuItem.build("Služby", "group", "list");
        FlowManager.getModelAdapter(SmartMenuItem.class).save(group);
        // The id exists only after saving, and the child needs it to point at its parent.
        assertNotNull(group.id);
        SmartMenuItem child = SmartMenuItem.build("Ceník", "api", "price");
        child.setParentId(group.id);
        FlowManager.getModelAdapter(SmartMenuItem.class).save(child);
        // The third item, with an empty second argument and a null third, is stored but is
        // expected to be left out of the menu.
        FlowManager.getModelAdapter(SmartMenuItem.class).save(SmartMenuItem.build("Skryté", "", null));

        List<SmartMenuItem> menu = SmartMenuItem.getMenuItems();
        // One top-level entry, the group, with the child nested under it and the third item not
        // shown.
        assertEquals(1, menu.size());
        assertEquals("Ceník", menu.get(0).getItems().get(0).getTitle());
        assertEquals(group.id, menu.get(0).getItems().get(0).getParentId());

        group.setTitle("Nabídka");
        FlowManager.getModelAdapter(SmartMenuItem.class).save(group);
        // Saving the already stored group again updates its row, so the table still holds group,
        // child and third item: 3 rows.
        assertEquals(3, SQLite.select().from(SmartMenuItem.class).count());
        SmartMenuItem.deleteAll();
        assertFalse(SmartMenuItem.itemsExist());
    }

    @Test
    public void homeImagesByConfigAndColoursWithTheirFlag() {
        // Config 101 is stored twice and 102 once, so filtering on 101 gives 2 rows.
        for (long configId : new long[]{101, 101, 102}) {
            HomeImage image = new HomeImage();
            image.configId = configId;
            FlowManager.getModelAdapter(HomeImage.class).save(image);
        }
        assertEquals(2, SQLite.select().from(HomeImage.class).where(HomeImage_Table.configId.eq(101L)).queryList().size());

        AppColors colors = new AppColors();
        colors.barBackground = "C62828";
        colors.isHomeBackgroundTransparent = true;
        FlowManager.getModelAdapter(AppColors.class).save(colors);
        colors.isHomeBackgroundTransparent = false;
        // The second save of the same object updates its row instead of adding one, so querySingle
        // reads back the cleared flag.
        FlowManager.getModelAdapter(AppColors.class).save(colors);
        AppColors stored = SQLite.select().from(AppColors.class).querySingle();
        assertEquals("C62828", stored.barBackground);
        assertFalse(stored.isHomeBackgroundTransparent);
        AppColors.deleteAll();
        assertNull(SQLite.select().from(AppColors.class).querySingle());
        // The colours helper clears only its own table; the three image rows remain.
        assertTrue(SQLite.select().from(HomeImage.class).count() > 0);
    }
}
