/*
 * Stores fitness and body data (step counts, calories, scale readings, profiles, personal data,
 * goals and paired devices) in a local SQLite file through OrmLite. Callers go through the DAO
 * getters or the set/get methods, which build OrmLite queries and updates on those DAOs. Most save
 * methods insert first and, when the insert throws, fall back to an update that finds the stored
 * row by a user id, a timestamp or a device type instead of the primary key. Step and calorie rows
 * carry a boolean status column: the getUnsynced methods read the rows still false and the change
 * methods flip them. When rows exist in the tables, the open helper's lifecycle matters, because
 * onCreate builds every table the other methods rely on.
 */
package com.evlemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evlemex.beans.AddGoalBean;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.DeviceBean;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.beans.ProfileBean;
import com.evlemex.beans.ScaleBean;
import com.evlemex.beans.ScaleSummaryBeans;
import com.evlemex.beans.StepsBeans;

import java.sql.SQLException;
import java.util.List;

/**
 * OrmLite helper for Evlemex.db. It keeps one lazily created DAO per bean table, each keyed by
 * Integer. Most methods print SQL errors and return null or 0 instead of throwing.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getName();
	// name of the database file
	private static final String DATABASE_NAME = "Evlemex.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 1;
	// Each DAO field starts null and is filled by its getter on first use. The save methods also
	// reassign these fields through the getters, which just hands back the cached object.
	private RuntimeExceptionDao<ProfileBean, Integer> profileDao = null;
	private RuntimeExceptionDao<StepsBeans, Integer> stepsDao = null;
	private RuntimeExceptionDao<CaloryBeans, Integer> caloryDao = null;
	private RuntimeExceptionDao<ScaleSummaryBeans, Integer> scaleSummaryDao = null;
	private RuntimeExceptionDao<PersonalDataBean, Integer> personalDao = null;
	private RuntimeExceptionDao<AddGoalBean, Integer> goalDao = null;
	private RuntimeExceptionDao<DeviceBean, Integer> deviceDao = null;
	// Shared by getScaleDao and getWeightDao, so whichever runs first creates the one object both
	// return.
	private RuntimeExceptionDao<ScaleBean, Integer> scaleDao = null;

	// Passes a null cursor factory, so default cursors are used. The platform calls onCreate when
	// the file does not exist yet and onUpgrade when its stored version is below DATABASE_VERSION.
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Uses the if-not-exists form so that a second run over an existing file, as onUpgrade does,
	// only adds the tables that are missing.
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		try {
			TableUtils.createTableIfNotExists(connectionSource, StepsBeans.class);
			TableUtils.createTableIfNotExists(connectionSource, CaloryBeans.class);
			TableUtils.createTableIfNotExists(connectionSource, PersonalDataBean.class);
			TableUtils.createTableIfNotExists(connectionSource, AddGoalBean.class);
			TableUtils.createTableIfNotExists(connectionSource,DeviceBean.class);
			TableUtils.createTableIfNotExists(connectionSource, ProfileBean.class);
			TableUtils.createTableIfNotExists(connectionSource, ScaleSummaryBeans.class);
			TableUtils.createTableIfNotExists(connectionSource, ScaleBean.class);
		} catch (SQLException e) {
			// onCreate cannot declare SQLException, so the failure is wrapped and escapes the open
			// call; tables after the failing one are not created.
			throw new RuntimeException(e);
		}
	}

	// Runs when DATABASE_VERSION is higher than the version stored in the existing file. Tables
	// already there are kept with their rows; onCreate makes only the missing ones.
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		onCreate(db, connectionSource);
	}

	// getRuntimeExceptionDao wraps OrmLite's checked-exception DAO, so calls on the result throw
	// RuntimeException instead of SQLException.
	public RuntimeExceptionDao<ProfileBean, Integer> getProfileDao() {
		if (profileDao == null) {
			profileDao = getRuntimeExceptionDao(ProfileBean.class);
		}
		return profileDao;
	}
	public RuntimeExceptionDao<ScaleBean, Integer> getScaleDao() {
		if (scaleDao == null) {
			scaleDao = getRuntimeExceptionDao(ScaleBean.class);
		}
		return scaleDao;
	}

	public RuntimeExceptionDao<StepsBeans, Integer> getStepsDao() {
		if (stepsDao == null) {
			stepsDao = getRuntimeExceptionDao(StepsBeans.class);
		}
		return stepsDao;
	}
	// Returns the same cached ScaleBean DAO as getScaleDao, because both read and write the
	// scaleDao field.
	public RuntimeExceptionDao<ScaleBean, Integer> getWeightDao() {
		if (scaleDao == null) {
			scaleDao = getRuntimeExceptionDao(ScaleBean.class);
		}
		return scaleDao;
	}

	public RuntimeExceptionDao<CaloryBeans, Integer> getCaloryDao() {
		if (caloryDao == null) {
			caloryDao = getRuntimeExceptionDao(CaloryBeans.class);
		}
		return caloryDao;
	}
	
	public RuntimeExceptionDao<ScaleSummaryBeans, Integer> getScaleSummaryDao() {
		if (scaleSummaryDao == null) {
			scaleSummaryDao = getRuntimeExceptionDao(ScaleSummaryBeans.class);
		}
		return scaleSummaryDao;
	}
	
	public RuntimeExceptionDao<PersonalDataBean, Integer> getPersonalDataDao() {
		if (personalDao == null) {
			personalDao = getRuntimeExceptionDao(PersonalDataBean.class);
		}
		return personalDao;
	}

	public RuntimeExceptionDao<AddGoalBean, Integer> getGoalDao() {
		if (goalDao == null) {
			goalDao = getRuntimeExceptionDao(AddGoalBean.class);
		}
		return goalDao;
	}
	
	public RuntimeExceptionDao<DeviceBean,Integer> getDeviceDao(){
		if (deviceDao == null) {
			deviceDao = getRuntimeExceptionDao(DeviceBean.class);
		}
		return deviceDao;
	}
	// Deletes every row but keeps the table, so the cached DAO stays usable; on failure the error
	// is only printed and the rows stay.
	public void clearProfiletable(){
		try {
			TableUtils.clearTable(connectionSource,ProfileBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearScaletable(){
		try {
			TableUtils.clearTable(connectionSource,ScaleBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearScaleSummarytable(){
		try {
			TableUtils.clearTable(connectionSource,ScaleSummaryBeans.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearDevicetable(){
		try {
			TableUtils.clearTable(connectionSource,DeviceBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearGoaltable(){
		try {
			TableUtils.clearTable(connectionSource,AddGoalBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearCalorytable(){
		try {
			TableUtils.clearTable(connectionSource,CaloryBeans.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearStepstable(){
		try {
			TableUtils.clearTable(connectionSource,StepsBeans.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearPersonalDetailtable(){
		try {
			TableUtils.clearTable(connectionSource,PersonalDataBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// createOrUpdate looks up the bean's primary key: an existing row with that id is updated,
	// otherwise a new row is inserted, and the status logs which case happened. Any exception it
	// raises sends control to the userId-based update below.
	public void setProfile(ProfileBean profileBean) {
		try {
			profileDao = getProfileDao();
			Dao.CreateOrUpdateStatus status = profileDao.createOrUpdate(profileBean);
			if(status.isUpdated()){
				Log.i(DatabaseHelper.class.getName(), "updated");
			}
			if(status.isCreated()){
				Log.i(DatabaseHelper.class.getName(), "created");
			}
		} catch (Exception e) {
			// The fallback updates column by column, matched on userId rather than on the primary
			// key.
			UpdateBuilder<ProfileBean, Integer> ub = profileDao.updateBuilder();
			try {
				// Only these twelve columns are written; userId and any other columns keep their
				// stored values.
				ub.updateColumnValue("userAvatarURL",profileBean.getUserAvatarURL());
				ub.updateColumnValue("userCity",profileBean.getUserCity());
				ub.updateColumnValue("userFirstname",profileBean.getUserFirstname());
				ub.updateColumnValue("userLastname",profileBean.getUserLastname());
				ub.updateColumnValue("userBirthdate",profileBean.getUserBirthdate());
				ub.updateColumnValue("userGender",profileBean.getUserGender());
				ub.updateColumnValue("userZip",profileBean.getUserZip());
				ub.updateColumnValue("userStreet",profileBean.getUserStreet());
				ub.updateColumnValue("userStreetNum",profileBean.getUserStreetNum());
				ub.updateColumnValue("stepLength",profileBean.getStepLength());
				ub.updateColumnValue("userCountry",profileBean.getUserCountry());
				ub.updateColumnValue("userMail",profileBean.getUserMail());
				// If no row has this userId, the update changes nothing and the profile is not
				// stored at all.
				ub.where().eq("userId",profileBean.getUserId());
				ub.update();
				
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

		}
	}

	// Same createOrUpdate-then-fallback flow as setProfile, for the per-user scale reading.
	public void setScale(ScaleBean scaleBean) {
		try {
			scaleDao = getScaleDao();
			Dao.CreateOrUpdateStatus status = scaleDao.createOrUpdate(scaleBean);
			if(status.isUpdated()){
				Log.i(DatabaseHelper.class.getName(), "updated");
			}
			if(status.isCreated()){
				Log.i(DatabaseHelper.class.getName(), "created");
			}
		} catch (Exception e) {
			// The fallback updates this user's row (userId is unique), matched on userId rather
			// than on the primary key.
			UpdateBuilder<ScaleBean, Integer> ub = scaleDao.updateBuilder();
			try {
				ub.updateColumnValue("height",scaleBean.getHeight());
				ub.updateColumnValue("weight",scaleBean.getWeight());
				ub.updateColumnValue("waistline",scaleBean.getWaistline());
				ub.updateColumnValue("weightassess",scaleBean.getWeightassess());
				ub.updateColumnValue("bmi",scaleBean.getBmi());
				ub.updateColumnValue("bmiassess",scaleBean.getBmiassess());
				ub.updateColumnValue("fat",scaleBean.getFat());
				ub.updateColumnValue("fatassess",scaleBean.getFatassess());
				ub.updateColumnValue("fatpcnt",scaleBean.getFatpcnt());
				ub.updateColumnValue("fatpcntassess",scaleBean.getFatpcntassess());
				ub.updateColumnValue("water",scaleBean.getWater());
				ub.updateColumnValue("waterassess",scaleBean.getWaterassess());
				ub.updateColumnValue("waterpcnt",scaleBean.getWaterpcnt());
				ub.updateColumnValue("waterpcntassess",scaleBean.getWaterpcntassess());
				ub.updateColumnValue("muscle",scaleBean.getMuscle());
				ub.updateColumnValue("muscleassess",scaleBean.getMuscleassess());
				ub.updateColumnValue("musclepcnt",scaleBean.getMusclepcnt());
				ub.updateColumnValue("musclepcntassess",scaleBean.getMusclepcntassess());
				ub.updateColumnValue("protein",scaleBean.getProtein());
				ub.updateColumnValue("proteinassess",scaleBean.getProteinassess());
				ub.updateColumnValue("inorganicsalts",scaleBean.getInorganicsalts());
				ub.updateColumnValue("inorganicsaltsassess",scaleBean.getInorganicsaltsassess());
				ub.updateColumnValue("bone",scaleBean.getBone());
				ub.updateColumnValue("boneassess",scaleBean.getBoneassess());
				ub.updateColumnValue("ffm",scaleBean.getFfm());
				ub.updateColumnValue("ffmassess",scaleBean.getFfmassess());
				ub.updateColumnValue("bodytype",scaleBean.getBodytype());
				ub.updateColumnValue("bodytypeassess",scaleBean.getBodytypeassess());
				ub.updateColumnValue("whrf",scaleBean.getWhrf());
				ub.updateColumnValue("whrfassess",scaleBean.getWhrfassess());
				ub.updateColumnValue("vfa",scaleBean.getVfa());
				ub.updateColumnValue("vfaassess",scaleBean.getVfaassess());
				ub.updateColumnValue("bmr",scaleBean.getBmr());
				ub.updateColumnValue("bmrassess",scaleBean.getBmrassess());
				ub.updateColumnValue("bodyage",scaleBean.getBodyage());
				ub.updateColumnValue("bodyageassess",scaleBean.getBodyageassess());
				ub.updateColumnValue("comprehensiveassess",scaleBean.getComprehensiveassess());
				ub.updateColumnValue("chronicdiseaserisk",scaleBean.getChronicdiseaserisk());
				ub.updateColumnValue("idealweight",scaleBean.getIdealweight());
				ub.updateColumnValue("weighttarget",scaleBean.getWeighttarget());
				ub.updateColumnValue("fattarget",scaleBean.getFattarget());
				ub.updateColumnValue("muscletarget",scaleBean.getMuscletarget());
				ub.updateColumnValue("minnormalwater",scaleBean.getMinnormalwater());
				ub.updateColumnValue("maxnormalwater",scaleBean.getMaxnormalwater());
				ub.updateColumnValue("minnormalwaterrate",scaleBean.getMinnormalwaterrate());
				ub.updateColumnValue("maxnormalwaterrate",scaleBean.getMaxnormalwaterrate());
				ub.updateColumnValue("minnormalprotein",scaleBean.getMinnormalprotein());
				ub.updateColumnValue("maxnormalprotein",scaleBean.getMaxnormalprotein());
				ub.updateColumnValue("minnormalsalt",scaleBean.getMinnormalsalt());
				ub.updateColumnValue("maxnormalsalt",scaleBean.getMaxnormalsalt());
				ub.updateColumnValue("minnormalfat",scaleBean.getMinnormalfat());
				ub.updateColumnValue("maxnormalfat",scaleBean.getMaxnormalfat());
				ub.updateColumnValue("minnormallbm",scaleBean.getMinnormallbm());
				ub.updateColumnValue("maxnormallbm",scaleBean.getMaxnormallbm());
				ub.updateColumnValue("minnormalweight",scaleBean.getMinnormalweight());
				ub.updateColumnValue("maxnormalweight",scaleBean.getMaxnormalweight());
				ub.updateColumnValue("minnormalmuscle",scaleBean.getMinnormalmuscle());
				ub.updateColumnValue("maxnormalmuscle",scaleBean.getMaxnormalmuscle());
				ub.updateColumnValue("minnormalbone",scaleBean.getMinnormalbone());
				ub.updateColumnValue("maxnormalbone",scaleBean.getMaxnormalbone());
				ub.updateColumnValue("minnormalbmi",scaleBean.getMinnormalbmi());
				ub.updateColumnValue("maxnormalbmi",scaleBean.getMaxnormalbmi());
				ub.updateColumnValue("minnormalfatrate",scaleBean.getMinnormalfatrate());
				ub.updateColumnValue("maxnormalfatrate",scaleBean.getMaxnormalfatrate());
				ub.updateColumnValue("minnormalwhr",scaleBean.getMinnormalwhr());
				ub.updateColumnValue("maxnormalwhr",scaleBean.getMaxnormalwhr());
				ub.updateColumnValue("minnormalvfa",scaleBean.getMinnormalvfa());
				ub.updateColumnValue("maxnormalvfa",scaleBean.getMaxnormalvfa());
				ub.updateColumnValue("minnormalbmr",scaleBean.getMinnormalbmr());
				ub.updateColumnValue("maxnormalbmr",scaleBean.getMaxnormalbmr());
				ub.updateColumnValue("minnormalmusclerate",scaleBean.getMinnormalmusclerate());
				ub.updateColumnValue("maxnormalmusclerate",scaleBean.getMaxnormalmusclerate());
				ub.updateColumnValue("minnormalbodyage",scaleBean.getMinnormalbodyage());
				ub.updateColumnValue("maxnormalbodyage",scaleBean.getMaxnormalbodyage());				
				// With no row for this userId, the fallback writes nothing and the reading is
				// lost.
				ub.where().eq("userId",scaleBean.getUserId());
				ub.update();
				
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

		}
	}

	// Each bean has its own try, so one failing item does not stop the rest of the list.
	public void setScaleData(List<ScaleBean> scalebean) {
		int counter = 0, updated = 0;
		scaleDao = getScaleDao();
		for (ScaleBean scaleBean : scalebean) {
			try {
				counter += scaleDao.create(scaleBean);
			} catch (Exception e) {
				// already stored: update the row with the same timestamp
				QueryBuilder<ScaleBean, Integer> builder;
				builder = scaleDao.queryBuilder();
				try {
					builder.where().eq("datetimestamp",
							scaleBean.getDateTimestamp());
					ScaleBean bean = builder.queryForFirst();
					// Copying the stored id into the incoming bean makes update, which matches on
					// the id, overwrite that row instead of inserting. If no row has the
					// timestamp, bean is null, the call throws, the exception is printed and that
					// item is dropped.
					scaleBean.setId(bean.getId());
					updated += scaleDao.update(scaleBean);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	// The whole loop sits inside one try, so the first create that throws ends it. Beans before it
	// stay inserted, the rest are skipped, and nothing is logged.
	public void setDevices(List<DeviceBean> deviceBeans) {
		int counter = 0;
		deviceDao=getDeviceDao();
		try {
		for (DeviceBean deviceBean : deviceBeans) {
				counter += deviceDao.create(deviceBean);
			}
		
		}catch(Exception e) {
		}
		
		
	}
	
	// Inserts the device. When create throws, only serialNo of the row with the same deviceType is
	// changed.
	public void setDevices(DeviceBean deviceBean) {
		
			try {
				deviceDao=getDeviceDao();
				deviceDao.create(deviceBean);
			} catch (Exception e) {
				// The fallback updates serialNo matched on deviceType, so a device is identified
				// by its type rather than its id.
				UpdateBuilder<DeviceBean, Integer> ub = deviceDao.updateBuilder();
				try {
					ub.updateColumnValue("serialNo",deviceBean.getSerialNo());
					ub.where().eq("deviceType",deviceBean.getDeviceType());
					ub.update();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
	}
	
	// queryForFirst gives null when no row has this userId; an error also yields null, so callers
	// cannot tell the two apart.
	public ProfileBean getProfile(int uid) {
		ProfileBean bean = null;
		try {
			QueryBuilder<ProfileBean, Integer> qr = getProfileDao()
					.queryBuilder();
			qr.where().eq("userId", uid);
			bean = qr.queryForFirst();
			return bean;
		} catch (Exception e) {
			return bean;
		}
	}
	
	// When several rows share the userId, the first one the query returns is used; no ordering is
	// set.
	public ScaleBean getScale(int uid) {
		ScaleBean bean = null;
		try {
			QueryBuilder<ScaleBean, Integer> qr = getScaleDao()
					.queryBuilder();
			qr.where().eq("userId", uid);
			bean = qr.queryForFirst();
			return bean;
		} catch (Exception e) {
			return bean;
		}
	}
	
	// First row with this deviceType, or null when there is none or the query fails.
	public DeviceBean getDevice(String devType){
		DeviceBean bean = null;
		try {
			 QueryBuilder<DeviceBean,Integer> qr=getDeviceDao().queryBuilder();
			 qr.where().eq("deviceType", devType);
			 bean=qr.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return bean;
	}
	
	// Unlike the lookups above, an SQL error here surfaces as a RuntimeException from
	// RuntimeExceptionDao rather than a null result.
	public List<DeviceBean> getDevice() {
		return getDeviceDao().queryForAll();
	}
	
	// True only when exactly one row has this type. For example, 0 matching rows gives false, and
	// so do 2 or more.
	public  boolean checkDevice(String devType){
		deviceDao = getDeviceDao();
		QueryBuilder<DeviceBean,Integer> qb=deviceDao.queryBuilder();
		try {
			qb.where().eq("deviceType",devType);
			List<DeviceBean> beans=qb.query();
			if(beans.size()==1){
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	// Same insert-then-update-by-timestamp pattern as setScaleData, with gid as the key copied
	// from the stored row.
	public void setSteps(List<StepsBeans> stepbeans) {
		int counter = 0, updated = 0;
		stepsDao = getStepsDao();
		for (StepsBeans stepsBeans : stepbeans) {
			try {
				counter += stepsDao.create(stepsBeans);
			} catch (Exception e) {
				// already stored: update the row with the same timestamp
				QueryBuilder<StepsBeans, Integer> builder;
				builder = stepsDao.queryBuilder();
				try {
					builder.where().eq("timestamp", stepsBeans.getTimestamp());
					StepsBeans bean = builder.queryForFirst();
					// gid is the key update matches on, so the row found by timestamp is the one
					// overwritten.
					stepsBeans.setGid(bean.getGid());
					updated += stepsDao.update(stepsBeans);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	// Only rows whose status is currently false are touched. Passing true marks every pending row,
	// so a later getUnsyncedStepsData returns an empty list. Passing false leaves the table as it
	// was.
	public void changeStepsStatus(boolean status){		
		try {	
			    UpdateBuilder<StepsBeans, Integer> ub = getStepsDao().updateBuilder();
				ub.updateColumnValue("status",status);
				ub.where().eq("status",false);
				ub.update();	
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// Same rule as changeStepsStatus, applied to the calorie rows whose status is still false.
	public void changeCaloryStatus(boolean status){		
		try {	
			    UpdateBuilder<CaloryBeans, Integer> ub = getCaloryDao().updateBuilder();
				ub.updateColumnValue("status",status);
				ub.where().eq("status",false);
				ub.update();	
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// All step rows of this user in no set order; an empty list when there are none, null on SQL
	// error.
	public List<StepsBeans> getStepsData(int userId) {
		List<StepsBeans> list = null;
		try {
			QueryBuilder<StepsBeans, Integer> qr = getStepsDao()
					.queryBuilder();
			qr.where().eq("userId", userId);
			list = qr.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		}
	}

	// Reads the same table as getScale but returns every row of the user instead of the first.
	public List<ScaleBean> getWeightData(int userId) {
		List<ScaleBean> list = null;
		try {
			QueryBuilder<ScaleBean, Integer> qr = getWeightDao()
					.queryBuilder();
			qr.where().eq("userId", userId);
			list = qr.query();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		}
	}
	
	// Not filtered by user, so pending rows of every user come back; null on SQL error.
	public List<StepsBeans> getUnsyncedStepsData() {
		List<StepsBeans> list = null;
		try {
			QueryBuilder<StepsBeans, Integer> qr = getStepsDao()
					.queryBuilder();
			qr.where().eq("status", false);
			list = qr.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	// between is inclusive at both ends: with minInSec 100 and maxInSec 200, rows stamped 100 and
	// 200 are included. The bounds are compared with the stored timestamp unchanged, so they must
	// use the same unit.
	public List<StepsBeans> getSteps(int userId, long minInSec, long maxInSec) {
		List<StepsBeans> list = null;
		try {
			QueryBuilder<StepsBeans, Integer> qr = getStepsDao()
					.queryBuilder();
			qr.where().between("timestamp", minInSec, maxInSec).and()
					.eq("userId", userId);
			list = qr.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	// Grouping by date yields one row per distinct date in the range. No aggregate is selected, so
	// SQLite fills the other columns of each row from one row of its group, not from a sum.
	public List<StepsBeans> getStepsGroupBy(int userId, long minInSec,
			long maxInSec) {
		List<StepsBeans> list = null;
		try {
			QueryBuilder<StepsBeans, Integer> qr = getStepsDao()
					.queryBuilder();
			qr.groupBy("date").where().eq("userId", userId).and()
					.between("timestamp", minInSec, maxInSec);
			list = qr.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	// Same pattern again: on a failed insert, the row with the same timestamp is found and its id
	// copied into the bean before update.
	public void setCalory(List<CaloryBeans> caloryBeans) {
		int counter = 0, updated = 0;
		caloryDao = getCaloryDao();
		for (CaloryBeans calorybean : caloryBeans) {
			try {
				counter += caloryDao.create(calorybean);
			} catch (Exception e) {
				QueryBuilder<CaloryBeans, Integer> builder;
				builder = caloryDao.queryBuilder();
				try {
					builder.where().eq("timestamp", calorybean.getTimestamp());
					CaloryBeans bean = builder.queryForFirst();
					calorybean.setId(bean.getId());
					updated += caloryDao.update(calorybean);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	// Here the fallback looks the row up by the bean's own id and then updates it in place.
	public void setScaleSummary(List<ScaleSummaryBeans> scaleSummaryBeans) {
		int counter = 0, updated = 0;
		scaleSummaryDao = getScaleSummaryDao();
		for (ScaleSummaryBeans scaleSummarybean : scaleSummaryBeans) {
			try {
				counter += scaleSummaryDao.create(scaleSummarybean);
			} catch (Exception e) {
				QueryBuilder<ScaleSummaryBeans, Integer> builder;
				builder = scaleSummaryDao.queryBuilder();
				try {
					builder.where().eq("id", scaleSummarybean.getId());
					ScaleSummaryBeans bean = builder.queryForFirst();
					scaleSummarybean.setId(bean.getId());
					updated += scaleSummaryDao.update(scaleSummarybean);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	// All calorie rows for the user, or null on SQL error.
	public List<CaloryBeans> getCalories(int userId) {
		List<CaloryBeans> list = null;
		QueryBuilder<CaloryBeans, Integer> qr = getCaloryDao()
				.queryBuilder();
		
		try {
			qr.where().eq("userid", userId);
			list = qr.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	// Groups by userid and month, so one row comes back per month for this user, sorted by id and
	// then timestamp ascending.
	public List<ScaleSummaryBeans> getScaleSummary(int userId) {
		List<ScaleSummaryBeans> list = null;
		QueryBuilder<ScaleSummaryBeans, Integer> qr = getScaleSummaryDao()
				.queryBuilder().groupBy("userid").groupBy("month").orderBy("id",true).orderBy("timestamp",true);
		try {
			qr.where().eq("userid", userId);
			list = qr.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	// Both ends are inclusive; min and max are compared directly with the stored timestamps.
	public List<CaloryBeans> getCalories(long min, long max,
			int userId) {
		List<CaloryBeans> list = null;
		try {
			QueryBuilder<CaloryBeans, Integer> qr = getCaloryDao()
					.queryBuilder();
			qr.where().between("timestamp", min, max).and()
					.eq("userid", userId);
			list = qr.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	// Calorie rows of every user whose status is still false; null on SQL error.
	public List<CaloryBeans> getUnsyncedCaloryData() {
		List<CaloryBeans> list = null;
		try {
			QueryBuilder<CaloryBeans, Integer> qr = getCaloryDao()
					.queryBuilder();
			qr.where().eq("status", false);
			list = qr.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	// Returns create's row count, 1 for a new row, or 0 when create threw, whether or not the
	// fallback then matched a row.
	public int setPersonalData(PersonalDataBean mPersonalDataBean) {
		personalDao = getPersonalDataDao();
		int counter = 0;
		try {
			counter = personalDao.create(mPersonalDataBean);
		} catch (Exception e) {
			try {
				UpdateBuilder<PersonalDataBean, Integer> ub = personalDao
						.updateBuilder();
				ub.updateColumnValue("gender", mPersonalDataBean.getGender());
				ub.updateColumnValue("height", mPersonalDataBean.getHeight());
				ub.updateColumnValue("weight", mPersonalDataBean.getWeight());
				ub.updateColumnValue("steplen", mPersonalDataBean.getSteplen());
				ub.updateColumnValue("bodyfat", mPersonalDataBean.getBodyfat());
				ub.updateColumnValue("bDate", mPersonalDataBean.getbDate());
				// The fallback matches on uid and rewrites only these six fields.
				ub.where().eq("uid", mPersonalDataBean.getUid());
				ub.update();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return counter;
	}
	
	// First row for this uid, or null when none exists or the query fails.
	public PersonalDataBean getPersonalData(int uid) {
		PersonalDataBean bean = null;
		QueryBuilder<PersonalDataBean, Integer> builder = getPersonalDataDao()
				.queryBuilder();
		try {
			builder.where().eq("uid", uid);
			bean = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public List<PersonalDataBean> getPersonalData() {
		return getPersonalDataDao().queryForAll();
	}

	// Same return rule as setPersonalData: 1 after an insert, 0 when the uid-based update path
	// ran.
	public int addGoal(AddGoalBean mAddGoalBean) {
		goalDao = getGoalDao();
		int count = 0;
		try {
			count = goalDao.create(mAddGoalBean);
		} catch (Exception e) {
			try {
				UpdateBuilder<AddGoalBean, Integer> ub = goalDao
						.updateBuilder();
				ub.updateColumnValue("steps", mAddGoalBean.getSteps());
				ub.updateColumnValue("calories", mAddGoalBean.getCalories());
				ub.updateColumnValue("distance", mAddGoalBean.getDistance());
				ub.updateColumnValue("weight", mAddGoalBean.getWeight());
				ub.updateColumnValue("water", mAddGoalBean.getWater());
				ub.where().eq("uid", mAddGoalBean.getUid());
				ub.update();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return count;
	}

	public List<AddGoalBean> getGoal() {
		return getGoalDao().queryForAll();
	}

	// First goal row for this uid, or null when none exists or the query fails.
	public AddGoalBean getGoal(int uid) {
		AddGoalBean bean = null;
		QueryBuilder<AddGoalBean, Integer> builder = getGoalDao()
				.queryBuilder();
		try {
			builder.where().eq("uid", uid);
			bean = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	// After super.close releases the connection, three DAO fields are cleared so their getters
	// build new DAOs next time; the other five keep their cached objects.
	@Override
	public void close() {
		super.close();
		stepsDao = null;
		personalDao = null;
		goalDao = null;
	}

}
