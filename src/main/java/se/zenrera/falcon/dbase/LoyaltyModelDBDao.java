/*
 * Maps LoyaltyModelDB objects to the LOYALTY_MODEL_DB table. Properties numbers the five columns,
 * createTable lays them out in that order, the bindValues overloads fill statement slots at
 * ordinal plus one, and the readEntity methods read cursor columns at offset plus ordinal. Those
 * orders must stay in step, or values land in the wrong fields. After an insert, the new row id is
 * written back into the entity's id.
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
 * DAO for table "LOYALTY_MODEL_DB".
*/
public class LoyaltyModelDBDao extends AbstractDao<LoyaltyModelDB, Long> {

    public static final String TABLENAME = "LOYALTY_MODEL_DB";

    /**
     * Properties of entity LoyaltyModelDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It matches the position in CREATE TABLE and
         * the cursor offset used when reading. true marks this column as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account_id = new Property(1, Long.class, "account_id", false, "ACCOUNT_ID");
        public final static Property LoyaltyId = new Property(2, String.class, "loyaltyId", false, "LOYALTY_ID");
        public final static Property MemberId = new Property(3, String.class, "memberId", false, "MEMBER_ID");
        public final static Property MemberNumber = new Property(4, String.class, "memberNumber", false, "MEMBER_NUMBER");
    }


    public LoyaltyModelDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The quoted names keep the exact upper-case column names that Properties refers to.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOYALTY_MODEL_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: account_id
                "\"LOYALTY_ID\" TEXT," + // 2: loyaltyId
                "\"MEMBER_ID\" TEXT," + // 3: memberId
                "\"MEMBER_NUMBER\" TEXT);"); // 4: memberNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOYALTY_MODEL_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LoyaltyModelDB entity) {
        // Statements are reused. Clearing first means a field that is null now binds as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound. Because _id is INTEGER PRIMARY KEY, SQLite then
            // picks the row id itself.
            stmt.bindLong(1, id);
        }
 
        Long account_id = entity.getAccount_id();
        if (account_id != null) {
            stmt.bindLong(2, account_id);
        }
 
        String loyaltyId = entity.getLoyaltyId();
        if (loyaltyId != null) {
            stmt.bindString(3, loyaltyId);
        }
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(4, memberId);
        }
 
        String memberNumber = entity.getMemberNumber();
        if (memberNumber != null) {
            // Slots are 1-based, so memberNumber, ordinal 4, goes to slot 5.
            stmt.bindString(5, memberNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoyaltyModelDB entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long account_id = entity.getAccount_id();
        if (account_id != null) {
            stmt.bindLong(2, account_id);
        }
 
        String loyaltyId = entity.getLoyaltyId();
        if (loyaltyId != null) {
            stmt.bindString(3, loyaltyId);
        }
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(4, memberId);
        }
 
        String memberNumber = entity.getMemberNumber();
        if (memberNumber != null) {
            stmt.bindString(5, memberNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, read relative to offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LoyaltyModelDB readEntity(Cursor cursor, int offset) {
        // offset lets the entity start mid-row. With offset 5, id is read from column 5 and
        // memberNumber from column 9. Every NULL column becomes a null field.
        LoyaltyModelDB entity = new LoyaltyModelDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // account_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loyaltyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memberId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // memberNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LoyaltyModelDB entity, int offset) {
        // Overwrites every field of an existing object, including setting fields to null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLoyaltyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMemberId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemberNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LoyaltyModelDB entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so a later update or delete
        // finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LoyaltyModelDB entity) {
        // Tolerates a null entity, unlike hasKey below, which dereferences it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(LoyaltyModelDB entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update and other write-back calls work on these entities.
        return true;
    }
    
}
