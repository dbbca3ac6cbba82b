package mira.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static String tag(MainActivity a, int pile) {
		return (String) Play.view(a, "hour_" + pile).getTag();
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
			assertTrue(Play.view(a, "hour_" + n).hasOnClickListeners());
			if (n < 13)
				assertEquals("hour" + n, tag(a, n));
			for (int slot = 1; slot <= 4; slot++)
				if (a.hourGroup[n][slot].endsWith("13")) {
					assertTrue("a 13 at level 1 lies at the bottom of an outer pile", n < 13 && slot == 1);
					thirteens++;
				}
		}
		assertEquals(4, thirteens);
		assertEquals(a.hourGroup[13][4], tag(a, 13));
	}
}
