/*
 * Manages the app's SQLite database through ORMLite, with tables for users, training records and
 * training plans. A single helper is shared through getHelper, and each table's DAO is created on
 * first use and cached in a field. The query methods build an equality WHERE clause on user_id
 * and, in two of them, one more column, then copy the rows into a list. They return null instead
 * of a list when an SQLException occurs.
 */
package com.jaldano.aubade.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.entity.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASENAME = "appSQLite.db";
	/**
	 * Raising this version runs onUpgrade, which drops every table and creates them empty again.
	 */
	private static final int DATABASEVERSION = 3;
	/**
	 * Created once by getHelper with the first context passed in, then returned on every later
	 * call.
	 */
	private static DatabaseHelper instance;
	/** 多个数据库表DAO操作 */
	private Dao<User, Integer> userDao;
	private Dao<Train, Integer> trainDao;
	private Dao<TrainPlan, Integer> trainPlanDao;

	/**
	 * 构造方法
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Tables are created in order; if one throws, the later ones are skipped and the error is
		// only printed.
		try {
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Train.class);
			TableUtils.createTable(connectionSource, TrainPlan.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// This deletes all user, training and plan data, then onCreate makes the tables again.
		try {
			// The true flag tells ORMLite to ignore errors, such as a table that does not exist
			// yet.
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Train.class, true);
			TableUtils.dropTable(connectionSource, TrainPlan.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs after the drops so the new version starts with all three tables empty.
		onCreate(database, connectionSource);
	}

	/**
	 * 获取一个单例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		// Later calls return the existing instance regardless of the context passed.
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 用户信息 表
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Dao<User, Integer> getUserDao() throws SQLException {
		// The DAO is created by ORMLite on first request and reused afterwards.
		if (userDao == null)
			userDao = getDao(User.class);
		return userDao;
	}

	/**
	 * 训练记录 表
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Dao<Train, Integer> getTrainDao() throws SQLException {
		if (trainDao == null)
			trainDao = getDao(Train.class);
		return trainDao;
	}

	/**
	 * 训练计划 表
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Dao<TrainPlan, Integer> getTrainPlanDao() throws SQLException {
		if (trainPlanDao == null)
			trainPlanDao = getDao(TrainPlan.class);
		return trainPlanDao;
	}
	
    public List<Train> queryUserTrainList(int user_id,int year,int month,int dayOfMonth){
        List<Train> trains=null;
        try {
        	// month is 0-based as in Calendar, so month 2 and day 5 produce a "-03-05" ending;
        	// stored startDate values must use the same zero-padded text to match.
        	String dateText = String.format("%02d-%02d-%02d",year, month+1, dayOfMonth);
        	Where<Train, Integer> where = getTrainDao().queryBuilder().where();
        	where.eq("user_id", user_id).and().eq("startDate", dateText);
			DebugLog.e("date="+dateText);
            CloseableIterator<Train> iterator = where.iterator();
            // The list is created only after the query setup succeeds, so an SQLException there
            // leaves null.
            trains=new ArrayList<Train>();
            while(iterator.hasNext()){
            	Train trainRecord = iterator.next();
                trains.add(trainRecord);
				DebugLog.e("Train="+trainRecord.toString());
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        // null signals a database error, while an empty list means no rows matched.
        return trains;
    }
    
    public List<TrainPlan> queryUserTrainPlanList(int user_id){
        List<TrainPlan> plans=null;
        try {
        	Where<TrainPlan, Integer> where = getTrainPlanDao().queryBuilder().where();
        	where.eq("user_id", user_id);
            CloseableIterator<TrainPlan> iterator = where.iterator();
            plans=new ArrayList<TrainPlan>();
            while(iterator.hasNext()){
            	TrainPlan trainPlan = iterator.next();
            	plans.add(trainPlan);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return plans;
    }
    
    public List<TrainPlan> queryUserTrainPlanWitchTime(int user_id, String time){
        List<TrainPlan> plans=null;
        try {
        	Where<TrainPlan, Integer> where = getTrainPlanDao().queryBuilder().where();
        	where.eq("user_id", user_id).and().eq("alertTime", time);
            CloseableIterator<TrainPlan> iterator = where.iterator();
            plans=new ArrayList<TrainPlan>();
            while(iterator.hasNext()){
            	TrainPlan trainPlan = iterator.next();
            	plans.add(trainPlan);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return plans;
    }

	/**
	 * 释放资源
	 */
	@Override
	public void close() {
		super.close();
		// Only userDao is cleared, so the next getUserDao call fetches a new DAO.
		userDao = null;
	}
}
