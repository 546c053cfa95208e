/*
 * Opens the ORMLite-managed "CountDown.db" database and creates the countdown and image tables
 * when the file is first created. It hands out one cached DAO per table. initializeDbModification
 * forces that first open so the tables exist before any DAO is used.
 */
package com.cg.android.countdown.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DataBaseHelper.class.getSimpleName();

	// name of the database file
	private static final String DATABASE_NAME = "CountDown.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 1;

	// the DAO objects we use to access the countdown and image tables
	private RuntimeExceptionDao<CountdownEntity, Integer> countdownDao = null;
	private RuntimeExceptionDao<ImageEntity, Integer> imageDao = null;

	private Context _context;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		_context = context;
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// A failure creating either table is rethrown as a RuntimeException, so the database open
		// that triggered onCreate fails too.
		try {
			TableUtils.createTable(connectionSource, CountdownEntity.class);
			TableUtils.createTable(connectionSource, ImageEntity.class);

		} catch (Exception e) {
			Log.d(TAG, "Can't create database" + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
	}

	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * Opening a writable database runs onCreate when the file is new; the database is closed right
	 * away because only that side effect is wanted. A failed open throws, so the method never
	 * returns false.
	 */
	public boolean initializeDbModification() {
		CgUtils.showLog(TAG, "initializeDbModification");
		// will initialize db
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();
		return true;
	}

	public RuntimeExceptionDao<CountdownEntity, Integer> getCountdownDao()
			throws SQLException {
		// Created on first request and reused for the life of this helper instance;
		// getRuntimeExceptionDao reports database errors as runtime exceptions rather than
		// SQLException.
		if (countdownDao == null) {
			countdownDao = getRuntimeExceptionDao(CountdownEntity.class);
		}
		return countdownDao;
	}

	public RuntimeExceptionDao<ImageEntity, Integer> getImageDao()
			throws SQLException {
		// Same lazy caching as getCountdownDao, one DAO per helper instance.
		if (imageDao == null) {
			imageDao = getRuntimeExceptionDao(ImageEntity.class);
		}
		return imageDao;
	}
}
