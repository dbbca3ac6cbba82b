/*
 * Drives the launched clock-patience activity under Robolectric by tapping pile buttons and
 * reading each pile's view tag. A tag is "hourN", "xhour" for a cleared pile, or a suit letter and
 * number for a face-up card. The helpers build on one another: tags snapshots every pile, target
 * finds where the face-up card belongs, and play taps there or turns up the first uncleared pile.
 * The tests cover dealing, wrong-pile taps, the end of a game, shuffle, level switching, the
 * overlays, and saving on leave.
 */
package mira.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mira.clock.Play.shown;
import static mira.clock.Play.tag;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Index 0 stays null so that tags[n] is pile n, which lets indexOf("xhour") later give a pile
	 * number directly.
	 */
	static String[] tags(Activity a) {
		String[] tags = new String[14];
		for (int n = 1; n <= 13; n++)
			tags[n] = tag(a, n);
		return tags;
	}

	static String count(Activity a) {
		return ((Button) Play.view(a, "count")).getText().toString();
	}

	static void tap(Activity a, String name) {
		Play.view(a, name).performClick();
	}

	/** The pile where the face-up card goes (the middle one for a 13 or a cleared pile), or 0. */
	static int target(Activity a) {
		for (int n = 1; n <= 13; n++)
			if (tag(a, n).matches("[shcd]\\d+")) {
				// For "h7" the value is 7 and the card goes to pile 7, unless pile 7 is already
				// "xhour", in which case it goes to 13; "d13" goes straight to 13.
				int value = Integer.parseInt(tag(a, n).substring(1));
				return value == 13 || tag(a, value).equals("xhour") ? 13 : value;
			}
		return 0;
	}

	/** Plays the face-up card, or with none face up taps the first pile that is not cleared. */
	static void play(Activity a) {
		int pile = target(a);
		// The loop runs only when no card is face up, and it stops at the first pile whose tag is
		// not "xhour".
		for (int n = 1; pile == 0; n++)
			if (!tag(a, n).equals("xhour"))
				pile = n;
		tap(a, "hour_" + pile);
	}

	static void assertFreshDeal(MainActivity a) {
		for (int n = 1; n <= 12; n++)
			assertEquals("hour" + n, tag(a, n));
		// On a fresh deal the middle pile already shows its top card, slot 4, and the count button
		// holds a single space.
		assertEquals(a.hourGroup[13][4], tag(a, 13));
		assertEquals(" ", count(a));
	}

	@Test
	public void launcherStartsAFullScreenDeal() throws Exception {
		MainActivity a = (MainActivity) Play.launch().get();
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(a.getSupportActionBar());
		for (String b : new String[] { "shuffle", "question", "done", "smiley", "level", "help" })
			assertTrue(b, Play.view(a, b).hasOnClickListeners());
		int thirteens = 0;
		for (int n = 1; n <= 13; n++) {
			// Only the outer piles 1 to 12 take clicks at the deal.
			assertEquals(n < 13, Play.view(a, "hour_" + n).hasOnClickListeners());
			for (int slot = 1; slot <= 4; slot++)
				if (a.hourGroup[n][slot].endsWith("13")) {
					assertTrue("a 13 at level 1 lies at the bottom of an outer pile", n < 13 && slot == 1);
					thirteens++;
				}
		}
		// Level 1 deals all four 13s, each at slot 1 of an outer pile.
		assertEquals(4, thirteens);
		assertFreshDeal(a);
	}

	@Test
	public void aCardGoesOnThePileOfItsNumberOnly() throws Exception {
		MainActivity a = (MainActivity) Play.launch().get();
		String[] dealt = tags(a);
		int pile = target(a);
		// Picks a different outer pile: 5 gives 6, and 12 gives 1. The target is 1 to 12 here
		// because the middle pile holds no 13 at level 1.
		tap(a, "hour_" + (pile % 12 + 1));
		tap(a, "hour_13");
		assertArrayEquals(dealt, tags(a));
		assertEquals(" ", count(a));
		// The right pile counts one card, sends the middle pile back to "hour13" and shows that
		// pile's slot-4 card.
		tap(a, "hour_" + pile);
		assertEquals("1", count(a));
		assertEquals("hour13", tag(a, 13));
		assertEquals(a.hourGroup[pile][4], tag(a, pile));
	}

	@Test
	public void aStalledGameIsJudgedAndItsSaveWiped() throws Exception {
		ActivityController<? extends Activity> app = Play.launch();
		// Goes through pause and resume before playing, so play has to carry on after a lifecycle
		// round trip.
		MainActivity a = (MainActivity) app.pause().resume().get();
		for (int taps = 0; !shown(a, "done") && !shown(a, "smiley"); taps++) {
			assertTrue(taps < 60);
			play(a);
		}
		if (shown(a, "smiley"))
			assertTrue(count(a).startsWith("Congratulation you WON"));
		else
			assertEquals("You clicked " + a.cardCount + " cards", count(a));
		assertFalse(shown(a, "done") && shown(a, "smiley"));
		// The "clock" preferences must be empty once a game has been judged.
		assertTrue(a.getSharedPreferences("clock", 0).getAll().isEmpty());

		// The last card to turn up in the middle pile is a 13 of any suit: that ends the game.
		for (int n = 1; n <= 13; n++) {
			// Every pile is cleared except pile 3, which shows d13, and the untouched middle pile,
			// whose only card is h13.
			Arrays.fill(a.hourGroup[n], "");
			Play.view(a, "hour_" + n).setTag(n == 3 ? "d13" : n == 13 ? "hour13" : "xhour");
		}
		a.hourGroup[3][1] = "d13";
		a.hourGroup[13][1] = "h13";
		// Hidden first so that the assertion shows act itself raised the smiley.
		a.smiley.setVisibility(View.INVISIBLE);
		// Calls the handler for pile 13 directly, as a tap on the middle pile would.
		a.act(13);
		assertTrue(shown(a, "smiley"));
	}

	@Test
	public void shuffleDealsAfresh() throws Exception {
		MainActivity a = (MainActivity) Play.launch().get();
		play(a);
		// Forced visible so that shuffle has to hide them.
		a.done.setVisibility(View.VISIBLE);
		a.smiley.setVisibility(View.VISIBLE);
		tap(a, "shuffle");
		assertFalse(shown(a, "done") || shown(a, "smiley"));
		assertFreshDeal(a);
	}

	@Test
	public void levelSwitchesAndDealsAfresh() throws Exception {
		MainActivity a = (MainActivity) Play.launch().get();
		play(a);
		tap(a, "level");
		assertEquals("level2", Play.view(a, "level").getTag());
		assertEquals("Level 2 - cards value 13 are everywhere", ShadowToast.getTextOfLatestToast());
		assertFreshDeal(a);
		tap(a, "level");
		assertEquals("level1", Play.view(a, "level").getTag());
		assertEquals("Level 1 - No cards value 13 in middle pack", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAndResultsHideWhenTapped() throws Exception {
		MainActivity a = (MainActivity) Play.launch().get();
		tap(a, "question");
		assertTrue(shown(a, "help"));
		tap(a, "help");
		assertFalse(shown(a, "help"));
		for (String b : new String[] { "done", "smiley" }) {
			Play.view(a, b).setVisibility(View.VISIBLE);
			tap(a, b);
			assertFalse(b, shown(a, b));
		}
	}

	@Test
	public void leavingSavesTheGameUnlessAllCardsWerePlayed() throws Exception {
		ActivityController<? extends Activity> app = Play.launch();
		MainActivity a = (MainActivity) app.get();
		// Plays until a card is face up and at least one pile is cleared, shuffling whenever a
		// game ends, with a cap of 500 taps.
		for (int taps = 0; target(a) == 0 || !Arrays.asList(tags(a)).contains("xhour"); taps++) {
			assertTrue(taps < 500);
			if (shown(a, "done") || shown(a, "smiley"))
				tap(a, "shuffle");
			play(a);
		}
		String[] left = tags(a);
		String counted = count(a).trim();
		// A full teardown and a new launch must restore the piles and the count.
		app.pause().stop().destroy();
		app = Play.launch();
		a = (MainActivity) app.get();
		assertArrayEquals(left, tags(a));
		assertEquals(counted, count(a).trim());
		// A relaunch shows the current level's toast.
		assertEquals("Level 1 - No cards value 13 in middle pack", ShadowToast.getTextOfLatestToast());
		int cleared = Arrays.asList(left).indexOf("xhour");
		// A cleared pile has no listener, so tapping it changes nothing.
		tap(a, "hour_" + cleared);
		assertArrayEquals(left, tags(a));
		assertFalse(Play.view(a, "hour_" + cleared).hasOnClickListeners());

		// A count of 52 marks every card played, so leaving keeps no save and the next launch
		// deals fresh.
		a.cardCount = 52;
		app.pause().stop().destroy();
		assertFreshDeal((MainActivity) Play.launch().get());
	}
}
