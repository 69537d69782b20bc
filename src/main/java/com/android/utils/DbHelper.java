/*
 * Keeps search history in a local SQLite database of three tables: bus lines, stations, and route
 * plans from a start to an end station. Each table gets an insert that skips rows whose name key
 * already exists, a select that returns all rows newest first, and a delete that empties the
 * table. Callers get the SQLiteDatabase from this helper and pass it in; the methods close only
 * their own cursors, never the database.
 */
package com.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.entity.SearchLineItemEntity;
import com.android.entity.SearchLineListEntity;
import com.android.entity.SearchPlanEntity;
import com.android.entity.SearchStationEntity;
import com.android.entity.SearchStationListEntity;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Fixed file name used by both constructors, whatever name the caller passes.
	 */
	private static final String DATABASE_NAME = "db_shenyangbus";
	private static final String TABLE_NAME = "dp_line";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_LINENNAME = "linename";
	public static final String FIELD_LINEID = "uid";
	
	private static final String TABLE_NAME_STATION = "dp_station";
	public static final String FIELD_LINES = "lines";
	public static final String FIELD_STATIONNAME = "station";
	
	public static final String TABLE_NAME_PLAN = "dp_plan";
	public static final String FIELD_STARTNAME = "startname";
	public static final String FIELD_ENDNAME = "endname";
	public static final String FIELD_STARTLAT = "startlat";
	public static final String FIELD_STARTLNG = "startlng";
	public static final String FIELD_ENDLAT = "endlat";
	public static final String FIELD_ENDLNG = "endlng";
	
	
	/**
	 * onUpgrade is empty, so raising this number would leave existing tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 路线历史记录的索引顺序(索引index从0开始)。
	 */
	private static final int HISTORY_CELL_INDEX = 4;

	/**
	 * The name and version arguments are ignored; DATABASE_NAME and DATABASE_VERSION are always
	 * used.
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);

	}

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("创建数据库");
		// Runs only when the database file does not exist yet. _id is INTEGER PRIMARY KEY, so
		// SQLite gives each new row an id above the current largest, which the selects use for
		// newest-first order.
		String sql = "Create table " + TABLE_NAME + "(" + 
		FIELD_ID + " INTEGER PRIMARY KEY," +
		FIELD_LINENNAME + " varchar(100)," +
		FIELD_LINEID + " varchar(100) );";
		
		String sqlstation = "Create table " + TABLE_NAME_STATION + "(" + 
		FIELD_ID + " INTEGER PRIMARY KEY," +
		FIELD_STATIONNAME + " varchar(100)," +
		FIELD_LINES + " varchar(100) );";
		
		// Coordinates are stored as integers, matching the int fields of SearchPlanEntity.
		String sqlplan = "Create table " + TABLE_NAME_PLAN + "(" + 
		FIELD_ID + " INTEGER PRIMARY KEY," +
		FIELD_STARTNAME + " varchar(100)," +
		FIELD_ENDNAME + " varchar(100)," +
		FIELD_STARTLAT + " INTEGER," +
		FIELD_STARTLNG + " INTEGER," +
		FIELD_ENDLAT + " INTEGER," +
		FIELD_ENDLNG + " INTEGER );";
		db.execSQL(sql);
		db.execSQL(sqlstation);
		db.execSQL(sqlplan);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public synchronized void close() {
		super.close();
	}

	/**
	 * 插入路线记录,如果已经存在不插入
	 */
	public void insertPlan(SQLiteDatabase db, SearchPlanEntity entity) {
		String startname = entity.mStartStation;
		String endname = entity.mEndStation;
		int startlat = entity.mStartLat;
		int startlng = entity.mStartLng;
		int endlat = entity.mEndLat;
		int endlng = entity.mEndLng;

		// A plan is identified by its start and end station names only; coordinates are not
		// compared.
		String sql = "select * from " + TABLE_NAME_PLAN + " where " + FIELD_STARTNAME
				+ " = ? and " + FIELD_ENDNAME + " = ?";
		// String.valueOf turns a null name into the text "null", so null names are stored and
		// matched as that string.
		Cursor cr = db.rawQuery(sql, new String[] { String.valueOf(startname), String.valueOf(endname) });

		// An existing pair is left as is, so repeating a search does not move it to the top of the
		// newest-first list.
		if (!cr.moveToFirst()) {
			System.out.println("空白");
			db.execSQL("INSERT INTO " + TABLE_NAME_PLAN + " (" + FIELD_STARTNAME + ", "
					+ FIELD_ENDNAME + ", " + FIELD_STARTLAT + ", " + FIELD_STARTLNG + ", "
					+ FIELD_ENDLAT + ", " + FIELD_ENDLNG + ")" + "VALUES (?,?,?,?,?,?)",
					new Object[] { String.valueOf(startname), String.valueOf(endname),
							startlat, startlng, endlat, endlng });
		}
		// Closed on both paths; the database itself stays open for the caller.
		cr.close();
	}
	
	/**
	 * 查询所有记录
	 */
	public List<SearchPlanEntity> selectPlan(SQLiteDatabase db) {
		List<SearchPlanEntity> mListEntity = new ArrayList<SearchPlanEntity>();
		// Descending _id puts the most recently inserted plan first.
		String sql = "select * from " + TABLE_NAME_PLAN + " order by " + FIELD_ID + " DESC";
		Cursor cr = db.rawQuery(sql, null);
		// In the created schema startname is column 1, after _id at 0, so this check passes and
		// every row is read; a missing column gives -1, which also passes.
		if (cr.getColumnIndex(FIELD_STARTNAME) != 0) {
			while (cr.moveToNext()) {
				SearchPlanEntity entity = new SearchPlanEntity();
				// Every history entity carries cell index 4, whatever its position in the list.
				entity.index = DbHelper.HISTORY_CELL_INDEX;
				entity.mStartStation = cr.getString(cr.getColumnIndex(FIELD_STARTNAME));
				entity.mEndStation = cr.getString(cr.getColumnIndex(FIELD_ENDNAME));
				entity.mStartLat = cr.getInt(cr.getColumnIndex(FIELD_STARTLAT));
				entity.mStartLng = cr.getInt(cr.getColumnIndex(FIELD_STARTLNG));
				entity.mEndLat = cr.getInt(cr.getColumnIndex(FIELD_ENDLAT));
				entity.mEndLng = cr.getInt(cr.getColumnIndex(FIELD_ENDLNG));
				System.out.println(entity.mStartLat+"--"+entity.mStartLng+"---"+entity.mEndLat+"----"+entity.mEndLng );
				mListEntity.add(entity);
			}
		}
		cr.close();
		return mListEntity;
	}

	

	/**
	 * 插入路线记录,如果已经存在不插入
	 */
	public void insertLine(SQLiteDatabase db, SearchLineItemEntity entity) {
		String linename = entity.mLineName;
		String lineid = entity.mLineId;
		// Lines are deduplicated by name only; a second line with the same name but another uid is
		// not stored.
		String sql = "select * from " + TABLE_NAME + " where " + FIELD_LINENNAME + " = ?";
		Cursor cr = db.rawQuery(sql, new String[] { String.valueOf(linename) });
		if (!cr.moveToFirst()) {
			db.execSQL("INSERT INTO " + TABLE_NAME + " (" + FIELD_LINENNAME + ", " + FIELD_LINEID
					+ ")" + "VALUES (?,?)",
					new Object[] { String.valueOf(linename), String.valueOf(lineid) });
		}
		cr.close();
	}

	public SearchLineListEntity selectLine(SQLiteDatabase db) {
		SearchLineListEntity mListEntity = new SearchLineListEntity();
		String sql = "select * from " + TABLE_NAME + " order by " + FIELD_ID + " DESC";
		Cursor cr = db.rawQuery(sql, null);
		// linename is column 1 in the created table, so this check passes and all rows are read.
		if (cr.getColumnIndex(FIELD_LINENNAME) != 0) {
			while (cr.moveToNext()) {
				SearchLineItemEntity entity = new SearchLineItemEntity();
				entity.mLineName = cr.getString(cr.getColumnIndex(FIELD_LINENNAME));
				entity.mLineId = cr.getString(cr.getColumnIndex(FIELD_LINEID));
				mListEntity.mLinelist.add(entity);
			}
		}
		cr.close();
		return mListEntity;
	}
	
	
	public void delePlan(SQLiteDatabase db ) {
		// Removes all rows but keeps the table; with no rows left, SQLite starts new ids again
		// from 1.
		String sql = "DELETE  FROM " + TABLE_NAME_PLAN ; 
		db.execSQL(sql);
	}
	
	public void deleLine(SQLiteDatabase db ) {
		String sql = "DELETE  FROM " + TABLE_NAME ; 
		db.execSQL(sql);
	}
	
	public void deleStation(SQLiteDatabase db ) {
		String sql = "DELETE  FROM " + TABLE_NAME_STATION ; 
		db.execSQL(sql);
	}
	
	
	public void insertStation(SQLiteDatabase db, SearchStationEntity entity) {
		String station = entity.mStationName;
		// The entity's id is stored in the lines column and read back into id by selectStation.
		String lines = entity.id;
		// Stations are deduplicated by name only; a repeat keeps its first lines value.
		String sql = "select * from " + TABLE_NAME_STATION + " where " + FIELD_STATIONNAME + " = ?";
		Cursor cr = db.rawQuery(sql, new String[] { String.valueOf(station) });
		if (!cr.moveToFirst()) {
			db.execSQL("INSERT INTO " + TABLE_NAME_STATION + " (" + FIELD_STATIONNAME + ", " + FIELD_LINES
					+ ")" + "VALUES (?,?)",
					new Object[] { String.valueOf(station), String.valueOf(lines) });
		}
		cr.close();
	}
	
	public SearchStationListEntity selectStation(SQLiteDatabase db) {
		SearchStationListEntity mListEntity = new SearchStationListEntity();
		String sql = "select * from " + TABLE_NAME_STATION + " order by " + FIELD_ID + " DESC";
		Cursor cr = db.rawQuery(sql, null);
		// station is column 1 in the created table, so this check passes and every row is read.
		if (cr.getColumnIndex(FIELD_STATIONNAME) != 0) {
			while (cr.moveToNext()) {
				SearchStationEntity entity = new SearchStationEntity();
				entity.mStationName = cr.getString(cr.getColumnIndex(FIELD_STATIONNAME));
				entity.id = cr.getString(cr.getColumnIndex(FIELD_LINES));
				mListEntity.mlistEntity.add(entity);
			}
		}
		cr.close();
		return mListEntity;
	}
	

}
