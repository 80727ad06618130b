/*
 * Maps MyAccountDb entities to rows of the MY_ACCOUNT_DB SQLite table for greenDAO. It creates and
 * drops the table, binds entity fields to insert and update statements, and builds or refills
 * entities from cursor rows. The column order is fixed in several places that must agree: the
 * Property ordinals, the CREATE TABLE column list, the 1-based statement indexes in both
 * bindValues overloads, and the 0-based cursor offsets in readKey and both readEntity methods.
 * account_id is the key. When it is null on insert, SQLite assigns a row id, which
 * updateKeyAfterInsert copies back into the entity.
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
 * DAO for table "MY_ACCOUNT_DB".
*/
public class MyAccountDbDao extends AbstractDao<MyAccountDb, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which spell the name out
     * literally instead of using this constant.
     */
    public static final String TABLENAME = "MY_ACCOUNT_DB";

    /**
     * Properties of entity MyAccountDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. It equals the cursor offset read
         * in readEntity and is one less than the statement index bound in bindValues. The last
         * argument is the exact SQL column name, so AccountId maps to account_id, and it is the
         * only Property flagged as primary key (fourth argument true).
         */
        public final static Property AccountId = new Property(0, Long.class, "accountId", true, "account_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        /**
         * int properties back NOT NULL INTEGER columns, so they are bound and read without null
         * checks; the String and Long properties may be NULL.
         */
        public final static Property Staff = new Property(2, int.class, "staff", false, "STAFF");
        /**
         * The SQL column is named admin rather than after the field, so queries built from this
         * Property use that column.
         */
        public final static Property Account_admin = new Property(3, int.class, "account_admin", false, "admin");
        public final static Property Soc = new Property(4, int.class, "soc", false, "SOC");
        public final static Property Support = new Property(5, int.class, "support", false, "SUPPORT");
        public final static Property Flirtboard = new Property(6, int.class, "flirtboard", false, "FLIRTBOARD");
        public final static Property TravelAgent = new Property(7, int.class, "travelAgent", false, "travel_agent");
        public final static Property CorporateAdmin = new Property(8, int.class, "corporateAdmin", false, "corporate_admin");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(10, String.class, "password", false, "PASSWORD");
        public final static Property Firstname = new Property(11, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(12, String.class, "lastname", false, "LASTNAME");
        public final static Property Mobile = new Property(13, String.class, "mobile", false, "MOBILE");
        public final static Property Invoiceable = new Property(14, String.class, "invoiceable", false, "INVOICEABLE");
        public final static Property Active = new Property(15, int.class, "active", false, "ACTIVE");
        public final static Property Created = new Property(16, String.class, "created", false, "CREATED");
        public final static Property Modified = new Property(17, String.class, "modified", false, "MODIFIED");
    }


    public MyAccountDbDao(DaoConfig config) {
        super(config);
    }
    
    public MyAccountDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // account_id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the row
        // id; that is why an insert with a null key receives a generated id.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_ACCOUNT_DB\" (" + //
                "\"account_id\" INTEGER PRIMARY KEY ," + // 0: accountId
                "\"TOKEN\" TEXT," + // 1: token
                "\"STAFF\" INTEGER NOT NULL ," + // 2: staff
                "\"admin\" INTEGER NOT NULL ," + // 3: account_admin
                "\"SOC\" INTEGER NOT NULL ," + // 4: soc
                "\"SUPPORT\" INTEGER NOT NULL ," + // 5: support
                "\"FLIRTBOARD\" INTEGER NOT NULL ," + // 6: flirtboard
                "\"travel_agent\" INTEGER NOT NULL ," + // 7: travelAgent
                "\"corporate_admin\" INTEGER NOT NULL ," + // 8: corporateAdmin
                "\"EMAIL\" TEXT," + // 9: email
                "\"PASSWORD\" TEXT," + // 10: password
                "\"FIRSTNAME\" TEXT," + // 11: firstname
                "\"LASTNAME\" TEXT," + // 12: lastname
                "\"MOBILE\" TEXT," + // 13: mobile
                "\"INVOICEABLE\" TEXT," + // 14: invoiceable
                "\"ACTIVE\" INTEGER NOT NULL ," + // 15: active
                "\"CREATED\" TEXT," + // 16: created
                "\"MODIFIED\" TEXT);"); // 17: modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_ACCOUNT_DB\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement in column order using 1-based indexes, so ordinal n
     * binds at index n+1. clearBindings runs first because a statement can be reused: a nullable
     * field that is null is then simply not bound and becomes SQL NULL, instead of keeping the
     * previous entity's value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MyAccountDb entity) {
        stmt.clearBindings();
 
        // A null accountId is left unbound, so on insert SQLite chooses the key.
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(1, accountId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        // Primitive int getters cannot return null, so these NOT NULL columns are bound
        // unconditionally.
        stmt.bindLong(3, entity.getStaff());
        stmt.bindLong(4, entity.getAccount_admin());
        stmt.bindLong(5, entity.getSoc());
        stmt.bindLong(6, entity.getSupport());
        stmt.bindLong(7, entity.getFlirtboard());
        stmt.bindLong(8, entity.getTravelAgent());
        stmt.bindLong(9, entity.getCorporateAdmin());
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(11, password);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(12, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(13, lastname);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(14, mobile);
        }
 
        String invoiceable = entity.getInvoiceable();
        if (invoiceable != null) {
            stmt.bindString(15, invoiceable);
        }
        stmt.bindLong(16, entity.getActive());
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(17, created);
        }
 
        String modified = entity.getModified();
        if (modified != null) {
            stmt.bindString(18, modified);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for a raw Android SQLiteStatement; any
     * column change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MyAccountDb entity) {
        stmt.clearBindings();
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(1, accountId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        stmt.bindLong(3, entity.getStaff());
        stmt.bindLong(4, entity.getAccount_admin());
        stmt.bindLong(5, entity.getSoc());
        stmt.bindLong(6, entity.getSupport());
        stmt.bindLong(7, entity.getFlirtboard());
        stmt.bindLong(8, entity.getTravelAgent());
        stmt.bindLong(9, entity.getCorporateAdmin());
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(11, password);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(12, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(13, lastname);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(14, mobile);
        }
 
        String invoiceable = entity.getInvoiceable();
        if (invoiceable != null) {
            stmt.bindString(15, invoiceable);
        }
        stmt.bindLong(16, entity.getActive());
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(17, created);
        }
 
        String modified = entity.getModified();
        if (modified != null) {
            stmt.bindString(18, modified);
        }
    }

    /**
     * Reads only the key column at offset and returns null when account_id is NULL in that row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MyAccountDb readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of account_id, and every other column is read relative to it;
        // with offset 3, token comes from column 4 and modified from column 20. getLong on a NULL
        // column would yield a number rather than null, so each nullable column is tested with
        // isNull first. The int columns are read directly because the schema forbids NULL there.
        MyAccountDb entity = new MyAccountDb( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // accountId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.getInt(offset + 2), // staff
            cursor.getInt(offset + 3), // account_admin
            cursor.getInt(offset + 4), // soc
            cursor.getInt(offset + 5), // support
            cursor.getInt(offset + 6), // flirtboard
            cursor.getInt(offset + 7), // travelAgent
            cursor.getInt(offset + 8), // corporateAdmin
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // password
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // firstname
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lastname
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mobile
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // invoiceable
            cursor.getInt(offset + 15), // active
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // created
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // modified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyAccountDb entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructor path above, so a refreshed entity matches a freshly read one.
        entity.setAccountId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStaff(cursor.getInt(offset + 2));
        entity.setAccount_admin(cursor.getInt(offset + 3));
        entity.setSoc(cursor.getInt(offset + 4));
        entity.setSupport(cursor.getInt(offset + 5));
        entity.setFlirtboard(cursor.getInt(offset + 6));
        entity.setTravelAgent(cursor.getInt(offset + 7));
        entity.setCorporateAdmin(cursor.getInt(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPassword(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFirstname(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLastname(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMobile(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setInvoiceable(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setActive(cursor.getInt(offset + 15));
        entity.setCreated(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setModified(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MyAccountDb entity, long rowId) {
        // rowId is the id SQLite returned for the insert. Because account_id aliases the row id,
        // that value is the entity's key and is written back so the entity can be updated or
        // looked up afterwards. Example: inserting with a null accountId that lands in row 42
        // leaves accountId set to 42.
        entity.setAccountId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyAccountDb entity) {
        // Returns null both for a null entity and for an entity whose key has not been set yet.
        if(entity != null) {
            return entity.getAccountId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MyAccountDb entity) {
        // A null accountId means the entity has no row identity yet.
        return entity.getAccountId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes from entities back to their stored rows.
        return true;
    }
    
}
