package com.cg.android.countdown.cg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cg.android.countdown.cg.models.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database Helper Class for SQLite DB and DAO Creation, based on ORMLite
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    public static final String COUNTDOWN_DATABASE_NAME = "CountDown.db";
    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 3;

    // the DAO object we use to access the CountdownEntitys table
    private RuntimeExceptionDao<CountdownEntity, Integer> countdownDao = null;
    private RuntimeExceptionDao<ImageEntity, Integer> imageDao = null;

    private Context _context;

    /**
     * Init to super
     * @param context - context
     */
    public DataBaseHelper(Context context) {
        // DATABASE_VERSION is compared with the version stored in the file. A higher value makes
        // the platform call onUpgrade, whose body is empty, so tables that already exist keep
        // their old columns.
        super(context, COUNTDOWN_DATABASE_NAME, null, DATABASE_VERSION);

        this._context = context;
    }

    /**
     * Create tables
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The platform runs onCreate inside a transaction. Rethrowing unchecked rolls back both
        // tables, so the file is never left with only one of them.
        try {
            TableUtils.createTable(connectionSource, CountdownEntity.class);
            TableUtils.createTable(connectionSource, ImageEntity.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Needed for upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * close the database connection
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * Initialize the database
     *
     * @return true if succeed
     */
    public boolean initializeDb() {
        // Initialize Database
        SQLiteDatabase db = this.getWritableDatabase();
        // Opening a writable database runs onCreate on first use, and closing it right away
        // releases the handle. The method either returns true or throws.
        db.close();
        return true;
    }

    /**
     * @return CountdownEntity version of the DAO (uses default connection source)
     */
    public RuntimeExceptionDao<CountdownEntity, Integer> getCountdownDao() throws SQLException {
        // The DAO is built on first request and cached for the life of this helper.
        if (countdownDao == null) {
            countdownDao = getRuntimeExceptionDao(CountdownEntity.class);
        }
        return countdownDao;
    }

    /**
     * @return ImageEntity version of the DAO (uses default connection source)
     */
    public RuntimeExceptionDao<ImageEntity, Integer> getImageDao() throws SQLException {
        if (imageDao == null) {
            imageDao = getRuntimeExceptionDao(ImageEntity.class);
        }
        return imageDao;
    }
}
