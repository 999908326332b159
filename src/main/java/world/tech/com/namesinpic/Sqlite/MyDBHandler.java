/*
 * Creates the one SQLite table that stores favourite image rows in NamesInPic.db. It also exposes
 * that table's name and column names as constants for other code to query with. SQLiteOpenHelper
 * calls onCreate the first time the database is opened. It calls onUpgrade when DATABASE_VERSION
 * rises above the version stored on the device.
 */
package world.tech.com.namesinpic.Sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHandler extends SQLiteOpenHelper {
    // Favourite images table name
    public static final String TABLE_Fav_IMAGES = "Fav_Images";

    // Favourite images table column names
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IMG_ID = "_img_id";
    public static final String COLUMN_IMG_URL = "_img_url";
    public static final String COLUMN_IMG_THUM = "_img_thum";
    public static final String COLUMN_NAME = "_name";
    public static final String COLUMN_CATEGORY_ID = "_category_id";
    public static final String COLUMN_LIKES = "_likes";
    public static final String COLUMN_ISFAV = "_isFav";
    public static final String COLUMN_DOLIKE = "_do_like";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops the table, so all
     * stored favourites are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "NamesInPic.db";

    /**
     * Every column except _id and _isFav is NOT NULL, so an insert with any of them null is
     * rejected; _isFav is 0 when omitted.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_Fav_IMAGES + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
            COLUMN_IMG_ID + " TEXT NOT NULL," +
            COLUMN_IMG_URL + " TEXT NOT NULL ," +
            COLUMN_IMG_THUM + " TEXT NOT NULL," +
            COLUMN_NAME + " TEXT NOT NULL," +
            COLUMN_CATEGORY_ID + " TEXT NOT NULL," +
            COLUMN_LIKES + " TEXT NOT NULL," +
            COLUMN_ISFAV + " INTEGER DEFAULT 0 ," +
            COLUMN_DOLIKE + " TEXT NOT NULL" + ")";


    public MyDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }


    /**
     * Discards all existing rows rather than migrating them, then rebuilds the table from
     * CREATE_TABLE.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Fav_IMAGES);
        // Creating tables again
        onCreate(db);
    }
}
