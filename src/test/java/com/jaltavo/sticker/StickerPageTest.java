/*
 * Tests the sticker page that the main screen opens for a result. Its horizontal list holds a
 * custom-text entry followed by one row per item in the sticker folder, and its grid shows the
 * files of the row that is marked. Tests tap list rows with synthetic down and up events, read the
 * grid's file names, and follow the custom-text screen's result back through the page to the main
 * screen. The wheels on the text screen come from the WheelView stub.
 */
package com.jaltavo.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPageTest {

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static Activity openStickerPage(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_loadsticker).performClick();
		// The sticker button starts the page for a result, so the page is reached through
		// startedBy.
		return AppRun.startedBy(main);
	}

	/** Taps the middle of the list's row at position. */
	static void tapRow(HorizontialListView list, int position) {
		// Child index equals position because the list keeps one child per adapter row, in order.
		View row = list.getChildAt(position);
		float x = (row.getLeft() + row.getRight()) / 2f, y = row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An up 50 ms after the down at the same point reads as a single tap to the list's gesture
		// detector. Idling afterwards runs anything that the tap posted.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sticker files that the grid shows. */
	static List<String> grid(Activity page) {
		ListAdapter adapter = ((GridView) page.findViewById(R.id.gridSticker)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((File) adapter.getItem(i)).getName());
		// Sorted because the grid's order follows however the folder was listed, and File listing
		// order is not specified.
		names.sort(null);
		return names;
	}

	static boolean marked(HorizontialListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.img_sticker_icon_ac).getVisibility() == View.VISIBLE;
	}

	@Test
	public void thePageListsTheSetsAndSwitchesTheGrid() throws Exception {
		AppRun.stickerSet("cats", "a.png", "b.png");
		AppRun.stickerSet("dogs", "c.png");
		Activity page = openStickerPage(AppRun.launch());
		HorizontialListView list = (HorizontialListView) page.findViewById(R.id.hlist_stickerlist);
		// Three rows: CUSTOMTEXT first, then the two sets. The order of the sets is not fixed, so
		// the expected grids depend on which set came first.
		assertEquals(3, list.getChildCount());
		assertEquals("CUSTOMTEXT", ((StickerData) list.getAdapter().getItem(0)).name);
		String first = ((StickerData) list.getAdapter().getItem(1)).name;
		// On opening, the first set is marked and its stickers fill the grid; the cover is not
		// among them.
		assertTrue(marked(list, 1));
		assertEquals(first.equals("cats") ? Arrays.asList("a.png", "b.png") : Arrays.asList("c.png"), grid(page));

		tapRow(list, 2);
		assertTrue(marked(list, 2));
		assertFalse(marked(list, 1));
		assertEquals(first.equals("cats") ? Arrays.asList("c.png") : Arrays.asList("a.png", "b.png"), grid(page));

		page.findViewById(R.id.btn_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aPlainFileAmongTheSetsShowsNoStickers() throws Exception {
		// A plain file directly in the sticker folder still gets a row of its own. Because it is
		// the only item, it is the first row, and the grid stays empty before and after tapping
		// it.
		AppRun.png(new File(AppRun.stickerDir(), "photo.png"), 10, 10, Color.RED);
		Activity page = openStickerPage(AppRun.launch());
		assertEquals(Arrays.asList(), grid(page));
		HorizontialListView list = (HorizontialListView) page.findViewById(R.id.hlist_stickerlist);
		tapRow(list, 1);
		assertEquals(Arrays.asList(), grid(page));
	}

	@Test
	public void aTappedGridStickerLandsOnThePhoto() throws Exception {
		AppRun.stickerSet("cats", "a.png");
		MainActivity main = AppRun.launch();
		Activity page = openStickerPage(main);
		GridView grid = (GridView) page.findViewById(R.id.gridSticker);
		// A grid tap sets the page's result. Returning that result adds an image sticker whose 200
		// by 100 file lands 300 by 150, both sides scaled by 1.5.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppRun.returnResult(main, page);
		EcuStickerImage sticker = main.stickerList.get(0);
		assertEquals(EcuStickerImage.TYPE_IMAGE, sticker.type);
		assertEquals(300, sticker.getLayoutParams().width);
		assertEquals(150, sticker.getLayoutParams().height);
	}

	static Activity openCustomText(Activity page) throws Exception {
		HorizontialListView list = (HorizontialListView) page.findViewById(R.id.hlist_stickerlist);
		// Row 0 is the custom-text entry, and tapping it starts the text screen for a result.
		tapRow(list, 0);
		return AppRun.startedBy(page);
	}

	@Test
	public void aTextStickerCarriesItsTextFontAndColour() throws Exception {
		MainActivity main = AppRun.launch();
		Activity page = openStickerPage(main);
		Activity text = openCustomText(page);
		EcuStickerImage preview = (EcuStickerImage) text.findViewById(R.id.imagePreview);
		((EditText) text.findViewById(R.id.edCustomText)).setText("Hello");
		assertEquals("Hello", preview.msg);
		((WheelView) text.findViewById(R.id.wheel_font)).getChildAt(2).performClick();
		assertEquals(2, preview.current_font);
		((WheelView) text.findViewById(R.id.wheel_color)).getChildAt(3).performClick();
		assertEquals(Color.GRAY, preview.current_color);

		text.findViewById(R.id.btnAddCustomText).performClick();
		// The result takes two hops: the text screen to the page, then the page to the main
		// screen.
		AppRun.returnResult(page, text);
		AppRun.returnResult(main, page);
		EcuStickerImage sticker = main.stickerList.get(0);
		assertEquals(EcuStickerImage.TYPE_TEXT, sticker.type);
		assertEquals("Hello", sticker.msg);
		assertEquals(2, sticker.current_font);
		assertEquals(Color.GRAY, sticker.current_color);
	}

	@Test
	public void closingTheTextScreenAddsNothing() throws Exception {
		MainActivity main = AppRun.launch();
		Activity page = openStickerPage(main);
		Activity text = openCustomText(page);
		text.findViewById(R.id.btn_close).performClick();
		AppRun.returnResult(page, text);
		// Closing the text screen keeps the page open and adds no sticker.
		assertFalse(page.isFinishing());
		assertEquals(0, ((FrameLayout) main.findViewById(R.id.stickerlayout)).getChildCount());
	}
}
