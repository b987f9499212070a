/*
 * Drives the main screen from the launcher through its controls: the watermark toggle, picking a
 * gallery photo and taking a camera photo through the editor, the storage check, touching
 * stickers, saving and sharing. The setup registers a media-store provider and mounts external
 * storage, so that inserts, queries and file writes succeed. pickPhoto, touch and drag are shared
 * helpers; touch builds events whose local and raw coordinates differ by the sticker's margins, as
 * the sticker's own handling expects.
 */
package com.jaltavo.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltavo.sticker.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void mediaStore() {
		// Registers MediaStoreProvider under the media authority, so that MediaStore inserts and
		// queries resolve to it in every test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void launcherOpensTheMainScreen() throws Exception {
		MainActivity main = AppRun.launch();
		// Every control starts visible except the horizontal watermark, which starts invisible.
		for (int id : new int[] { R.id.mainimagelayout, R.id.stickerbgimage, R.id.stickerlayout,
				R.id.img_watermark_v, R.id.btn_loadimage, R.id.btnCapture, R.id.btn_loadsticker,
				R.id.btn_save, R.id.btn_share })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_watermark_h).getVisibility());
	}

	@Test
	public void tappingTheWatermarkSwapsItsLogo() throws Exception {
		ImageView watermark = (ImageView) AppRun.launch().findViewById(R.id.img_watermark_v);
		// Each click swaps the logo, so two clicks bring back logo_v.
		watermark.performClick();
		assertEquals(R.drawable.logo2_v, shadowOf(watermark.getDrawable()).getCreatedFromResId());
		watermark.performClick();
		assertEquals(R.drawable.logo_v, shadowOf(watermark.getDrawable()).getCreatedFromResId());
	}

	/** Picks a photo of that size from the gallery and passes it through the editor. */
	static Bitmap pickPhoto(MainActivity main, int width, int height) throws Exception {
		// The photo is first entered in the media store with its file path, so that the pick
		// result can carry a content Uri, as a gallery would.
		File photo = AppRun.png(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png"), width, height, Color.BLUE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		main.findViewById(R.id.btn_loadimage).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with that Uri; the app then opens the editor for a result.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Activity editor = AppRun.startedBy(main);
		// The editor request must name 17 tools.
		assertEquals(17, editor.getIntent().getStringArrayExtra("tools-list").length);
		AppRun.returnResult(main, editor);
		// The editor's result is returned to main, which puts the resulting bitmap into
		// stickerbgimage.
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.stickerbgimage)).getDrawable()).getBitmap();
	}

	@Test
	public void aLandscapeGalleryPhotoIsShownTurned() throws Exception {
		Bitmap shown = pickPhoto(AppRun.launch(), 300, 200);
		// A 300 by 200 landscape photo comes back 200 wide and 300 high, turned by a quarter.
		assertEquals(200, shown.getWidth());
		assertEquals(300, shown.getHeight());
	}

	@Test
	public void aCameraPhotoBecomesTheBackground() throws Exception {
		MainActivity main = AppRun.launch();
		main.findViewById(R.id.btnCapture).performClick();
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app chooses where the camera writes. The test looks up the file path behind that
		// output Uri and writes a 120 by 160 green image there, as a camera would.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (Cursor entry = main.getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			entry.moveToFirst();
			AppRun.png(new File(entry.getString(0)), 120, 160, Color.GREEN);
		}
		// Returns OK with no data, so the app has to find the photo through its own output Uri.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

		AppRun.returnResult(main, AppRun.startedBy(main));
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.stickerbgimage)).getDrawable()).getBitmap();
		// A portrait photo keeps its width, and its centre pixel is still the written green.
		assertEquals(120, shown.getWidth());
		assertEquals(Color.GREEN, shown.getPixel(60, 80));
	}

	@Test
	public void theCameraNeedsExternalStorage() throws Exception {
		// With storage removed, the capture button only shows an alert, and no activity is
		// started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = AppRun.launch();
		main.findViewById(R.id.btnCapture).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("External Storeage (SD Card) is required."));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	static void touch(EcuStickerImage sticker, int action, float x, float y) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sticker.getLayoutParams();
		long now = SystemClock.uptimeMillis();
		// The event is created at the layer position (local point plus margins) and then shifted
		// back. getX therefore gives the local point, while getRawX keeps the layer position:
		// local (290, 190) with margins of 50 gives a raw x of 340 and a raw y of 240.
		MotionEvent event = MotionEvent.obtain(now, now, action, x + params.leftMargin, y + params.topMargin, 0);
		event.offsetLocation(-params.leftMargin, -params.topMargin);
		sticker.dispatchTouchEvent(event);
	}

	static void drag(EcuStickerImage sticker, float x, float y, float rawX, float rawY) {
		touch(sticker, MotionEvent.ACTION_DOWN, x, y);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sticker.getLayoutParams();
		// The target is given in layer coordinates. Subtracting the margins here cancels the
		// margins that touch adds back, so the raw point of the move and the up is exactly (rawX,
		// rawY).
		touch(sticker, MotionEvent.ACTION_MOVE, rawX - params.leftMargin, rawY - params.topMargin);
		touch(sticker, MotionEvent.ACTION_UP, rawX - params.leftMargin, rawY - params.topMargin);
	}

	@Test
	public void stickersAreSelectedMovedResizedRotatedAndClosed() throws Exception {
		MainActivity main = AppRun.launch();
		File photo = AppRun.png(new File(Environment.getExternalStorageDirectory(), "s.png"), 600, 400, Color.RED);
		main.addSticker(EcuStickerImage.TYPE_IMAGE, photo.getPath(), null, 0, 0);
		main.addSticker(EcuStickerImage.TYPE_IMAGE, photo.getPath(), null, 0, 0);
		FrameLayout layer = (FrameLayout) main.findViewById(R.id.stickerlayout);
		EcuStickerImage first = main.stickerList.get(0), second = main.stickerList.get(1);

		// The grab point moves 50 right and 50 down in the layer, and the margins are expected to
		// end at 50.
		drag(first, 150, 100, 200, 150); // move
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
		assertEquals(50, params.leftMargin);
		assertEquals(50, params.topMargin);
		assertTrue(first.isSelected);

		drag(first, 290, 190, 485, 335); // bottom-right handle
		assertEquals(450, first.mWidth);
		assertEquals(300, first.mHeight);

		drag(first, 10, 290, 275, 500); // bottom-left handle, straight below the centre
		// Straight below the centre is 90 degrees when y grows downward, and the expected angle,
		// -25, is that 90 less 115.
		assertEquals(90 - 115, first.angle);

		// Touching a second sticker selects it and clears the first, and a click on the photo area
		// clears every selection.
		touch(second, MotionEvent.ACTION_DOWN, 150, 100);
		assertTrue(second.isSelected);
		assertFalse(first.isSelected);
		main.findViewById(R.id.mainimagelayout).performClick();
		assertFalse(second.isSelected);

		// The close handle sits at each sticker's top-right, so its local x follows the current
		// width: 440 for the first sticker, which is now 450 wide. Each close removes one view
		// from the layer and leaves stickerList empty at the end.
		touch(first, MotionEvent.ACTION_DOWN, 440, 10); // top-right handle
		assertEquals(1, layer.getChildCount());
		touch(second, MotionEvent.ACTION_DOWN, 290, 10);
		assertEquals(0, layer.getChildCount());
		assertTrue(main.stickerList.isEmpty());
	}

	@Test
	public void saveWritesThePhotoAreaTurnedBack() throws Exception {
		MainActivity main = AppRun.launch();
		pickPhoto(main, 300, 200);
		View area = main.findViewById(R.id.mainimagelayout);
		main.findViewById(R.id.btn_save).performClick();
		assertEquals("Image saved success.", ShadowToast.getTextOfLatestToast());
		// Saving writes exactly one file into ECU_STICKER on external storage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "ECU_STICKER").listFiles();
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		// The photo area showed the landscape photo turned, and the saved JPEG has the area's
		// sides swapped, so it is turned back.
		assertEquals(area.getHeight(), jpeg.getWidth());
		assertEquals(area.getWidth(), jpeg.getHeight());
	}

	@Test
	public void shareOffersTheSavedJpeg() throws Exception {
		MainActivity main = AppRun.launch();
		// Share is pressed with nothing saved before. The chooser still wraps a JPEG send whose
		// stream is a decodable file in ECU_STICKER, so sharing writes its own file there.
		main.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(BitmapFactory.decodeFile(stream.getPath()));
		assertTrue(stream.getPath().contains("/ECU_STICKER/"));
	}
}
