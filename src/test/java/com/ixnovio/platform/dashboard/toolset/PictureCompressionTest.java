/*
 * Checks the tool set's picture compression end to end. The test writes three random-noise JPEGs
 * into the public Pictures directory: two large ones and one small one. It logs in, opens the tool
 * set from the float menu, lets the analysis run, and expects the picker grid to list exactly the
 * two large files. After Select all and Clean up, it waits for the latest dialog to close. It then
 * checks that the large files got smaller and still decode as JPEG, and that the small file is
 * byte-for-byte unchanged. Native graphics mode is needed so that Bitmap encoding and decoding
 * produce real image data.
 */
package com.ixnovio.platform.dashboard.toolset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.GridView;

import com.ixnovio.platform.dashboard.DashboardTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIns;

/** The tool set's picture compression, on the phone's pictures as the stand-in media store lists them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCompressionTest extends DashboardTestBase {

	@Test
	public void clearingAllLargePicturesShrinksThemAndLeavesTheSmallOne() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// At quality 100, a 640 by 480 frame of per-pixel noise (307200 pixels) compresses poorly,
		// which is what makes this file large.
		File beach = photo(new File(pictures, "beach.jpg"), 640, 480);
		File party = photo(new File(pictures, "party.jpg"), 640, 480);
		File icon = photo(new File(pictures, "icon.jpg"), 64, 48);
		long beachSize = beach.length();
		long partySize = party.length();
		// The small file's bytes are kept whole rather than just its length, so the final check
		// can prove the file was not rewritten at all.
		byte[] iconBytes = Files.readAllBytes(icon.toPath());
		// Pins the fixtures on either side of 300 KiB before the app sees them, so a change in the
		// JPEG encoder fails here instead of at the picker count.
		assertTrue(beachSize > 300 * 1024 && partySize > 300 * 1024 && iconBytes.length < 300 * 1024);

		logIn();
		Activity toolSet = openFromFloatMenu("TOOLSET");
		tap(waitForText(toolSet, "Picture compression"));
		// The analysis text must appear before Next is tapped; tapping earlier could open the
		// picker with no results.
		waitForText(toolSet, "Analyzing pictures");
		tap(waitForText(toolSet, "Next"));

		// Polls for up to 5000 ms and looks up the grid again on each poll, because the adapter is
		// filled after the screen appears.
		StandIns.settleUntil(() -> find(toolSet, GridView.class).getAdapter().getCount() == 2, 5000);
		GridView picker = find(toolSet, GridView.class);
		// Compared as sets because the grid's order is not fixed; each adapter item is expected to
		// be the file's path string.
		assertEquals(new HashSet<Object>(Arrays.asList(beach.getPath(), party.getPath())),
				new HashSet<Object>(Arrays.asList(picker.getAdapter().getItem(0), picker.getAdapter().getItem(1))));

		tap(findText(toolSet, "Select all"));
		tap(findText(toolSet, "Clean up"));
		// Clean up runs in the background behind a dialog, and only once that dialog stops showing
		// are the files on disk final.
		StandIns.settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);

		// Strictly smaller lengths prove each large file was rewritten in place at its own path
		// rather than left alone.
		assertTrue(beach.length() < beachSize);
		assertTrue(party.length() < partySize);
		assertEquals("image/jpeg", mimeType(beach));
		assertEquals("image/jpeg", mimeType(party));
		assertArrayEquals(iconBytes, Files.readAllBytes(icon.toPath()));
	}

	/** A noisy photo of that size, saved as a JPEG of the best quality. */
	private static File photo(File file, int width, int height) throws Exception {
		int[] pixels = new int[width * height];
		// Seeding with the name's hash gives each file different pixels that still repeat from run
		// to run.
		Random random = new Random(file.getName().hashCode());
		for (int i = 0; i < pixels.length; i++) {
			// The OR sets the alpha byte to fully opaque, and nextInt(0x1000000) picks any 24-bit
			// RGB colour.
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// Fails fast if the encoder did not write a decodable JPEG, so later failures are about
		// the app and not the fixture.
		assertEquals("image/jpeg", mimeType(file));
		return file;
	}

	/** The type the file decodes as, or null when it does not decode. */
	private static String mimeType(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// outMimeType is read only when decoding returned a bitmap, so a file that is not an image
		// gives null instead of a stale or empty type.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options) != null ? options.outMimeType : null;
	}
}
