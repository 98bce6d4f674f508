/*
 * Singleton list that pairs each data-source driver class with the pane class that edits it.
 * Callers register items, look one up by exact driver class, and then use the item to create a
 * driver through its no-argument constructor or a pane through reflection.
 */
package com.miterel.gui.db;

import com.google.common.collect.Lists;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.DBDriversRegistry;
import com.miterel.core.db.IDBDataSourceDriver;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class DBDriverPaneRegistry {
    private static DBDriverPaneRegistry instance = new DBDriverPaneRegistry();

    public static class Item {
        private Class<? extends IDBDataSourceDriver> clazz;
        private Class<? extends DBDriverDefaultPane> paneClazz;

        public Item(Class<? extends IDBDataSourceDriver> clazz, Class<? extends DBDriverDefaultPane> paneClazz) {
            this.clazz = clazz;
            this.paneClazz = paneClazz;
        }

        public Class<? extends IDBDataSourceDriver> getClazz() {
            return clazz;
        }

        public Class<? extends DBDriverDefaultPane> getPaneClazz() {
            return paneClazz;
        }

        /**
         * newInstance needs an accessible no-argument constructor; any failure prints its stack
         * trace and returns null.
         */
        public IDBDataSourceDriver create() {
            try {
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The pane class must declare a public constructor taking exactly (DBDriversRegistry.Item,
         * Composite), as DBDriverDefaultPane does; otherwise the stack trace is printed and null
         * is returned.
         */
        public DBDriverDefaultPane createPane(DBDriversRegistry.Item item, Composite composite) {
            try {
                return paneClazz.getConstructor(DBDriversRegistry.Item.class, Composite.class).newInstance(item, composite);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private List<Item> items = Lists.newArrayList();

    public void register(Item item) {
        items.add(item);
    }

    /**
     * Linear scan using equals on the class, so a subclass of a registered driver class does not
     * match. With duplicates the first registered item wins, and no match returns null.
     */
    public Item find(Class<? extends IDBDataSourceDriver> c) {
        for (Item item : items)
            if (item.clazz.equals(c))
                return item;

        return null;
    }

    public Item[] getItems() {
        return ArrayHelper.toArray(items, Item.class);
    }

    public static DBDriverPaneRegistry getInstance() {
        return instance;
    }
}
