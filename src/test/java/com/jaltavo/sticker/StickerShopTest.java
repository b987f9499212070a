/*
 * Runs the sticker shop against a local HTTP store, which StickerStore serves from a temporary
 * folder holding a catalog and each set's PNG files. Before each test, the dogs set is also placed
 * in the device sticker folder, so it counts as already downloaded. openShop reaches the shop
 * through the main screen and the sticker page and keeps the page's controller, so that a test can
 * resume the page afterwards. Lists load on other threads, so rows waits for each tab's new
 * adapter before reading it. Tests cover the tabs, downloading into the sticker folder, failed
 * downloads, missing storage and a set name that leaves the folder.
 */
package com.jaltavo.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltavo.sticker.stubs.StickerStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

	@Rule
	public TemporaryFolder storeFolder = new TemporaryFolder();
	HttpServer store;
	ActivityController<? extends Activity> page;

	@Before
	public void startStore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = storeFolder.getRoot();
		// Tab-separated catalog lines. The tests show a 0 in the sixth column as Free and any
		// other value as that many THB. The last entry names a folder outside the sticker folder.
		Files.write(new File(folder, "catalog.txt").toPath(), Arrays.asList(
				"cats\t1\tcats\tCats\t2014-01-01\t0\t1",
				"dogs\t2\tdogs\tDogs\t2014-01-02\t30\t0",
				"owls\t3\towls\tOwls\t2014-01-03\t15\t1",
				"../x\t4\tx\tEscape\t2014-01-04\t0\t0"));
		// Each set has a cover ending in _01 and two stickers, and the x folder holds only a
		// cover.
		for (String set : new String[] { "cats", "dogs", "owls" }) {
			AppRun.png(new File(folder, set + "/" + set + "_01.png"), 60, 60, Color.CYAN);
			AppRun.png(new File(folder, set + "/" + set + "_02.png"), 100, 100, Color.RED);
			AppRun.png(new File(folder, set + "/" + set + "_03.png"), 100, 100, Color.BLUE);
		}
		AppRun.png(new File(folder, "x/x_01.png"), 60, 60, Color.CYAN);
		store = StickerStore.start(folder, 80);
		// Dogs is already on the device, so it shows no download button and is the only set in the
		// history tab.
		AppRun.stickerSet("dogs", "dogs_02.png");
	}

	@After
	public void stopStore() {
		store.stop(0);
	}

	/** Main screen, sticker button, then the sticker page's download button. */
	StickerShopActivity openShop() throws Exception {
		MainActivity main = AppRun.launch();
		main.findViewById(R.id.btn_loadsticker).performClick();
		// Kept as a controller rather than just an activity, so tests can pause and resume the
		// page after downloading.
		page = AppRun.controller(shadowOf(main).getNextStartedActivityForResult().intent);
		page.get().findViewById(R.id.btnGotoDL).performClick();
		// The download button uses a plain startActivity, not a request for a result.
		return (StickerShopActivity) AppRun.start(shadowOf(page.get()).getNextStartedActivity());
	}

	/** Waits for the tab's list and gives each row's name and price, with + where it offers a download. */
	static List<String> rows(final StickerShopActivity shop, final ListAdapter before) throws Exception {
		// Waiting for an adapter other than before lets a tab switch skip the previous tab's list,
		// which is still set while the new list loads.
		AppRun.waitFor(() -> shop.shoplistview.getAdapter() != null && shop.shoplistview.getAdapter() != before);
		ListAdapter adapter = shop.shoplistview.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, shop.shoplistview);
			rows.add(((TextView) row.findViewById(R.id.txtStickerSetName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txtStickerPrice)).getText()
					+ (row.findViewById(R.id.btnDLSticker).getVisibility() == View.VISIBLE ? " +" : ""));
		}
		return rows;
	}

	@Test
	public void theShopListsItsTabs() throws Exception {
		StickerShopActivity shop = openShop();
		// The first tab lists Cats and Owls, and both can still be downloaded.
		assertEquals(Arrays.asList("Cats Free +", "Owls 15 THB +"), rows(shop, null));
		View row = shop.shoplistview.getAdapter().getView(0, null, shop.shoplistview);
		// The cover image arrives later from another thread, so the test waits for the row's
		// drawable.
		AppRun.waitFor(() -> ((ImageView) row.findViewById(R.id.img_shopsticker)).getDrawable() != null);

		shop.findViewById(R.id.btnSHOP).performClick();
		// The shop tab lists all four sets; only Dogs lacks the button, because it is already in
		// the sticker folder.
		assertEquals(Arrays.asList("Cats Free +", "Dogs 30 THB", "Owls 15 THB +", "Escape Free +"),
				rows(shop, shop.shoplistview.getAdapter()));
		shop.findViewById(R.id.btnHISTORY).performClick();
		assertEquals(Arrays.asList("Dogs 30 THB"), rows(shop, shop.shoplistview.getAdapter()));

		shop.findViewById(R.id.btn_close).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void aSetDownloadsIntoItsFolder() throws Exception {
		StickerShopActivity shop = openShop();
		rows(shop, null);
		final StickerShopListAdapter adapter = (StickerShopListAdapter) shop.shoplistview.getAdapter();
		// Row 1 of the first tab is Owls.
		adapter.getView(1, null, shop.shoplistview).findViewById(R.id.btnDLSticker).performClick();
		final File owls = new File(AppRun.stickerDir(), "owls");
		// progress counts fetched files, so 3 means all three files of Owls are done, and the
		// dialog must be closed.
		AppRun.waitFor(() -> adapter.progress == 3 && !adapter.pDialog.isShowing());
		String[] files = owls.list();
		Arrays.sort(files);
		assertEquals(Arrays.asList("owls_01.png", "owls_02.png", "owls_03.png"), Arrays.asList(files));
		assertNotNull(BitmapFactory.decodeFile(new File(owls, "owls_02.png").getPath()));
		// A freshly built row for the downloaded set hides its download button.
		assertEquals(View.INVISIBLE, adapter.getView(1, null, shop.shoplistview).findViewById(R.id.btnDLSticker).getVisibility());

		page.pause().resume(); // back on the sticker page
		HorizontialListView sets = (HorizontialListView) page.get().findViewById(R.id.hlist_stickerlist);
		// After resuming, the page lists CUSTOMTEXT, Dogs and Owls.
		assertEquals(3, sets.getAdapter().getCount());
	}

	@Test
	public void aFailedDownloadClosesItsProgressDialog() throws Exception {
		// A folder named like a PNG makes the store list a fourth file whose fetch fails.
		new File(storeFolder.getRoot(), "owls/owls_04.png").mkdir(); // listed, but fetching it fails
		StickerShopActivity shop = openShop();
		rows(shop, null);
		final StickerShopListAdapter adapter = (StickerShopListAdapter) shop.shoplistview.getAdapter();
		adapter.getView(1, null, shop.shoplistview).findViewById(R.id.btnDLSticker).performClick();
		// Even with a failing file, progress ends at 3 and the dialog closes.
		AppRun.waitFor(() -> adapter.progress == 3 && !adapter.pDialog.isShowing());

		store.stop(0); // now the file list itself fails
		// Setting -1 lets the wait tell that a new attempt has reset progress to 0, and its dialog
		// must already be closed by then.
		adapter.progress = -1;
		adapter.getView(0, null, shop.shoplistview).findViewById(R.id.btnDLSticker).performClick();
		AppRun.waitFor(() -> adapter.progress == 0);
		assertFalse(adapter.pDialog.isShowing());
	}

	@Test
	public void withoutStorageThePageAndTheHistoryTabListNoSets() throws Exception {
		// Deletes everything under external storage, deepest paths first, so each folder is empty
		// by the time it is deleted.
		Files.walk(Environment.getExternalStorageDirectory().toPath()).sorted(Comparator.reverseOrder())
				.forEach(path -> path.toFile().delete());
		StickerShopActivity shop = openShop();
		rows(shop, null);
		shop.findViewById(R.id.btnHISTORY).performClick();
		assertEquals(Arrays.asList(), rows(shop, shop.shoplistview.getAdapter()));
		page.pause().resume();
		// With no sticker folder, the page's list keeps only its CUSTOMTEXT row.
		assertEquals(1, ((HorizontialListView) page.get().findViewById(R.id.hlist_stickerlist)).getAdapter().getCount());
	}

	@Test
	public void aSetThatLeavesTheStickerFolderIsRefused() throws Exception {
		StickerShopActivity shop = openShop();
		shop.findViewById(R.id.btnSHOP).performClick();
		rows(shop, shop.shoplistview.getAdapter());
		ListAdapter adapter = shop.shoplistview.getAdapter();
		// Row 3 of the shop tab is Escape, whose folder is ../x. Its download must not create x
		// beside the sticker folder.
		adapter.getView(3, null, shop.shoplistview).findViewById(R.id.btnDLSticker).performClick();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "x").exists());
	}
}
