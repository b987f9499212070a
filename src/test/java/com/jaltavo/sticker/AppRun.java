/*
 * Helpers for Robolectric tests that start screens from intents, pass a screen's result back to
 * the screen that asked for it, write solid-colour PNG files, and pump the main looper while
 * background work finishes. launch opens the launcher screen; startedBy and returnResult then
 * follow each request-for-result hop. The file helpers lay out sticker sets under the same
 * external-storage folder that the app reads.
 */
package com.jaltavo.sticker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Starts the app as its launcher does and carries each screen's result back to its caller. */
class AppRun {

	static MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the manifest's launcher entry through the package manager, so the test starts
		// whichever screen the launcher would start.
		return (MainActivity) start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
		// Needs an intent with an explicit component, because the activity class is loaded from
		// that class name. setup() then drives the activity through create, start and resume so
		// that its views exist.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	static Activity start(Intent intent) throws Exception {
		return controller(intent).get();
	}

	/** Opens the screen that caller asked for a result from. */
	static Activity startedBy(Activity caller) throws Exception {
		// Robolectric hands out and removes the next request for a result, so each call follows
		// exactly one startActivityForResult.
		return start(shadowOf(caller).getNextStartedActivityForResult().intent);
	}

	/** Hands started's result to caller's onActivityResult. */
	static void returnResult(Activity caller, Activity started) {
		// Robolectric matches the started activity's own intent to the request that caller made,
		// so started must come from that request.
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	static File stickerDir() {
		return new File(Environment.getExternalStorageDirectory(), "ecu_stickers");
	}

	static File png(File file, int width, int height, int color) throws IOException {
		// Creates any missing folders first, so a nested path such as a set's folder can be
		// written directly.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A downloaded set: its cover and the named stickers. */
	static void stickerSet(String name, String... stickers) throws IOException {
		// Each set gets an 80 by 80 cover named after the set with _01, plus 200 by 100 stickers
		// under the given file names.
		png(new File(stickerDir(), name + "/" + name + "_01.png"), 80, 80, Color.YELLOW);
		for (String sticker : stickers)
			png(new File(stickerDir(), name + "/" + sticker), 200, 100, Color.MAGENTA);
	}

	/** Runs the main looper until done holds, for what arrives from other threads. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives background work 20 seconds. Each turn idles the main looper so that callbacks
		// posted from other threads run before done is checked again.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
