/*
 * Adapts a list of sticker files for a grid, showing each as a thumbnail. getView decodes the file
 * at its position and scales it to 250 px wide, keeping its aspect ratio.
 */
package com.jaltavo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class StickerGridAdapter extends ArrayAdapter<File> {

	private ArrayList<File> listData;

	private Context ctx;

	public StickerGridAdapter(Context context, ArrayList<File> listData) {
		super(context, R.layout.stickergriditem, listData);
		this.listData = listData;
		this.ctx = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		inflater.inflate(R.layout.stickergriditem, null);
		// A new ImageView is built on each call; convertView is not reused.
		ImageView image = new ImageView(ctx);

		File file = listData.get(position);
		Bitmap b;
		Bitmap result = null;
		// A missing file, or one BitmapFactory cannot decode, yields an empty ImageView.
		if (file.exists()) {
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			b = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (b != null) {
				int dstWidth = 250;
				int dstHeight;

				// Height keeps the aspect ratio, so a 500x300 image scales to 250x150.
				dstHeight = (int) (dstWidth / (float) b.getWidth() * b
						.getHeight());

				result = Bitmap.createScaledBitmap(b, dstWidth, dstHeight, true);

				image.setImageBitmap(result);
			}

		}

		return image;
	}

}
