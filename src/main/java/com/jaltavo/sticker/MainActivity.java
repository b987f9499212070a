/*
 * Builds a sticker editor: a background photo from the gallery or camera goes through
 * FeatherActivity with a fixed tool list, then is shown turned to portrait if it was wider than
 * tall. Stickers chosen in StickerPageActivity become EcuStickerImage views, and one touch
 * listener on each drags, resizes, rotates or removes it. stickerList tracks them so clearBorder
 * can unselect all of them before any button acts. Save and share capture mainimagelayout's
 * drawing cache, turn it back when isLanscape is set, write a JPEG under ECU_STICKER and pass the
 * file to the media scanner.
 */
package com.jaltavo.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class MainActivity extends Activity {

	/**
	 * Request codes sent with startActivityForResult; onActivityResult branches on them, and both
	 * gallery and camera results are passed on to the editor under RESULT_EDIT_IMAGE.
	 */
	public static final int RESULT_LOAD_IMAGE = 1;
	public static final int RESULT_CAPTURE_IMAGE = 2;
	public static final int RESULT_LOAD_STICKER = 3;
	public static final int RESULT_LOAD_TEXT = 4;
	public static final int RESULT_EDIT_IMAGE = 5;
	/**
	 * Set when the camera button inserts a media store row, then replaced in onActivityResult with
	 * a file URI for the newest image before that URI goes to the editor.
	 */
	Uri imageUri;
	/**
	 * Every sticker added by addSticker; the close handle removes entries, and clearBorder walks
	 * the whole list.
	 */
	ArrayList<EcuStickerImage> stickerList;
	ImageView watermark_h, watermark_v;
    /**
     * Tool names sent as the tools-list extra to FeatherActivity for both gallery and camera
     * images.
     */
    String []aviaryToolList= new String[]
            {
            "EFFECTS",
            "ENHANCE",
            "CROP",
            "ADJUST",
            "SHARPNESS",
            "BRIGHTNESS",
            "CONTRAST",
            "SATURATION",
            "TILT_SHIFT",
            "COLORTEMP",
            "BORDERS",
            "COLOR_SPLASH",
            "DRAWING",
            "RED_EYE",
            "WHITEN",
            "BLEMISH",
            "MEME"
            };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		watermark_h = (ImageView) findViewById(R.id.img_watermark_h);
		watermark_v = (ImageView) findViewById(R.id.img_watermark_v);
		// Only the vertical logo is visible at start, though the horizontal view also has a click
		// listener.
		watermark_h.setVisibility(ImageView.INVISIBLE);
		watermark_v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both watermark listeners flip the same currentWatermark flag, so a click on one
				// view also changes which logo the next click on the other view shows.
				currentWatermark = !currentWatermark;
				if (currentWatermark) {
					watermark_v.setImageResource(R.drawable.logo2_v);
				} else {
					watermark_v.setImageResource(R.drawable.logo_v);
				}
			}
		});
		watermark_h.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentWatermark = !currentWatermark;
				if (currentWatermark) {
					watermark_h.setImageResource(R.drawable.logo2_h);
				} else {
					watermark_h.setImageResource(R.drawable.logo_h);
				}
			}
		});
		stickerList = new ArrayList<EcuStickerImage>();
		// set Load image button
		ImageButton btnLoadImage = (ImageButton) findViewById(R.id.btn_loadimage);
		btnLoadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every button first unselects all stickers through clearBorder.
				clearBorder();
				Intent pickIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);

			}
		});
		// set load sticker button
		ImageButton btnLoadSticker = (ImageButton) findViewById(R.id.btn_loadsticker);
		btnLoadSticker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearBorder();
				Intent stickerIntent = new Intent(MainActivity.this,
						StickerPageActivity.class);
				startActivityForResult(stickerIntent, RESULT_LOAD_STICKER);
			}
		});
		ImageButton btnCamera = (ImageButton) findViewById(R.id.btnCapture);
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearBorder();
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The title is the current time in milliseconds; the URI of the inserted row
					// is where the camera app is asked to write, through EXTRA_OUTPUT.
					String fileName = System.currentTimeMillis() + ".jpg";
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName);
					imageUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					try {

						startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
					} catch (ActivityNotFoundException e) {

						// With no camera app the exception is only printed, and no result arrives.
						e.printStackTrace();
					}

				} else {
					// Without mounted external storage no capture starts, and the dialog shows the
					// reported storage state.
					new AlertDialog.Builder(MainActivity.this)
							.setMessage(
									"External Storeage (SD Card) is required.\n\n"
											+ "Current state: " + state)
							.setCancelable(true).create().show();
				}
			}
		});
		// set save button
		ImageButton btnSaveImage = (ImageButton) findViewById(R.id.btn_save);
		btnSaveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearBorder();
				FrameLayout content = (FrameLayout) findViewById(R.id.mainimagelayout);
				
				// Drop any stale cache before rebuilding it
				content.setDrawingCacheEnabled(true);
				content.destroyDrawingCache();
				// Create the cache
				content.buildDrawingCache();
				// The cache bitmap is saved before caching is turned off, because turning it off
				// drops the cache.
				Bitmap bitmap = content.getDrawingCache();
				
				saveImageToAlbum(bitmap);
				content.setDrawingCacheEnabled(false);
			}
		});
		// set share button
		ImageButton btnShare = (ImageButton) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearBorder();
				FrameLayout content = (FrameLayout) findViewById(R.id.mainimagelayout);
				content.setDrawingCacheEnabled(true);
				// Unlike save, this reads the cache without destroying and rebuilding it first.
				Bitmap bitmap = content.getDrawingCache();
				String url = saveImageToAlbum(bitmap);
				content.setDrawingCacheEnabled(false);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				// The stream is a file URI built from the path saveImageToAlbum returns, sent as
				// image/jpeg through a chooser.
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+url));
				startActivity(Intent.createChooser(share, "Share Image"));
			}
		});
		// set main tap
		FrameLayout mainimagelayout = (FrameLayout) findViewById(R.id.mainimagelayout);
		// Tapping empty space in the image area unselects every sticker.
		mainimagelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearBorder();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// load image from gallery
		if (requestCode == RESULT_LOAD_IMAGE
				&& resultCode == Activity.RESULT_OK && null != data) {
			// The picked gallery URI goes straight to FeatherActivity, and the edited result comes
			// back as RESULT_EDIT_IMAGE.
			Uri selectedImage = data.getData();
			Intent newIntent = new Intent(MainActivity.this, FeatherActivity.class);
			newIntent.setData(selectedImage);
			newIntent.putExtra("tools-list", aviaryToolList);
			
			startActivityForResult(newIntent, RESULT_EDIT_IMAGE);

		}
		// capture image from camera
		else if (requestCode == RESULT_CAPTURE_IMAGE
				&& resultCode == Activity.RESULT_OK) {
			// the newest image in the media store is the captured one
			final String[] imageColumns = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA };
			// Sorting by _ID descending puts the most recently inserted image first, so
			// moveToFirst reads that image's DATA path.
			final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
			Cursor imageCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
					null, null, imageOrderBy);
			try {
				imageCursor.moveToFirst();
				String fullPath = imageCursor
						.getString(imageCursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// imageUri is overwritten with a file URI for that path, replacing the content URI
				// set when the capture started.
				imageUri = Uri.fromFile(new File(fullPath));
			} finally {
				// The finally block closes the cursor even if reading the path throws.
				imageCursor.close();
			}
			Intent newIntent = new Intent(MainActivity.this, FeatherActivity.class);
			newIntent.setData(imageUri);
			newIntent.putExtra("tools-list", aviaryToolList);
			
			startActivityForResult(newIntent, RESULT_EDIT_IMAGE);
		}
		// load sticker from sticker list
		else if (requestCode == RESULT_LOAD_STICKER && data != null) {
			// The text action builds a text sticker from the font, color (red by default) and text
			// extras; any other action reads a sticker file path. This branch does not check
			// resultCode, only that data is present.
			String action = data.getStringExtra("action");
			if (action.equals("text")) {
				int font = data.getIntExtra("font", 0);
				int color = data.getIntExtra("color", Color.RED);
				String message = data.getStringExtra("text");

				addSticker(EcuStickerImage.TYPE_TEXT, null, message, font, color);
			} else {
				String stickerPath = data.getStringExtra("sticker");
				addSticker(EcuStickerImage.TYPE_IMAGE, stickerPath, null, 0, 0);
			}
		}
		// load image from the result of Aviary SDK
		else if (requestCode == RESULT_EDIT_IMAGE && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// The DATA column of the returned URI gives the edited image's file path, which is
			// then decoded at full size.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			ImageView imageView = (ImageView) findViewById(R.id.stickerbgimage);
			Bitmap b = BitmapFactory.decodeFile(picturePath);

			// A wider-than-tall image, such as 800x600, is turned 90 degrees to 600x800, and
			// isLanscape is set so saveImageToAlbum turns the saved picture back.
			if (b.getWidth() > b.getHeight()) {
				isLanscape = true;
				b = rotateImage(b, 90);
			} else {
				isLanscape = false;
			}
			imageView.setImageBitmap(b);

		}
	}
	
	private boolean currentWatermark = false;// store current type of watermark; true:
										// alternate logo; false:normal
	private boolean isLanscape = false;//true if the chosen image is wider than it is tall

	/**
	 * Returns null for a null url or if any step throws. It first reads only the bounds, then sets
	 * the sample size to 2 and adds 1 for each halving that leaves both sides at least 1600:
	 * 6400x4800 halves once to 3200x2400, then 1600x1200 fails the test, so scale is 3. The
	 * decoded bitmap is then turned by 90, 180 or 270 degrees to match the EXIF orientation tag;
	 * any other tag leaves it unchanged.
	 */
	public static Bitmap decodeFile(String url) {
		if (url == null) {
			return null;
		}
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, o);
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 2;
			int REQUIRED_SIZE = 1600;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			Bitmap b = BitmapFactory.decodeFile(url, o2);

			Log.e("SIZE", "w:" + b.getWidth() + " h:" + b.getHeight());

			ExifInterface exif = new ExifInterface(url);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Log.e("orientation", "" + orientation);
			Matrix m = new Matrix();
			if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)) {
				m.postRotate(180);
				Log.e("in orientation", "" + orientation);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						m, true);
				return b;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				m.postRotate(90);
				Log.e("in orientation", "" + orientation);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						m, true);
				return b;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				m.postRotate(270);
				Log.e("in orientation", "" + orientation);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						m, true);
				return b;
			}
			return b;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * TYPE_IMAGE shows an image file. Any other type is stored as TYPE_TEXT, using R.drawable.s01
	 * only to size the view. Width is fixed at 300 px and height keeps the aspect ratio, e.g.
	 * 600x400 gives 300x200.
	 */
	void addSticker(int type, String stickerPath, String message, int font,
			int colorcode) {
		
		// The new view joins both stickerlayout and stickerList, and its touch listener handles
		// every later gesture on it.
		final EcuStickerImage img = new EcuStickerImage(this);
		Bitmap b;
		if (type == EcuStickerImage.TYPE_IMAGE) {
			b = BitmapFactory.decodeFile(stickerPath);
			img.setImageBitmap(b);

			// img.image keeps the decoded bitmap alongside what the view shows.
			img.image = b;
		} else {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.s01);
			img.image = b;
			img.type = EcuStickerImage.TYPE_TEXT;
			img.msg = message;
			img.current_font = font;
			img.current_color = colorcode;
		}
		int mWidth = 300;
		int mHeight = (int) (mWidth / (float) b.getWidth() * b.getHeight());
		final FrameLayout layout = (FrameLayout) findViewById(R.id.stickerlayout);
		layout.addView(img, new FrameLayout.LayoutParams(mWidth, mHeight));
		// mWidth and mHeight mirror the layout size; the ACTION_DOWN hit tests rely on them, so
		// they must follow each resize.
		img.mWidth = mWidth;
		img.mHeight = mHeight;
		// index is the list position at insertion; the close handle removes the touched sticker itself.
		img.index = stickerList.size();
		stickerList.add(img);
		img.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final FrameLayout.LayoutParams layoutparam;
				layoutparam = (FrameLayout.LayoutParams) img.getLayoutParams();
				// ACTION_DOWN picks the gesture from view-local coordinates. The bottom-right
				// handle means ACTION_RESIZE, the bottom-left handle means ACTION_ROTATE, the top-right
				// handle closes the sticker, and anywhere else means ACTION_DRAG.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					clearBorder();
					img.bringToFront();
					img.select();
					// A bottom-right hit means the touch y is within resizebt's height of the
					// bottom and the touch x is within its width of the right edge.
					if ((int) event.getY() > img.mHeight
							- img.resizebt.getHeight()
							&& (int) event.getX() > img.mWidth
									- img.resizebt.getWidth()) {
						img.startX = (int) event.getRawX();
						img.startY = (int) event.getRawY();

						int X = layoutparam.leftMargin;
						int Y = layoutparam.topMargin;
						// startD is the distance from the raw touch point to the layout's top-left
						// margin; later moves divide their own distance by it to get a scale.
						img.startD = (int) Math.sqrt((img.startX - X)
								* (img.startX - X) + (img.startY - Y)
								* (img.startY - Y));

						img.action = img.ACTION_RESIZE;
					} else if ((int) event.getY() > img.mHeight
							- img.rotatebt.getHeight()
							&& (int) event.getX() < img.rotatebt.getWidth()) {
						img.startX = (int) event.getRawX();
						img.startY = (int) event.getRawY();

						int X = layoutparam.leftMargin;
						int Y = layoutparam.topMargin;
						img.startD = (int) Math.sqrt((img.startX - X)
								* (img.startX - X) + (img.startY - Y)
								* (img.startY - Y));

						img.action = img.ACTION_ROTATE;
					} else if ((int) event.getY() < img.closebt.getHeight()
							&& (int) event.getX() > img.mWidth
									- img.closebt.getWidth()) {
						// Closing removes the view from stickerlayout and the same object from
						// stickerList, and sets no action.
						layout.removeView(img);
						stickerList.remove(img);
					} else {// move to new place
						// Records the touch offset inside the sticker so dragging keeps the same
						// point under the finger.
						img.startXX = (int) event.getX();
						img.startYY = (int) event.getY();
						img.action = img.ACTION_DRAG;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (img.action == img.ACTION_RESIZE) {
						// On release, a resize reads the layout's current size back into mWidth
						// and mHeight, so the next gesture hit-tests and scales from that size; a
						// rotate adds angleOffset into angle.
						img.mWidth = layoutparam.width;
						img.mHeight = layoutparam.height;
					} else if (img.action == img.ACTION_ROTATE) {
						img.angle = img.angle + img.angleOffset;
					}
					img.setDrawingCacheEnabled(true);
					break;

				case MotionEvent.ACTION_MOVE:
					img.x_cord = (int) event.getRawX();
					img.y_cord = (int) event.getRawY();
					if (img.action == img.ACTION_DRAG) {
						// The margins become the raw position minus the grab offset: raw (500,
						// 700) with offset (40, 30) gives margins (460, 670).
						layoutparam.leftMargin = img.x_cord - img.startXX;
						layoutparam.topMargin = img.y_cord - img.startYY;
						img.setLayoutParams(layoutparam);
					} else if (img.action == img.ACTION_RESIZE) {
						int X = layoutparam.leftMargin;
						int Y = layoutparam.topMargin;
						int d = (int) Math.sqrt((img.x_cord - X)
								* (img.x_cord - X) + (img.y_cord - Y)
								* (img.y_cord - Y));

						// p is the current distance divided by the starting distance, so startD
						// 200 and d 300 give 1.5; the scale is applied with the committed angle.
						float p = (float) d / img.startD;

						img.opperate(img.angle, p);
					} else {
						// Any other action, including rotate, measures the finger's angle about
						// the sticker's center.
						int X = layoutparam.leftMargin;
						int Y = layoutparam.topMargin;
						X = X + layoutparam.width / 2;
						Y = Y + layoutparam.height / 2;
						double a1 = img.x_cord - X;
						double b1 = img.y_cord - Y;
						// The finger's angle from the center, in degrees, minus 115 becomes
						// angleOffset; a finger straight below the center gives atan2 of 90
						// degrees and an offset of -25. It joins angle only on ACTION_UP.
						img.angleOffset = (int) (Math.toDegrees(Math.atan2(b1, a1))) - 115;

						img.opperate(img.angle + img.angleOffset, 1);

					}
					break;
				}

				// Returning true consumes every event, which keeps MOVE and UP events coming to
				// this listener after DOWN.
				return true;
			}
		});
	}

	/**
	 * Unselects every sticker in stickerList; each button and a tap on the image area call this
	 * first.
	 */
	void clearBorder() {
		for (int i = 0; i < stickerList.size(); i++) {
			stickerList.get(i).unselect();
		}
	}

	/**
	 * Turns bm by a quarter turn: the output swaps bm's width and height.
	 */
	Bitmap rotateImage(Bitmap bm, int degree) {
		Bitmap targetBitmap = Bitmap.createBitmap(bm.getHeight(),
				bm.getWidth(), bm.getConfig());
		Canvas canvas = new Canvas(targetBitmap);
		Matrix matrix = new Matrix();
		// For a 400x300 bitmap turned 90 degrees, the target is 300x400, the turn is about (200,
		// 150) and the shift is (-50, 50), which moves the old top-left corner to (300, 0), the
		// new top-right.
		matrix.setRotate(degree, bm.getWidth() / 2, bm.getHeight() / 2);
		matrix.postTranslate((bm.getHeight() - bm.getWidth()) / 2,
				(bm.getWidth() - bm.getHeight()) / 2);
		canvas.drawBitmap(bm, matrix, new Paint());
		return targetBitmap;
	}
	
	/**
	 * Save the image to the ECU_STICKER folder
	 * @param bmp
	 * @return the path of the saved image
	 */
	String saveImageToAlbum(Bitmap bmp) {
		// A landscape source was shown turned 90 degrees, so the capture is turned -90 degrees
		// back before saving; for a 300x400 capture, dy is (400-300)/2 = 50 and the target is
		// 400x300.
		if (isLanscape) {
			Bitmap targetBitmap = Bitmap.createBitmap(bmp.getHeight(),
					bmp.getWidth(), bmp.getConfig());
			Canvas canvas = new Canvas(targetBitmap);
			Matrix matrix = new Matrix();
			matrix.setRotate(-90, bmp.getWidth() / 2, bmp.getHeight() / 2);
			int dy = (bmp.getHeight() - bmp.getWidth()) / 2;

			matrix.postTranslate(dy, -dy);
			canvas.drawBitmap(bmp, matrix, new Paint());
			bmp = targetBitmap;
		}

		File rootDir = Environment.getExternalStorageDirectory();
		File imageDir = new File(rootDir + "/ECU_STICKER/");
		if (!imageDir.exists()) {
			// mkdir creates only this one directory under the external storage root.
			imageDir.mkdir();
		}

		// A random UUID name stops each save from overwriting earlier ones.
		String filename = UUID.randomUUID().toString();
		File image = new File(imageDir, filename + ".jpg");
		boolean success = false;

		// Encode the file as a JPEG image.
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(image);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			/* 100 to keep full quality of the image */

			outStream.flush();
			outStream.close();
			success = true;
			// The scan starts only after a complete write, so the gallery can list the new file.
			new SingleMediaScanner(this, image);

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the stream is closed quietly, and the Toast below reports the error.
			if (outStream != null)
				try { outStream.close(); } catch (Exception ignored) { }
		}

		if (success) {
			Toast.makeText(getApplicationContext(), "Image saved success.",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(),
					"Error during image saving", Toast.LENGTH_LONG).show();
		}
		// The path is returned whether or not the write succeeded; sharing builds its file URI
		// from it.
		return image.getPath();
	}

	/**
	 * Connects when constructed, scans the single file once connected, and disconnects when the
	 * scan completes, so each save opens and releases its own connection.
	 */
	class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}

	}

}
