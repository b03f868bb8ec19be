/*
 * Keeps the SDK's local SQLite database: a one-row configuration table, a one-row app information
 * table and the chat history table. Config and app info are replaced in full on each save and read
 * back from the first row. Dialog records are inserted only after a duplicate check and are read
 * in pages of 20. SQLiteOpenHelper opens the database on the first getReadableDatabase or
 * getWritableDatabase call and runs onCreate only when the file does not yet exist.
 */
package cn.jalsavel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalsavel.model.AppInfo;
import cn.jalsavel.model.ModelDialogRecord;
import cn.jalsavel.model.SdkConfig;
import cn.jalsavel.util.AppUtil;
import cn.jalsavel.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 都保存在此处
 */
public class SdkDatabase extends SQLiteOpenHelper {
	
	/**
	 * findDialogRecordByLocalId reads select * results by position, with id at 0 through localId
	 * at 9, so it depends on the column order here. Adding or moving a column in dialogRecord
	 * shifts those indexes.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("======aaa");
		// 创建表语句
		String sql = "CREATE TABLE " + SdkConfigColumns.TABLE_NAME + " ("
				+ SdkConfigColumns.ID	+ " INTEGER PRIMARY KEY,"
				+ SdkConfigColumns.CORE_PATH	+ " VARCHAR(100),"
				+ SdkConfigColumns.BS_PATH	+ " VARCHAR(100),"
				+ SdkConfigColumns.FILE_PATH	+ " VARCHAR(100));";
		
		db.execSQL(sql);
		sql = "CREATE TABLE " + AppInfoColumns.TABLE_NAME + " ("
				+ AppInfoColumns.ID	+ " INTEGER PRIMARY KEY,"
				+ AppInfoColumns.COMP_ID	+ " INTEGER,"
				+ AppInfoColumns.APP_ID	+ " VARCHAR(100),"
				+ AppInfoColumns.APP_NAME	+ " VARCHAR(100),"
				+ AppInfoColumns.APP_KEY	+ " VARCHAR(100),"
				+ AppInfoColumns.APP_SECRET	+ " VARCHAR(100),"
				+ AppInfoColumns.APP_ICON	+ " VARCHAR(100));";
		
		db.execSQL(sql);

		// The AUTOINCREMENT id breaks ties between equal addTime values, both in
		// queryDialogRecords and in getLastAddTime. localId is the column that updates, deletes
		// and lookups by local id match on.
		sql = "CREATE TABLE " + DialogRecordColumns.TABLE_NAME + " ("
				+ DialogRecordColumns.ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DialogRecordColumns.REC_ID + " NUMERIC(16),"
				+ DialogRecordColumns.VISITOR_ID	+ " VARCHAR(100),"
				+ DialogRecordColumns.COMP_ID	+ " INTEGER,"
				+ DialogRecordColumns.CUSTOMER_ID	+ " INTEGER,"
				+ DialogRecordColumns.SENDER_NAME	+ " VARCHAR(100),"
				+ DialogRecordColumns.REC_TYPE + " INTEGER,"
				+ DialogRecordColumns.REC_CONTENT	+ " TEXT,"
				+ DialogRecordColumns.ADD_TIME + " DATETIME,"
				+ DialogRecordColumns.LOCAL_ID + " VARCHAR(50));";
		
		db.execSQL(sql);
	}

	public void saveConfig(Map ksConfig) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting every row before the insert keeps at most one configuration row. All three keys
		// must be present with non-null values; a missing one throws in toString after the delete
		// has already emptied the table.
		db.delete(SdkConfigColumns.TABLE_NAME, null, null);
		
		ContentValues values = new ContentValues();
		values.put(SdkConfigColumns.CORE_PATH, ksConfig.get("corePath").toString());
		values.put(SdkConfigColumns.BS_PATH, ksConfig.get("bsPath").toString());
		values.put(SdkConfigColumns.FILE_PATH, ksConfig.get("filePath").toString());
		
		db.insert(SdkConfigColumns.TABLE_NAME, null, values);

	}
	
	public SdkConfig loadConfig() {
		SQLiteDatabase db = this.getReadableDatabase();

		SdkConfig config = new SdkConfig();
		Cursor c = db.rawQuery("SELECT "
				+ SdkConfigColumns.CORE_PATH + ","
				+ SdkConfigColumns.BS_PATH + ","
				+ SdkConfigColumns.FILE_PATH
				+ " FROM "+SdkConfigColumns.TABLE_NAME, null);
		
		// An empty table gives a config with no paths set rather than null, and only the first row
		// is read.
		if (c.moveToFirst() == false || c.getCount() <= 0) {
			c.close();
			return config;
		}
		c.moveToPosition(0);
		config.setCorePath(c.getString(0));
		config.setBsPath(c.getString(1));
		config.setFilePath(c.getString(2));
		c.close();
		return config;
	}

	public void saveAppInfo(Map appInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Uses the same replace-all pattern as saveConfig, with six required keys. compId is
		// stored through its string form into an INTEGER column.
		db.delete(AppInfoColumns.TABLE_NAME, null, null);
		
		ContentValues values = new ContentValues();
		values.put(AppInfoColumns.COMP_ID, appInfo.get("compId").toString());
		values.put(AppInfoColumns.APP_ID, appInfo.get("appId").toString());
		values.put(AppInfoColumns.APP_NAME, appInfo.get("appName").toString());
		values.put(AppInfoColumns.APP_KEY, appInfo.get("appKey").toString());
		values.put(AppInfoColumns.APP_SECRET, appInfo.get("appSecret").toString());
		values.put(AppInfoColumns.APP_ICON, appInfo.get("appIcon").toString());
		db.insert(AppInfoColumns.TABLE_NAME, null, values);
	}
	
	
	public AppInfo loadAppInfo() {
		SQLiteDatabase db = this.getReadableDatabase();

		AppInfo appInfo = new AppInfo();
		Cursor c = db.rawQuery("SELECT "
				+ AppInfoColumns.COMP_ID + ","
				+ AppInfoColumns.APP_ID + ","
				+ AppInfoColumns.APP_NAME + ","
				+ AppInfoColumns.APP_KEY + ","
				+ AppInfoColumns.APP_SECRET + ","
				+ AppInfoColumns.APP_ICON
				+ " FROM "+AppInfoColumns.TABLE_NAME, null);
		
		// An empty table gives a blank AppInfo, not null.
		if (c.moveToFirst() == false || c.getCount() <= 0) {
			c.close();
			return appInfo;
		}
		c.moveToPosition(0);
		appInfo.setCompId(c.getInt(0));
		appInfo.setAppId(c.getString(1));
		appInfo.setAppName(c.getString(2));
		appInfo.setAppKey(c.getString(3));
		appInfo.setAppSecret(c.getString(4));
		appInfo.setAppIcon(c.getString(5));
		c.close();
		return appInfo;
	}

	public List<ModelDialogRecord> queryDialogRecords(String visitorId, String lastTime) throws Exception {
		SQLiteDatabase db = this.getWritableDatabase();
		
		List<ModelDialogRecord> dialogRecords = new ArrayList<ModelDialogRecord>();
		
		StringBuilder sbf = new StringBuilder();
		
		int maxRecord = 20;
		
		// The inner query takes the visitor's 20 newest records by addTime, limited to those
		// strictly before lastTime when it is given. The outer query puts them back in ascending
		// time order, then by id. Example, with distinct times: with 30 stored rows and no
		// lastTime, rows 11 to 30 come back oldest first; passing the addTime of row 11 then
		// returns rows 1 to 10.
		sbf.append("select * from(");

		sbf.append("select ");
		sbf.append(DialogRecordColumns.ID).append(",");
		sbf.append(DialogRecordColumns.REC_ID).append(",");
		sbf.append(DialogRecordColumns.CUSTOMER_ID).append(",");
		sbf.append(DialogRecordColumns.SENDER_NAME).append(",");
		sbf.append(DialogRecordColumns.REC_TYPE).append(",");
		sbf.append(DialogRecordColumns.REC_CONTENT).append(",");
		sbf.append(DialogRecordColumns.ADD_TIME).append(",");
		sbf.append(DialogRecordColumns.LOCAL_ID);
		sbf.append(" from ").append(DialogRecordColumns.TABLE_NAME);
		sbf.append(" where ").append(DialogRecordColumns.VISITOR_ID).append("=?");
		String[] args = null;
		// notEmpty decides whether both the time bound and its second bind argument are added, so
		// the args array always matches the number of ? marks.
		if(CommonUtil.notEmpty(lastTime)) {
			sbf.append(" and ").append(DialogRecordColumns.ADD_TIME).append("<datetime(?)");
			args = new String[] { visitorId, lastTime };
		}else {
			args = new String[] { visitorId};
		}
		sbf.append(" order by ").append(DialogRecordColumns.ADD_TIME).append(" desc");
		sbf.append(" limit ").append(maxRecord);
		
		sbf.append(" ) order by ").append(DialogRecordColumns.ADD_TIME).append(" asc,");
		sbf.append(DialogRecordColumns.ID).append(" asc");

		AppUtil.log("查询本地聊天记录 visitorId:"+visitorId+"  lastTime:"+lastTime);
		AppUtil.log("查询本地聊天记录 sql:"+sbf.toString());
		
		
		Cursor c = db.rawQuery(sbf.toString(),args);
		
		if (c.moveToFirst() == false) {
			c.close();
			return dialogRecords;
		}
		
		ModelDialogRecord dialogRecord = null;
		for(int i=0;i<c.getCount();i++) {
			c.moveToPosition(i);
			dialogRecord = new ModelDialogRecord();
			// Indexes follow the inner select list, where 0 is the row id and is not copied.
			// visitorId and compId are not selected, so those fields stay unset.
			dialogRecord.setRecId(c.getLong(1));
			dialogRecord.setCustomerId(c.getInt(2));
			dialogRecord.setSenderName(c.getString(3));
			dialogRecord.setRecType(c.getInt(4));
			dialogRecord.setRecContent(c.getString(5));
			dialogRecord.setAddTime(c.getString(6));
			dialogRecord.setLocalId(c.getString(7));
			dialogRecords.add(dialogRecord);
		}
		
		c.close();
		return dialogRecords;
	}
	
	
	public boolean dialogRecordExists(SQLiteDatabase db,Long recId, String addTime, String senderName, String recContent,
			Integer recType, String localId) {
		// 如果本地id不为空，根据本地id判断是否重复
		Cursor cur;
		// With a localId, a record counts as existing when a row has the same recId and localId.
		// Without one, recId, addTime, recContent and recType must all match, and senderName takes
		// no part in either check. recId must be non-null, and recType too when localId is empty.
		if (CommonUtil.notEmpty(localId)) {
			cur = db.rawQuery("select * from " + DialogRecordColumns.TABLE_NAME + " where " + DialogRecordColumns.REC_ID + "=? and " + DialogRecordColumns.LOCAL_ID + "=?", new String[] { recId.toString(), localId });
		} else {
			// 通过recId、addTime、recContent、recType判断是否重复
			cur = db.rawQuery(
					"select * from " + DialogRecordColumns.TABLE_NAME + " where " + DialogRecordColumns.REC_ID + "=? and " + DialogRecordColumns.ADD_TIME + "=? and " + DialogRecordColumns.REC_CONTENT + "=? and " + DialogRecordColumns.REC_TYPE + "=? ", new String[] { recId.toString(), addTime, recContent, recType.toString() });
		}
		boolean isExists = cur.getCount() > 0;
		cur.close();
		return isExists;
	}

    public void deleteDialogRecord(String localId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DialogRecordColumns.TABLE_NAME, DialogRecordColumns.LOCAL_ID + "=?",new String[]{localId});
    }

	// 聊天记录
	public boolean saveDialogRecords(List<ModelDialogRecord> dialogRecords) {
		// Becomes true once any record is inserted, but the catch block below resets it to false
		// if an exception follows.
		boolean hasNewSave = false;
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			db.beginTransaction(); // 手动设置开始事务
			int count = 0;
			for (ModelDialogRecord dialogRecord : dialogRecords) {
				if(dialogRecordExists(db,dialogRecord.getRecId(), dialogRecord.getAddTime(), dialogRecord.getSenderName(), dialogRecord.getRecContent(), dialogRecord.getRecType(), dialogRecord.getLocalId())) continue;

				insertDialogRecordRow(db,dialogRecord);
				
				hasNewSave = true;

				// count is checked before it is incremented, so the first commit comes after 51
				// new rows and each later one after 50. Duplicates skipped by continue are not
				// counted. An exception rolls back only the open batch and leaves earlier
				// committed batches saved.
				if (count >= 50) {
					db.setTransactionSuccessful(); // 设置事务成功完成
					db.endTransaction(); // 处理完成

					// 然后再设置新的事务
					db.beginTransaction(); // 手动设置开始事务
					count = 0;
				}
				count++;
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Exception ex) {
			// 出错时本批回滚，返回false
			hasNewSave = false;
		} finally {
			// Ends the last open batch: it is committed if setTransactionSuccessful ran and rolled
			// back if an exception skipped it.
			db.endTransaction();
		}
		return hasNewSave;
	}
	
	public String getLastAddTime() {
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			// Finds the newest addTime across all visitors, with the larger id winning ties. An
			// empty table gives an empty string, and any exception gives null.
			Cursor cur = db.rawQuery("select "+DialogRecordColumns.ADD_TIME+" from "+DialogRecordColumns.TABLE_NAME+" order by addtime desc,"+DialogRecordColumns.ID+" desc limit 1",null);
			cur.moveToFirst();
			String lastAddTime = "";
			if(cur.getCount()>0){
				lastAddTime = cur.getString(0);
			}
			cur.close();
			return lastAddTime;
		}catch(Exception e){
			return null;
		}
	}

	public boolean saveDialogRecord(ModelDialogRecord dialogRecord) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Single-record form of saveDialogRecords, with the same duplicate check and no explicit
		// transaction. false means a matching row already existed.
		if(dialogRecordExists(db,dialogRecord.getRecId(), dialogRecord.getAddTime(), dialogRecord.getSenderName(), dialogRecord.getRecContent(), dialogRecord.getRecType(), dialogRecord.getLocalId())) return false;

		insertDialogRecordRow(db,dialogRecord);
		return true;
	}

	public void insertDialogRecordRow(SQLiteDatabase db,ModelDialogRecord dialogRecord) {
		ContentValues values = new ContentValues();
		// Every column except the autoincrement id is written from the model.
		values.put(DialogRecordColumns.REC_ID, dialogRecord.getRecId());
		values.put(DialogRecordColumns.VISITOR_ID, dialogRecord.getVisitorId());
		values.put(DialogRecordColumns.COMP_ID, dialogRecord.getCompId());
		values.put(DialogRecordColumns.CUSTOMER_ID, dialogRecord.getCustomerId());
		values.put(DialogRecordColumns.SENDER_NAME, dialogRecord.getSenderName());
		values.put(DialogRecordColumns.REC_TYPE, dialogRecord.getRecType());
		values.put(DialogRecordColumns.REC_CONTENT, dialogRecord.getRecContent());
		values.put(DialogRecordColumns.ADD_TIME, dialogRecord.getAddTime());
		values.put(DialogRecordColumns.LOCAL_ID, dialogRecord.getLocalId());
		
		db.insert(DialogRecordColumns.TABLE_NAME, null, values);
	}

	public boolean updateDialogRecord(ModelDialogRecord dialogRecord,String localId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Reports true even when no row has that localId.
		updateDialogRecordRow(db, dialogRecord,localId);
		return true;
	}
	
	public void updateDialogRecordRow(SQLiteDatabase db,ModelDialogRecord dialogRecord,String localId) {
		ContentValues values = new ContentValues();
		values.put(DialogRecordColumns.REC_ID, dialogRecord.getRecId());
		values.put(DialogRecordColumns.VISITOR_ID, dialogRecord.getVisitorId());
		values.put(DialogRecordColumns.COMP_ID, dialogRecord.getCompId());
		values.put(DialogRecordColumns.CUSTOMER_ID, dialogRecord.getCustomerId());
		values.put(DialogRecordColumns.SENDER_NAME, dialogRecord.getSenderName());
		values.put(DialogRecordColumns.REC_TYPE, dialogRecord.getRecType());
		values.put(DialogRecordColumns.REC_CONTENT, dialogRecord.getRecContent());
		values.put(DialogRecordColumns.ADD_TIME, dialogRecord.getAddTime());
		values.put(DialogRecordColumns.LOCAL_ID, dialogRecord.getLocalId());
		// Every row with this localId is overwritten, including the localId column itself, so a
		// record carrying a different localId renames the row. A null localId is bound as the text
		// null.
		db.update(DialogRecordColumns.TABLE_NAME, values, DialogRecordColumns.LOCAL_ID + "=?", new String[] {""+localId});
	}
	
	public ModelDialogRecord findDialogRecordByLocalId(String localId) {
		ModelDialogRecord dialogRecord = null;
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns null for an empty localId or when no row matches. With several matches only the
		// first is read.
		if(CommonUtil.notEmpty(localId)) {
			Cursor c = db.rawQuery("select * from " + DialogRecordColumns.TABLE_NAME + " where " + DialogRecordColumns.LOCAL_ID + "=?", new String[] { localId });
			if(c.getCount() > 0) {
				dialogRecord = new ModelDialogRecord();
				c.moveToPosition(0);
				dialogRecord.setRecId(c.getLong(1));
				dialogRecord.setVisitorId(c.getString(2));
				dialogRecord.setCompId(c.getInt(3));
				dialogRecord.setCustomerId(c.getInt(4));
				dialogRecord.setSenderName(c.getString(5));
				dialogRecord.setRecType(c.getInt(6));
				dialogRecord.setRecContent(c.getString(7));
				dialogRecord.setAddTime(c.getString(8));
				dialogRecord.setLocalId(c.getString(9));
			}
			c.close();
		}
		return dialogRecord;
	}

	/**
	 * onCreate runs only when the database file is created. With the version fixed at 1 and this
	 * method empty, schema changes made there reach existing installs only if DATABASE_VERSION is
	 * raised and this method migrates the tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static final int DATABASE_VERSION = 1;

	public static final class SdkConfigColumns {
		public static final String TABLE_NAME = "sdkConfig";
		public static final String ID = "id";
		public static final String CORE_PATH = "corePath";
		public static final String BS_PATH = "bsPath";
		public static final String FILE_PATH = "filePath";

		private SdkConfigColumns() {
		}
	}
	
	public static final class AppInfoColumns {
		public static final String TABLE_NAME = "appInfo";
		public static final String ID = "id";
		public static final String COMP_ID = "compId";
		public static final String APP_ID = "appId";
		public static final String APP_NAME = "appName";
		public static final String APP_KEY = "appKey";
		public static final String APP_SECRET = "appSecret";
		public static final String APP_ICON = "appIcon";

		private AppInfoColumns() {
		}
	}

	/**
	 * 本地会话数据
	 */
	public static final class DialogRecordColumns {
		public static final String TABLE_NAME = "dialogRecord";
		public static final String ID = "id";
		public static final String REC_ID = "recId";
		public static final String VISITOR_ID = "visitorId";
		public static final String COMP_ID = "compId";
		public static final String CUSTOMER_ID = "customerId";
		public static final String SENDER_NAME = "senderName";
		public static final String REC_TYPE = "recType";
		public static final String REC_CONTENT = "recContent";
		public static final String ADD_TIME = "addTime";
		public static final String LOCAL_ID = "localId";

		private DialogRecordColumns() {
		}
	}

	/**
	 * Opens the ksSdk database at DATABASE_VERSION with the default cursor factory. Nothing is
	 * created until the first read or write call.
	 */
	public SdkDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	private static final String DATABASE_NAME = "ksSdk";
}
