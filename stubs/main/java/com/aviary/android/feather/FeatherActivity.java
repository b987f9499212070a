/*
 * Stand-in for the Aviary photo editor SDK's FeatherActivity, which is not served here and is not
 * rebuilt: it edits nothing and answers RESULT_OK with the image it was given as a media-store
 * content Uri. A content Uri comes back as given; a file Uri gets a media-store entry for its file.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri image = getIntent().getData();
		if ("file".equals(image.getScheme())) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, image.getPath());
			image = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		setResult(RESULT_OK, new Intent().setData(image));
		finish();
	}
}
