/*
 * A ContentProvider registered under MediaStore's authority that keeps an in-memory list of files,
 * each with an id equal to its position counted from 1. add and insert append a file and return an
 * images content Uri ending in that id, and openFile and query turn the id back into the file.
 * update reports one row changed, delete none, and every type is image/jpeg.
 */
package world.tech.com.namesinpic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's picture gallery, which Robolectric lacks: MediaStore's "media" provider holding
 * one file per picture, enough for a gallery pick and MediaStore.Images.Media.insertImage.
 */
public class FakeGallery extends ContentProvider {

    /**
     * Index i holds id i + 1; null entries stand for pictures without a path.
     */
    final List<File> files = new ArrayList<>();

    public static FakeGallery install() {
        return Robolectric.setupContentProvider(FakeGallery.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture file, or null for one without a path, and gives its content Uri, as a pick does. */
    public Uri add(File file) {
        files.add(file);
        // The id is the new list size, so a third file gets id 3.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // The values are ignored; insert creates an empty temporary jpg that the caller then
            // fills through openFile.
            return add(File.createTempFile("gallery", ".jpg", RuntimeEnvironment.getApplication().getCacheDir()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // A single row with the DATA column: the file's path, or null for an entry without a file.
        cursor.addRow(new Object[]{file(uri) == null ? null : file(uri).getPath()});
        return cursor;
    }

    File file(Uri uri) {
        // Id 1 maps to index 0; an id not in the list throws IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports one row, so callers see their update succeed.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
