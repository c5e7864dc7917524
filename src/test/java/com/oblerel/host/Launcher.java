package com.oblerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.trackerservice.TrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way a launcher does, with Robolectric as its host: the tracker-service
 * stand-in from a seed file (-Dseed, default stubs/seed.json), then ActMain from its MAIN/LAUNCHER
 * intent, following the activities it starts. Prints the texts of the screen on top and writes
 * a picture of it to target/screen.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void launch() throws Exception {
		TrackerService server = TrackerService.fromFile(System.getProperty("seed", "stubs/seed.json"));
		System.setProperty("tracker.server", "http://127.0.0.1:" + server.start(0));
		Activity top = Host.start(ActMain.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		while (true) {
			settle();
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null) {
				top = Host.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} else if (top instanceof TabActivity) {
				top = Host.currentTab((TabActivity) top);
			} else {
				break;
			}
		}
		System.out.println("Screen on top: " + top.getClass().getName());
		printTexts(top.getWindow().getDecorView());

		View screen = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
		server.stop();
	}

	/** Lets the app's requests come back for a while. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
