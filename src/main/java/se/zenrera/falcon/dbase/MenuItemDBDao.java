/*
 * Maps MenuItemDB objects to the MENU_ITEM_DB table. Properties, the CREATE TABLE column list, the
 * bind slots (ordinal plus one) and the cursor reads (offset plus ordinal) all follow the same
 * five-column order. MenuItemFragment queries through Properties.MenuTitleId. Inserting an entity
 * with a null id lets SQLite choose the key, which is then copied back into the entity.
 */
package se.zenrera.falcon.dbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MENU_ITEM_DB".
*/
public class MenuItemDBDao extends AbstractDao<MenuItemDB, Long> {

    public static final String TABLENAME = "MENU_ITEM_DB";

    /**
     * Properties of entity MenuItemDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag true. The column is named _id while the field is id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemAndPrice = new Property(1, String.class, "itemAndPrice", false, "ITEM_AND_PRICE");
        public final static Property Availability = new Property(2, String.class, "availability", false, "AVAILABILITY");
        public final static Property Price = new Property(3, String.class, "price", false, "PRICE");
        /**
         * MenuItemFragment filters on this property, and it maps to the MENU_TITLE_ID column.
         */
        public final static Property MenuTitleId = new Property(4, Long.class, "menuTitleId", false, "MENU_TITLE_ID");
    }


    public MenuItemDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MENU_TITLE_ID is a plain INTEGER with no foreign key, so an item can point at a title id
        // that does not exist.
        db.execSQL("CREATE TABLE " + constraint + "\"MENU_ITEM_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ITEM_AND_PRICE\" TEXT," + // 1: itemAndPrice
                "\"AVAILABILITY\" TEXT," + // 2: availability
                "\"PRICE\" TEXT," + // 3: price
                "\"MENU_TITLE_ID\" INTEGER);"); // 4: menuTitleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MENU_ITEM_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuItemDB entity) {
        // Without clearing, a reused statement would keep the last entity's value in any slot
        // whose field is now null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Skipped when id is null, so the INTEGER PRIMARY KEY column takes the row id SQLite
            // assigns.
            stmt.bindLong(1, id);
        }
 
        String itemAndPrice = entity.getItemAndPrice();
        if (itemAndPrice != null) {
            stmt.bindString(2, itemAndPrice);
        }
 
        String availability = entity.getAvailability();
        if (availability != null) {
            stmt.bindString(3, availability);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(4, price);
        }
 
        Long menuTitleId = entity.getMenuTitleId();
        if (menuTitleId != null) {
            // Slot 5 is ordinal 4. A null menuTitleId leaves the column NULL, and such an item is
            // matched by no title query.
            stmt.bindLong(5, menuTitleId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuItemDB entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String itemAndPrice = entity.getItemAndPrice();
        if (itemAndPrice != null) {
            stmt.bindString(2, itemAndPrice);
        }
 
        String availability = entity.getAvailability();
        if (availability != null) {
            stmt.bindString(3, availability);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(4, price);
        }
 
        Long menuTitleId = entity.getMenuTitleId();
        if (menuTitleId != null) {
            stmt.bindLong(5, menuTitleId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MenuItemDB readEntity(Cursor cursor, int offset) {
        // Column i of this entity sits at offset + i. With offset 0, price is column 3 and
        // menuTitleId is column 4.
        MenuItemDB entity = new MenuItemDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemAndPrice
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // availability
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // price
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // menuTitleId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MenuItemDB entity, int offset) {
        // Refreshes an existing object in place and overwrites every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemAndPrice(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvailability(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMenuTitleId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MenuItemDB entity, long rowId) {
        // Writes the assigned row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MenuItemDB entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(MenuItemDB entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls and key write-back on these entities.
        return true;
    }
    
}
