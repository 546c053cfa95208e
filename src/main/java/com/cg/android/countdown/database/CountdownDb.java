/*
 * Wraps the ORMLite data-access objects for countdowns and images in static helpers. Each helper
 * fetches a DAO through CgUtils.getHelper and runs one create, query, update or delete. Failures
 * are printed and swallowed, so callers get null, zero or an unchanged database rather than an
 * exception. createNewCountdown chains three steps: it builds a countdown, inserts it, then
 * batch-inserts its default images. resetRandomUnit reads every countdown, picks new units for the
 * random ones and writes each one back.
 */
package com.cg.android.countdown.database;

import android.content.Context;

import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CountdownDb extends DataBaseHelper {
	private static final String TAG = CountdownDb.class.getSimpleName();

	public CountdownDb(Context context) {
		super(context);
	}

	/**
	 * Returns the built entity even if an insert fails; the result is null only when building the
	 * entity itself throws SQLException.
	 */
	public static CountdownEntity createNewCountdown(Context context) {
		CgUtils.showLog(TAG, "Insert default Countdown");
		CountdownEntity countdownEntity = null;
		try {
			countdownEntity = CgUtils.getCountdownEntity(context, true);
			// The countdown row is created before its default images are built from the entity, so
			// they are derived from it after the insert has run.
			insertCountdown(context, countdownEntity);
			insertImages(context, CgUtils.getDefaultImageList(context, countdownEntity));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return countdownEntity;
	}

	public static void insertCountdown(Context context, CountdownEntity countdownEntity) {
		try {
			RuntimeExceptionDao<CountdownEntity, Integer> countdownInfoDao = CgUtils.getHelper(context)
					.getCountdownDao();
			countdownInfoDao.create(countdownEntity);
		} catch (android.database.SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void insertImages(Context context, final List<ImageEntity> imageList) {
		try {
			final RuntimeExceptionDao<ImageEntity, Integer> imageDao = CgUtils.getHelper(context).getImageDao();
			// callBatchTasks runs all image creates inside one ORMLite batch instead of committing
			// each insert on its own. An empty list inserts nothing but still logs.
			imageDao.callBatchTasks(new Callable<Void>() {
				public Void call() throws Exception {
					for (ImageEntity image : imageList) {
						imageDao.create(image);
					}
					CgUtils.showLog(TAG, "Inserted images in to database");
					return null;
				}
			});
		} catch (android.database.SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get number of countdown from database
	 * 
	 * @param context
	 * @return
	 */
	public static int getNumberOfCountdown(Context context) {
		long numOfCountdown = 0;
		try {
			RuntimeExceptionDao<CountdownEntity, Integer> countdownViewInfoDao = CgUtils.getHelper(context)
					.getCountdownDao();
			// A failed count keeps the starting value, so the method returns 0; the long result is
			// narrowed to int on return.
			numOfCountdown = countdownViewInfoDao.countOf();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) numOfCountdown;
	}

	public static List<CountdownEntity> getAllCountdown(Context context) {
		List<CountdownEntity> countdownEntityList = null;
		try {
			RuntimeExceptionDao<CountdownEntity, Integer> countdownDao = CgUtils.getHelper(context).getCountdownDao();
			QueryBuilder<CountdownEntity, Integer> qb = countdownDao.queryBuilder();
			// Rows come back in ascending COUNTDOWN_ORDER; this string must match the column name
			// of the entity's order field.
			qb.orderBy("COUNTDOWN_ORDER", true);
			countdownEntityList = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the query throws, this stays null rather than an empty list.
		return countdownEntityList;
	}

	public static CountdownEntity getCountdownById(Context context, int countdownId) {
		CountdownEntity countdownEntity = null;
		try {
			RuntimeExceptionDao<CountdownEntity, Integer> countdownDao = CgUtils.getHelper(context).getCountdownDao();
			// queryForId gives null when no row has this id, and the method returns null on any
			// exception too.
			countdownEntity = countdownDao.queryForId(countdownId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countdownEntity;
	}

	public static void updateCountdown(Context context, CountdownEntity countdownEntity) {
		try {
			RuntimeExceptionDao<CountdownEntity, Integer> countdownInfoDao = CgUtils.getHelper(context)
					.getCountdownDao();
			// update finds the row by the entity's id, so the entity must already have been
			// stored.
			countdownInfoDao.update(countdownEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public static void deleteCountdown(Context context, CountdownEntity countdownEntity) {
		try {
			RuntimeExceptionDao<CountdownEntity, Integer> countdownEntityDao = CgUtils.getHelper(context)
					.getCountdownDao();
			// Removes only the countdown row, matched by id; no image rows are deleted here.
			countdownEntityDao.delete(countdownEntity);
		} catch (android.database.SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update all the given countdowns in the database in one batch
	 * 
	 * @param context
	 * @param countdownEntityList
	 */
	public static void refreshCountdown(Context context, final List<CountdownEntity> countdownEntityList) {
		try {
			final RuntimeExceptionDao<CountdownEntity, Integer> countdownEntityDao = CgUtils.getHelper(context)
					.getCountdownDao();
			// The whole list is updated in one batch. If one update throws, the loop stops and the
			// exception is swallowed below, so the entities after it in the list are not updated.
			countdownEntityDao.callBatchTasks(new Callable<Void>() {
				public Void call() throws Exception {
					for (CountdownEntity countdownEntity : countdownEntityList) {
						countdownEntityDao.update(countdownEntity);
					}
					return null;
				}
			});
		} catch (android.database.SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For every random countdown, clear all units, choose new random units and
	 * save it
	 * 
	 * @param context
	 */
	public static void resetRandomUnit(Context context) {
		// Each random countdown is saved with its own update call, not through refreshCountdown's
		// batch.
		List<CountdownEntity> countdownEntityList = getAllCountdown(context);
		for (CountdownEntity countdownEntity : countdownEntityList) {
			if (countdownEntity.isRandom()) {
				// All seven unit flags are cleared first, so no unit picked on an earlier reset
				// survives alongside the new choice.
				countdownEntity.setIsYear(false);
				countdownEntity.setIsMonth(false);
				countdownEntity.setIsWeek(false);
				countdownEntity.setIsDay(false);
				countdownEntity.setIsHour(false);
				countdownEntity.setIsMinute(false);
				countdownEntity.setIsSecond(false);
				CgUtils.showLog(TAG, "Random Reset " + countdownEntity.getPhrase());
				// The entity returned by chooseUnitForRandom is the one that gets saved.
				countdownEntity = CgUtils.chooseUnitForRandom(context, countdownEntity);
				updateCountdown(context, countdownEntity);
			}
		}
	}

}
