// Stand-in for the phone's media store for the test host: Robolectric's, with the phone's file names.
package org.robolectric.shadows.camerastandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's media provider names each new file "name-<random>.ext"; the phone's media store
 * keeps the display name under the relative path while no file has it, so the app finds its file
 * at the path it asked for. This provider passes each call to Robolectric's and gives a new row
 * that path.
 */
public class StandInMediaStore extends ContentProvider {
    private final ContentProvider store = ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);

    /** Puts this media store in place of Robolectric's. */
    public static void install() {
        Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = store.insert(uri, values);
        try (Cursor cursor = row == null ? null : store.query(row,
                new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            File named = cursor != null && cursor.moveToFirst()
                    ? new File(new File(cursor.getString(0)).getParentFile(), cursor.getString(1)) : null;
            if (named != null && !named.exists()) {
                ContentValues data = new ContentValues();
                data.put(MediaStore.MediaColumns.DATA, named.getPath());
                Supplier<SQLiteDatabase> db = ReflectionHelpers.getField(store, "dbSupplier");
                db.get().update("files", data, "_id = ?", new String[] {String.valueOf(ContentUris.parseId(row))});
            }
        }
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return store.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, android.os.Bundle queryArgs,
            android.os.CancellationSignal cancellationSignal) {
        return store.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return store.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return store.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return store.openFile(uri, mode);
    }
}
