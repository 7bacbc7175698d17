package com.evnemex.dHall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class wraps two tables: menu rows and the last update time of each dining hall. open() must
 * be called before any other method.
 */
public class DiningHallsDbAdapter {
    
    public static final String KEY_DINING_HALL = "dining_hall";
    public static final String KEY_MEAL = "meal";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ITEM = "item";
    public static final String KEY_ROWID = "_id";
    
    public static final String KEY_DATE_UPDATE = "dining_hall_date";
    public static final String KEY_NAME_UPDATE = "dining_hall";
    public static final String KEY_ROWID_UPDATE = "_id";

    public static final String DATABASE_NAME = "dining_hall_app";
    public static final String DATABASE_TABLE = "dining_hall_menu";
    public static final String DATABASE_TABLE_UPDATE = "dining_hall_update";
    /**
     * onUpgrade is empty, so raising this version leaves the existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context context;
    
public enum Databases {DINING_HALL_MENU, DINING_HALL_UPDATE}
    
    public static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
        		+ KEY_DINING_HALL + " text not null, " + KEY_MEAL + " text not null, "
        		+ KEY_CATEGORY + " text not null, " + KEY_ITEM + " text not null);";

    public static final String DATABASE_CREATE_UPDATE =
    	"create table " + DATABASE_TABLE_UPDATE + " (_id integer primary key autoincrement, "
    	+ KEY_DINING_HALL + " text not null, " + KEY_DATE_UPDATE + " text not null);";
    
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context ctx){
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE_UPDATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

        }
    }

    /*
     *  Constructor - takes the context to allow the database to be opened/created
     *  
     *  @param  ctxt is the Context within which to work
     */
    public DiningHallsDbAdapter(Context ctxt){
        context = ctxt;
    }

    /*
     *  Open the dining halls database. If it cannot be opened, try to create a new
     *  in or below data 
     *  
     *  @ return this (self reference, allowing this to be chained in an initialization call)
     *  @ throws SQLException if the database could be neither opened or created
     */
    public DiningHallsDbAdapter open() throws SQLException{
        mDbHelper = new DatabaseHelper(context);
        // On first use this creates the file and runs DatabaseHelper.onCreate, which builds both
        // tables.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        mDbHelper.close();
    }
    
    /*
     * Inserts a menu item for the given dining hall, meal and category
     */
    public long insertItem(String diningHall, String meal, String category, String item){
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_DINING_HALL, diningHall);
    	initialValues.put(KEY_MEAL, meal);
    	initialValues.put(KEY_CATEGORY, category);
    	initialValues.put(KEY_ITEM, item);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /*
     * Deletes all menu items of the given dining hall
     */
    public int deleteItem(String diningHall){
        // String.valueOf turns a null name into the text "null", which then matches only rows
        // stored under that literal.
        return mDb.delete(DATABASE_TABLE, KEY_DINING_HALL + " = ?", new String[] {String.valueOf(diningHall)});
    }
    
    /*
     * Returns a cursor over all items that match of a given dining hall
     */
    public Cursor getDHallRows(String diningHall){
    	String[] columns = {KEY_ROWID,  KEY_DINING_HALL, KEY_MEAL, KEY_CATEGORY, KEY_ITEM};
        
    	return  mDb.query(DATABASE_TABLE, columns, KEY_DINING_HALL + " = ?", new String[] {String.valueOf(diningHall)}, null, null, null);
    }
    
    /*
     * Stores the current time as the last update time of the given dining hall.
     * Returns the number of updated rows, or the new row id if none existed
     */
    public long insertUpdateTime(String diningHall){
    	Long rowsId = 0L, rowsAffected = 0L;
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_NAME_UPDATE, diningHall);
    	// The time is stored as text holding epoch milliseconds, and readers parse it back with
    	// Long.valueOf.
    	initialValues.put(KEY_DATE_UPDATE, "" + Calendar.getInstance().getTimeInMillis());
    	
    	Cursor cursor = mDb.query(DATABASE_TABLE_UPDATE, new String[] {KEY_ROWID_UPDATE, KEY_NAME_UPDATE,
    			KEY_DATE_UPDATE}, KEY_NAME_UPDATE + " = ?", new String[] {String.valueOf(diningHall)}, null, null, null);
    	
    	if(cursor.moveToFirst()) // If this returns false then the current dining hall does not exist in the database
    		rowsAffected = (long) mDb.update(DATABASE_TABLE_UPDATE, initialValues, KEY_NAME_UPDATE + " = ?", new String[] {String.valueOf(diningHall)});
    	else	
    		rowsId = mDb.insert(DATABASE_TABLE_UPDATE, null, initialValues);
    	
    	cursor.close();

        // The result is the update count when a row existed, otherwise the insert row id (-1 if
        // the insert failed). A result of 1 can mean either.
        if (rowsAffected != 0)
        	rowsId = rowsAffected;
        
        return rowsId;
    }
    
    /*
     * Return true if database has an entry for the dining hall that
     * was passed in
     */
    public boolean isStored(String diningHall){
    	Cursor cursor = mDb.query(DATABASE_TABLE_UPDATE, new String[] {KEY_ROWID_UPDATE, KEY_NAME_UPDATE,
    			KEY_DATE_UPDATE}, KEY_NAME_UPDATE + " = ?", new String[] {String.valueOf(diningHall)}, null, null, null);
    	
    	boolean exists = cursor.moveToFirst();
    	cursor.close();
    	
    	return exists;
    }
    
    /*
     * Gets last updated time of a dining hall; the dining hall must
     * already have an entry
     */
    public Long getUpdatedTime(String name){
    	Long time = 0L;	
		Cursor cursor = mDb.query(DATABASE_TABLE_UPDATE, new String[] {KEY_ROWID_UPDATE, KEY_NAME_UPDATE,
    			KEY_DATE_UPDATE}, KEY_NAME_UPDATE + " = ?", new String[] {String.valueOf(name)}, null, null, null);
    	
    	// Call isStored first. When no row exists, moveToFirst returns false and reading column 2
    	// throws.
    	cursor.moveToFirst();
    	time = Long.valueOf(cursor.getString(2));
    	cursor.close();
    	
    	return time;
    }
    
    /*
     * Returns a cursor over all items in the database
     */
    public Cursor fetchAllItems(Databases db){
    	// The caller owns the returned cursor and must close it.
    	Cursor cursor = null;
    	
    	switch(db){
    		case DINING_HALL_MENU:
    			cursor = mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_DINING_HALL,
	            		KEY_MEAL, KEY_CATEGORY, KEY_ITEM}, null, null, null, null, null);
    			break;
    		case DINING_HALL_UPDATE:
    			cursor = mDb.query(DATABASE_TABLE_UPDATE, new String[] {KEY_ROWID_UPDATE, KEY_NAME_UPDATE,
	        			KEY_DATE_UPDATE}, null, null, null, null, null);
    			break;
    	}

    	return cursor;
    }
    
    public void printRowsToLog(Databases db)
    {
    	Cursor cursor = null;
    	String dbName = "", database = "";
    	
    	switch(db){
    		case DINING_HALL_MENU:
    			cursor = fetchAllItems(Databases.DINING_HALL_MENU);
    			dbName = "Dining_Hall_Menu";
    			
    			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
    		    	database += "[" + cursor.getString(0) + "] " + cursor.getString(1) + " " 
    		    			+ cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4) + "\n";
    		     }
    			
    			break;
    		case DINING_HALL_UPDATE:
    			cursor = fetchAllItems(Databases.DINING_HALL_UPDATE);
    			dbName = "Dining_Hall_Update";
    			
    			// Column 2 holds epoch milliseconds as text and is formatted as a date only for
    			// the log.
    			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
    				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
    		    	database += "[" + cursor.getString(0) + "] " + cursor.getString(1) + " "
    		    			+ formatter.format(Long.valueOf(cursor.getString(2))) 
    		    			+ "\n";
    		    	}
    			
    			break;
    		default:
    			break;
    	}
    	
    	cursor.close();

    	Log.d("DATABASE " + dbName, database);
    }
    
    /**
     * The count is taken by querying every row of the chosen table.
     */
    public int getRowCount(Databases db){
    	int count = 0;
    	Cursor cursor = null;
    	
    	switch(db){
    		case DINING_HALL_MENU:
    	    	cursor = fetchAllItems(Databases.DINING_HALL_MENU);
    	    	count = cursor.getCount();
    	    	break;
    		case DINING_HALL_UPDATE:
    	    	cursor = fetchAllItems(Databases.DINING_HALL_UPDATE);
    	    	count = cursor.getCount();
    	    	break;
    	}
    	
    	cursor.close();
    	
    	return count;
    }
    
    public void clearDatabase(){
    	// This deletes the whole file, both tables. open() must be called again before further
    	// use.
    	context.deleteDatabase(DATABASE_NAME);
    }
}
