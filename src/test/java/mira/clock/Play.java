/*
 * Starts the app's launcher activity under Robolectric and supplies the view, tag and visibility
 * helpers that MainActivityTest shares. Its single test reads commands from standard input and,
 * after each one, prints the piles, count, level, visible overlays and any new toast. main runs
 * that test through JUnitCore and exits with code 0 on success or 1 on failure.
 */
package mira.clock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part that Android's launcher does, here under Robolectric, and plays
 * the app from standard input, one command a line (a view's id name to tap, back, restart, quit).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/**
	 * Holds the last toast printed, compared by reference so that each toast is printed only once.
	 */
	static Toast shownToast;

	/** Starts the manifest's MAIN/LAUNCHER activity, as the launcher does. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("mira.clock");
		// Loads the activity class named by the launch intent's component.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup drives the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	static View view(Activity a, String name) {
		// Resolves an id name such as "hour_5" at run time; play prints "no view" when nothing is
		// found.
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	@Test
	public void play() throws Exception {
		ActivityController<? extends Activity> app = launch();
		show(app.get());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Input ends at end of stream or on a line reading "quit"; surrounding spaces are ignored.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String command = line.trim();
			Activity a = app.get();
			if (command.equals("back"))
				a.onBackPressed();
			else if (!command.equals("restart")) {
				View v = view(a, command);
				if (v == null)
					System.out.println("no view " + command);
				else
					v.performClick();
			}
			// A restart, or a back press that finishes the activity, tears the app down fully and
			// launches it again, as reopening it would.
			if (command.equals("restart") || a.isFinishing()) {
				app.pause().stop().destroy();
				app = launch();
			}
			show(app.get());
		}
	}

	static String tag(Activity a, int pile) {
		return (String) view(a, "hour_" + pile).getTag();
	}

	static boolean shown(Activity a, String name) {
		return view(a, name).getVisibility() == View.VISIBLE;
	}

	static void show(Activity a) {
		StringBuilder piles = new StringBuilder("piles 1-13:");
		for (int n = 1; n <= 13; n++)
			piles.append(' ').append(tag(a, n));
		System.out.println(piles);
		StringBuilder shown = new StringBuilder("count: [" + ((Button) view(a, "count")).getText()
				+ "]  level: " + view(a, "level").getTag() + "  visible:");
		for (String name : new String[] { "done", "smiley", "help" })
			if (shown(a, name))
				shown.append(' ').append(name);
		System.out.println(shown);
		// Prints a toast only when the latest one differs from the one printed before.
		if (ShadowToast.getLatestToast() != shownToast) {
			shownToast = ShadowToast.getLatestToast();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Play.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
