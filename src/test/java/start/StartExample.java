/*
 * Replays a script of native messages against the running game. For each non-blank line it notes
 * how many native messages were already recorded, sends the line to KNPlatformCocos2dxHelper, and
 * lets work settle. It then follows any activities that were started and prints only the messages
 * recorded since. The activity on top after the last line is the one saveScreen draws. The server
 * is stopped in finally, so a line that throws still shuts it down.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * The program's start: runs the game's AppActivity under Robolectric with the stand-in server up,
 * hands each line of the JSON-lines file named by -Dstart.input to the bridge as the game's native
 * side would, follows the screens the program opens, prints every message sent back to native and
 * saves a screenshot of the screen to target/start-screen.png. Run by the README's start command;
 * the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land",
		instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class StartExample {

	@Test
	public void start() throws Exception {
		PlatformServer server = StandIns.startServer();
		try {
			Activity top = Robolectric.buildActivity(AppActivity.class).setup().get();
			// Without -Dstart.input the bundled example script is used; the path is resolved
			// against the working directory.
			File input = new File(System.getProperty("start.input", "src/test/resources/start/example.jsonl"));
			for (String line : Files.readAllLines(input.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty()) {
					continue;
				}
				System.out.println("native -> java: " + line);
				// Marks where this line's replies begin in the shared received list.
				int before = NativeSide.received.size();
				KNPlatformCocos2dxHelper.handleMessageFromNative(line);
				StandIns.settle(1500);
				top = followStartedActivities(top);
				for (String message : NativeSide.received.subList(before, NativeSide.received.size())) {
					System.out.println("java -> native: " + message);
				}
			}
			saveScreen(top, new File("target/start-screen.png"));
		} finally {
			server.stop();
		}
	}

	/** Opens each activity the program started, as the system would, and returns the one on top. */
	private static Activity followStartedActivities(Activity top) throws Exception {
		Intent next;
		// Drains every queued start, and each pass asks the newest top activity, so a screen that
		// starts another during settling is followed as well.
		while ((next = shadowOf(top).getNextStartedActivity()) != null) {
			// Intents without a component, such as a browser or store view, are only printed,
			// because nothing here maps them to a class.
			if (next.getComponent() == null) {
				System.out.println("started outside the program: " + next);
				continue;
			}
			// The named class must be an Activity on the test classpath; forName or asSubclass
			// throws otherwise.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("screen: " + screen.getSimpleName());
			// The new screen is built through its full lifecycle with the intent that started it,
			// and becomes the next activity to drain.
			top = Robolectric.buildActivity(screen, next).setup().get();
			StandIns.settle(1500);
		}
		return top;
	}

	/** Draws the top activity, and the dialog on it if one shows, into a PNG. */
	private static void saveScreen(Activity top, File png) throws Exception {
		View screen = top.getWindow().getDecorView();
		// A decor view that was never laid out has zero size, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			// save and restore confine the translation to the dialog's drawing.
			canvas.save();
			// Centres the dialog over the activity: for example, a 400 wide dialog on an 800 wide
			// bitmap is drawn from x 200.
			canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
