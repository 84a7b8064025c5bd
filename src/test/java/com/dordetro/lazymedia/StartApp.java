package com.dordetro.lazymedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: it runs the app on the host under Robolectric with the stand-in
 * sites, launching the activity the manifest names for the launcher, lets it load, prints the
 * texts on screen and saves a screenshot to target/screenshot.png.
 *
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static View hidden;

	@Test
	public void start() throws Exception {
		stubs.StubSites.start();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Lets the activity run for about 5 seconds, so lists load from the stand-in sites.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}

		if (activity instanceof SherlockFragmentActivity) {
			ActionBar bar = ((SherlockFragmentActivity) activity).getSupportActionBar();
			System.out.println("Заголовок: " + bar.getTitle() + (bar.getSubtitle() == null ? "" : " / " + bar.getSubtitle()));
		}
		View root = activity.getWindow().getDecorView();
		// A closed drawer still lies under the content: its texts are not on screen.
		if (activity instanceof ActivityMain && !((ActivityMain) activity).GetDrawer().isMenuVisible())
			hidden = ((ActivityMain) activity).GetDrawer().getMenuContainer();
		printTexts(root);

		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		File file = new File("target/screenshot.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Снимок экрана: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	/** prints every text that is shown, in view tree order */
	private static void printTexts(View view) {
		if (!view.isShown() || view == hidden)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
