/*
 * Reads and writes the favourites table defined by MyDBHandler, mapping rows to and from Images
 * objects. open must be called first, because it creates the helper and the database handle that
 * every other method uses. close releases them through the helper. Lookups and deletes match rows
 * by the image id column, not by the auto-increment _id.
 */
package world.tech.com.namesinpic.Sqlite;

import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_CATEGORY_ID;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_DOLIKE;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_ID;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_IMG_ID;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_IMG_THUM;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_IMG_URL;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_ISFAV;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_LIKES;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.COLUMN_NAME;
import static world.tech.com.namesinpic.Sqlite.MyDBHandler.TABLE_Fav_IMAGES;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import world.tech.com.namesinpic.model.Images;

public class SqliteController {

    private SQLiteDatabase database;
    private MyDBHandler dbHelper;
    private Context context;

    public SqliteController(Context mContext) {
        context = mContext;
    }

    /**
     * Throws NullPointerException if open was never called, since dbHelper is only assigned there.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns this so a caller can chain open with a query.
     */
    public SqliteController open() throws SQLException {

        dbHelper = new MyDBHandler(context);
        // On first access this runs MyDBHandler.onCreate or onUpgrade when needed.
        database = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * Returns the new row's _id, or -1 if the insert is rejected, for instance when a NOT NULL
     * field of images is null. The table has no unique constraint on the image id, so inserting
     * the same image twice adds a second row.
     */
    public long insertColumn(Images images) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_IMG_ID, images.img_id);
        values.put(COLUMN_IMG_URL, images.img_url);
        values.put(COLUMN_IMG_THUM, images.img_thum);
        values.put(COLUMN_NAME, images.name);
        values.put(COLUMN_CATEGORY_ID, images.category_id);
        values.put(COLUMN_LIKES, images.likes);
        values.put(COLUMN_ISFAV, images._isFav);
        values.put(COLUMN_DOLIKE, images.do_like);

        // inserting Row
        long id = database.insert(TABLE_Fav_IMAGES, null, values);

        Log.d("added in fav table", String.valueOf(id));
        Log.d("Alex ", "added to fav "+String.valueOf(id)) ;

        return id;
    }

    /**
     * Returns a cursor over every column of every row, already moved to the first row; on an empty
     * table there is no current row. The caller must close it.
     */
    public Cursor fetch() {
        String[] columns = new String[] { COLUMN_ID, COLUMN_IMG_ID, COLUMN_IMG_URL,
                COLUMN_IMG_THUM, COLUMN_NAME,COLUMN_CATEGORY_ID,COLUMN_LIKES,COLUMN_ISFAV,COLUMN_DOLIKE };
        Cursor cursor = database.query(TABLE_Fav_IMAGES, columns, null, null, null, null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }


    /**
     * Reads columns by position in CREATE_TABLE order: index 0 is _id and is skipped, 1 is the
     * image id, and so on up to 8. Reordering columns in MyDBHandler would shift these fields
     * silently.
     */
    public ArrayList<Images> getAllFav() {
        // select query
        String selectQuery = "SELECT  * FROM " + TABLE_Fav_IMAGES;
        Cursor cursor = database.rawQuery(selectQuery, null);
        ArrayList<Images> data = new ArrayList<>();

        // moveToFirst returns false when there are no rows, so an empty table yields an empty
        // list.
        if (cursor.moveToFirst()) {
            do {
                Images image = new Images();
                image.img_id = cursor.getString(1);
                image.img_url = cursor.getString(2);
                image.img_thum = cursor.getString(3);
                image.name = cursor.getString(4);
                image.category_id = cursor.getString(5);
                image.likes = cursor.getString(6);
                image._isFav = cursor.getInt(7);
                image.do_like = cursor.getString(8);
                data.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return data;
    }

    /**
     * True when at least one row has the given image id; several duplicate rows still give true.
     */
    public boolean CheckIsIDExist(String id){

        String Query = "Select * from " + TABLE_Fav_IMAGES + " where " + COLUMN_IMG_ID + " = ?";
        // Reassigns the shared database field, which later calls such as insertColumn and
        // favoriteDelete also use.
        database = dbHelper.getReadableDatabase();
        Cursor mCursor = database.rawQuery(Query, new String[]{id});
        if(mCursor.getCount() <= 0){
            mCursor.close();

            return false;
        }
        mCursor.close();

        return true;
    }
    /**
     * Deletes every row with that image id and returns true if at least one row was removed.
     */
    public boolean favoriteDelete(String id) {
        return database.delete(TABLE_Fav_IMAGES, COLUMN_IMG_ID + "=?", new String[]{id}) > 0;
    }
}
