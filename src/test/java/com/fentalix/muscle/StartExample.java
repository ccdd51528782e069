/*
 * Walks the app's launch under Robolectric with native graphics. The splash activity is built and
 * the main looper advanced past its delay. Then, for up to five rounds, each activity the current
 * screen started is built from that very intent. If nothing was started, the screen's exit button
 * is clicked when it has one; otherwise the walk stops. show renders each screen's decor view into
 * a PNG named after its class and prints the path.
 */
package com.fentalix.muscle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fentalix.muscle.view.WelcomeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric (README: the start command): WelcomeView, then each screen the
 * app opens, as a device would show them; each screen's name is printed and its picture saved
 * under target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = show(Robolectric.buildActivity(WelcomeView.class).setup().get());
		// Advances the looper's clock 2600 ms so the splash's delayed posts run before the first
		// check.
		ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 5; i++) {
			idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				View exit = screen.findViewById(R.id.exitBtn);
				if (exit == null) {
					break;
				}
				exit.performClick();
				continue;
			}
			// The intent names its target only by class name, so the class is loaded and narrowed
			// to Activity.
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = show(Robolectric.buildActivity(c, next).setup().get());
		}
	}

	private Activity show(Activity screen) throws Exception {
		idle();
		View decor = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File out = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + out);
		return screen;
	}
}
