/*
 * Stand-in for the device's media store, which Robolectric lacks; tests register it for the
 * "media" authority. Rows hold _id, _data and title. insert gives a new row whose _data is the
 * given file, or a new file path under external storage; query honours the projection, a row Uri
 * and the "_id DESC" order.
 */
package com.jaltavo.sticker.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = rows.size() + 1;
		row.put(MediaStore.Images.Media._ID, id);
		if (!row.containsKey(MediaStore.Images.Media.DATA)) {
			String name = row.containsKey(MediaStore.Images.Media.TITLE)
					? row.getAsString(MediaStore.Images.Media.TITLE) : id + ".jpg";
			File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
			dir.mkdirs();
			row.put(MediaStore.Images.Media.DATA, new File(dir, name).getPath());
		}
		rows.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> found = new ArrayList<ContentValues>(rows);
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+")) {
			found.clear();
			for (ContentValues row : rows)
				if (row.getAsLong(MediaStore.Images.Media._ID) == Long.parseLong(last))
					found.add(row);
		}
		if ((MediaStore.Images.Media._ID + " DESC").equals(sortOrder))
			Collections.reverse(found);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : found) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
