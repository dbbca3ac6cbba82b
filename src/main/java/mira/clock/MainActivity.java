/*
 * Runs a single-screen clock patience game: thirteen image views named hour_1 to hour_13 each show
 * one pile, and each view's tag records what the pile shows, either a face-down back, the xhour
 * emptied mark or a face-up card name such as h7. Shuffle deals 52 cards into hourGroup, four per
 * pile, turns up the top of pile 13, and on the first deal may restore a game saved in the clock
 * preferences. Taps on piles go through onClick to act, which takes the face-up card off its pile,
 * counts it, reveals the top card of the tapped pile and switches the middle pile's listener on or
 * off. chk_finish judges the result, and save_data stores the piles and count when the activity
 * pauses, stops, is destroyed or backs out.
 */
package mira.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends
		AppCompatActivity implements OnClickListener {

	/**
	 * Stays 1 until the first Shuffle finishes; only then does Shuffle try to restore a saved
	 * game, and the shuffle button sets it to 0 so a manual deal never restores.
	 */
	int firstIn = 1;
	ImageView img;

	/**
	 * Cards taken off the piles in this deal; reset by Shuffle, restored from preferences, and a
	 * value of 52 stops save_data from storing the game.
	 */
	int cardCount = 0;
	/**
	 * Set to 1 by chk_finish once a result is shown, so later lifecycle saves leave the cleared
	 * preferences empty; Shuffle resets it.
	 */
	int saveDone = 0;
	Button Shuffle;
	Button count;
	Button done;
	Button help;
	Button level_but;
	Button smiley;
	Button question;
	int widthCell = 0;
	int heightCell = 0;
	ImageView hour13;
	int level1 = 1;
	/**
	 * 1 or 2; level 1 deals through arrange_cards so the middle pile holds no 13, level 2 keeps
	 * the plain shuffle.
	 */
	int level = 1;

	ArrayList<String> temp = new ArrayList<String>();

	/**
	 * hourGroup[p][k] is card k of pile p, p from 1 to 13 and k from 1 to 4; slot 4 is taken first
	 * and slot 1 last, row 0 and column 0 are unused, and an empty string marks a card already
	 * taken.
	 */
	String[][] hourGroup = new String[14][5];

	/**
	 * Suit prefixes; a card name is a prefix plus its value 1 to 13, such as d12, the form get_no
	 * parses.
	 */
	String[] cardskind = "s h c d".split(" ");
	ArrayList<String> cards = new ArrayList<String>();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this precedes
		// setContentView.
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// Finds the buttons and pile views first, since Shuffle dereferences smiley, done, count
		// and level_but.
		set_listener();
		hour13 = (ImageView) findViewById(R.id.hour_13);
		// The middle pile does not react to taps until a play, or an opening 13, enables it again.
		set_listener_onoff("hour_13", 0);
		Shuffle();
	}

	public void onClick(View v) {
		// Pile views are matched by resource name hour_1 to hour_13, so the pile number passed to
		// act is the loop index.
		for (int c = 1; c <= 13; c++) {
			int resID = getResources().getIdentifier("hour_" + c, "id",
					getPackageName());
			if (v.getId() == resID) {
				act(c);
				return;
			}
		}
		if (v.getId() == R.id.shuffle) {
			smiley.setVisibility(View.INVISIBLE);
			done.setVisibility(View.INVISIBLE);
			// Cleared so the new deal does not reload the saved game.
			firstIn = 0;
			Shuffle();
			return;
		}
		if (v.getId() == R.id.question) {
			smiley.setVisibility(View.INVISIBLE);
			done.setVisibility(View.INVISIBLE);
			help.setVisibility(View.VISIBLE);
			return;
		}
		if (v.getId() == R.id.done) {
			done.setVisibility(View.INVISIBLE);
			return;
		}
		if (v.getId() == R.id.smiley) {
			smiley.setVisibility(View.INVISIBLE);
			return;
		}
		if (v.getId() == R.id.level) {
			// Each toggle deals a fresh game at the new level and announces it.
			if (level == 1) {
				level = 2;
				level_but.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.level2));
				level_but.setTag("level2");
				Shuffle();
				print_Toast(level);
			} else {
				level = 1;
				level_but.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.level1));
				level_but.setTag("level1");
				Shuffle();
				print_Toast(level);
			}
			return;
		}
		if (v.getId() == R.id.help) {
			help.setVisibility(View.INVISIBLE);
			return;
		}
	}

	/**
	 * Handles a tap on pile c. The face-up card is found by scanning piles 1 to 13 for a tag with
	 * a number; a tap on piles 1 to 12 is accepted only when that number equals c, while the
	 * middle pile accepts any card once its listener is on. Example: h7 face up on pile 3 and pile
	 * 7 tapped: pile 3 turns face down with one card fewer, the count rises by one, and pile 7's
	 * top card, say s2, is shown.
	 */
	public void act(int c) {
		int j = 0;
		int k = 0;
		String clicked = "hour_" + c;
		String hour = get_card(clicked);
		// An emptied pile has nothing to give, so its listener is dropped.
		if (hour.equals("xhour")) {
			set_listener_onoff(clicked, 0);
			return;
		}
		for (int d = 1; d < 14; d++) {
			hour = get_card("hour_" + d);
			int no = get_no(hour);
			if (no > 0) {
				j = d;
				break;
			}
		}
		// No face-up card left anywhere means play has stopped.
		if (j == 0) {
			chk_finish();
			return;
		}
		if (c < 13)
			if (get_no(hour) != c)
				return;
		// Disabled on each accepted tap; the checks below turn it back on only when the newly
		// revealed card needs it.
		set_listener_onoff("hour_13", 0);

		if (j > 0) {
			for (k = 4; k > 0; k--) { // hour j
				// The highest filled slot is the face-up card; when j equals c the image is left
				// for the reveal below to replace, and when it was the last card the pile is
				// marked xhour and stops taking taps.
				if (!hourGroup[j][k].equals("")) {
					if (j != c) {
						if (k == 1) {
							one_card("xhour", "hour_" + j);
							set_listener_onoff("hour_" + j, 0);
						} else
							one_card("hour" + j, "hour_" + j);
					}
					hourGroup[j][k] = "";
					cardCount++;
					count.setText(cardCount + "");
					break;
				}
			}
			// to remove the empty click cells

			if (c == get_no(hour))
				if (hourGroup[j][1].equals("") && hourGroup[c][1].equals("")) {
					// Both piles are empty, so pile j is marked xhour and the middle pile is
					// enabled.
					one_card("xhour", "hour_" + j);
					set_listener_onoff("hour_13", 1);
				}

			// Reveals the top remaining card of pile c; no is the pile it belongs to and target is
			// what that pile shows.
			for (k = 4; k > 0; k--) {
				if (!hourGroup[c][k].equals("")) {
					String name = hourGroup[c][k];
					one_card(name, "hour_" + c);
					int no = get_no(name);
					String target = get_card("hour_" + no);

					// Both the destination pile and the middle pile are emptied, so play ends.
					if (target.equals("xhour") && get_card("hour_13").equals("xhour")) {
						chk_finish();
						return;
					}
					// Target and the middle pile both show this card only when it is the middle
					// pile's last card and itself a 13, so play ends.
					if (k == 1 && target.equals(name))
						if (get_card("hour_13").equals(name)) {
							chk_finish();
							return;
						}
					// The middle pile's last card points to an emptied pile, so play ends.
					if (k == 1 && target.equals("xhour"))
						if (clicked.equals("hour_13")) {
							chk_finish();
							return;
						}
					// A 13, or a card whose pile is emptied, can be moved only by tapping the
					// middle pile, so that listener is enabled.
					if (no == 13 || target.equals("xhour")) {
						set_listener_onoff("hour_13", 1);
						return;
					}
					break;
				}
			}

		} else if (c == 13) {
			// reveal the top card of the middle pile, or mark it as emptied
			if (!hourGroup[13][1].equals("")) {
				for (k = 4; k > 0; k--) {
					String name = hourGroup[13][k];
					if (!name.equals("")) {
						one_card(name, "hour_13");
						break;
					}
				}

			} else {
				one_card("xhour13", "hour_13");
				hourGroup[13][1] = "";
				cardCount++;
				count.setText(cardCount + "");
			}
		}

	}

	/**
	 * Shows drawable name on the view with id hour and stores name as its tag, which get_card
	 * reads back as the pile state; if either the id or the drawable is not found, the view and
	 * its tag stay unchanged.
	 */
	@SuppressLint("NewApi")
	private void one_card(String name, String hour) {
		// show card and change it to free cell or xhour

		int resID = getResources().getIdentifier(hour, "id", getPackageName());
		if (resID == 0)
			return;
		ImageView img = (ImageView) findViewById(resID);
		if (img != null) {
			int imageID = getResources().getIdentifier("drawable/" + name, null,
					getPackageName());
			if (imageID > 0) {
				img.setImageResource(imageID);
				img.setTag(name);
				img.setVisibility(View.VISIBLE);
			}
		}
		System.out.println(name + "/" + hour + "...113333900...");
	}

	/**
	 * Deals a new game. cards holds an empty entry at index 0 and the names after it, and index k
	 * goes into pile (k-1)/4+1 at slot (k-1)%4+1, so k 50 lands in pile 13 slot 2. The top of pile
	 * 13 is then shown face up, and on the first call a saved game may replace the deal.
	 */
	public void Shuffle() {

		// Rewires every pile, undoing listeners that earlier play switched off.
		set_listener();
		saveDone = 0;
		cardCount = 0;
		smiley.setVisibility(View.INVISIBLE);
		done.setVisibility(View.INVISIBLE);
		int i = 1;
		int c = 0;
		int w = 0;
		int exists = 0;
		int hour = 0;
		temp.clear();
		cards.clear();

		for (String card : cardskind) {
			for (int k = 1; k < 14; k++)
				temp.add(card + k);
		}

		Collections.shuffle(temp);
		cards.add("");
		for (int k = 0; k < 52; k++) {
			cards.add(temp.get(k));
		}
		if (level == 1)
			arrange_cards();
		hour = 0;
		// Each pile gets its face-down image when its slot 1 is filled.
		for (int k = 1; k <= 52; k++) {
			c = k % 4;
			if (c == 1)
				hour++;
			if (c == 0)
				c = 4;
			if (c == 1) {
				one_card("hour" + hour, "hour_" + hour);
			}
			hourGroup[hour][c] = cards.get(k);
		}
		one_card("hour13", "hour_13");

		hour = 0;
		c = 0;
		w = 0;
		// Re-deals piles 1 to 12 from the same list; w is the source index and steps once more
		// past an empty entry, and as no entry from index 1 on is empty, w equals k.
		for (int k = 1; k <= 48; k++) {
			w++;
			c = k % 4;
			if (c == 1) {
				hour++;
				one_card("hour" + hour, "hour_" + hour);
			}
			if (c == 0)
				c = 4;
			if (cards.get(k).equals(""))
				w++;
			if (w < 53)
				hourGroup[hour][c] = cards.get(w);
		}
		temp.clear();

		one_card(hourGroup[13][4], "hour_13");
		// set_listener above wired the middle pile too; it takes taps only when the card is a 13.
		set_listener_onoff("hour_13", get_no(hourGroup[13][4]) == 13 ? 1 : 0);
		temp.add(hourGroup[13][4]);
		img = (ImageView) findViewById(getResources().getIdentifier("hour_13",
				"id", getPackageName()));
		heightCell = img.getHeight();
		widthCell = img.getWidth();
		count.setText(" ");
		String saved = "";
		// Restores only when preferences say a game exists and at least one stored pile shows a
		// numbered card; otherwise the fresh deal stays.
		if (firstIn == 1) {
			SharedPreferences settings = getSharedPreferences("clock",
					Context.MODE_PRIVATE);
			exists = settings.getInt("exists", 0);
			if (exists > 0) {
				level = settings.getInt("level", 1);
				if (level == 2) {
					level_but.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.level2));
					level_but.setTag("level2");
				}
				print_Toast(level);
				i = 0;
				// i becomes positive at the first pile whose saved card parses to a number, ending
				// the loop.
				for (int d = 1; d < 14; d++) {
					saved = settings.getString("hour_" + d, "");
					int no = get_no(saved);
					if (no > 0)
						i++;
					else
						i = 0;
					if (i > 0)
						break;
				}
				if (i == 0) {
					firstIn = 0;
					return;
				}
				// Saved slots overwrite the deal and each saved face goes back on its view, so the
				// tags again carry the pile state.
				for (int e = 1; e < 14; e++) {
					for (int d = 4; d > 0; d--) {
						hourGroup[e][d] = settings.getString(e + "_" + d, "");
					}
					String card = settings.getString("hour_" + e, "");
					one_card(card, "hour_" + e);
					// The middle pile takes the face-up card if it is a 13 or its own pile is cleared.
					int no = get_no(card);
					// Every pile with a numbered card sets the listener again, so the last such
					// pile decides it.
					if (no > 0)
						set_listener_onoff("hour_13", no == 13
								|| settings.getString("hour_" + no, "").equals("xhour") ? 1 : 0);
				}
				cardCount = settings.getInt("cardCount", 0);
				// The count is shown only from 2 to 50; otherwise it stays blank.
				if (cardCount > 1 && cardCount < 51)

					count.setText(cardCount + " ");

			}
			smiley.setVisibility(View.INVISIBLE);
			done.setVisibility(View.INVISIBLE);
			if (cardCount > 1 && cardCount < 51)

				count.setText(cardCount + " ");

		}
		firstIn = 0;

	}

	// save game if stop, onBackPressed, onDestroy or pause

	public void save_data() {
		// The stored preferences are emptied first through a separate editor; the changes put into
		// editor are committed only at the end, so an early return leaves nothing stored.
		SharedPreferences settings = getApplicationContext().getSharedPreferences(
				"clock", Context.MODE_PRIVATE);

		Editor editor = settings.edit();

		settings.edit().clear().commit();
		editor.putInt("exists", 1);
		editor.putInt("level", level);

		// When all 52 cards were clicked, or the game was judged, nothing more is stored after the
		// clear, so the next launch deals afresh.
		if (cardCount == 52 || saveDone == 1) {
			editor.putInt("exists", 0);
			return;
		}
		editor.putInt("cardCount", cardCount);

		String card = "";
		// Stores each pile's four slots under keys such as 5_3, then its face: a tag of one to
		// three characters is a card name like s7 and is kept, any other becomes xhour when slot 1
		// is empty, else a back such as hour5.
		for (int e = 1; e < 14; e++) {
			for (int d = 4; d > 0; d--) {
				card = hourGroup[e][d];
				editor.putString(e + "_" + d, card);
			}
			String hour = "hour_" + e;
			card = get_card(hour);
			// A pile view without a tag returns before the commit, so nothing new is stored.
			if (card == null)
				return;
			if (card.length() < 4 && card.length() > 0)
				editor.putString(hour, card);
			else {
				if (hourGroup[e][1].equals(""))
					editor.putString(hour, "xhour");
				else
					editor.putString(hour, "hour" + e);

			}
		}
		editor.commit();
		editor.apply();

	}

	/**
	 * Judges by counting piles showing xhour: 13 is a full win, 11 or 12 a win that reports the
	 * count when under 51 cards were clicked, fewer shows the count and the done button. Clearing
	 * preferences and setting saveDone keeps later saves empty, so the next launch deals afresh.
	 */
	public Boolean chk_finish() {
		int visible_no = 0;
		for (int i = 1; i < 14; i++) {
			String card = get_card("hour_" + i);
			if (card.equals("xhour"))
				visible_no++;
		}
		if (visible_no == 13) {
			count.setText("Congratulation you WON");
			smiley.setVisibility(View.VISIBLE);
		} else if (visible_no > 10) {
			if (cardCount < 51) {
				count.setText("Congratulation you WON\nYou clicked "
						+ cardCount + " cards");
			} else {
				count.setText("Congratulation you WON");
			}
			smiley.setVisibility(View.VISIBLE);
		} else {
			count.setText("You clicked " + cardCount + " cards");
			done.setVisibility(View.VISIBLE);
		}
		SharedPreferences settings = getApplicationContext().getSharedPreferences(
				"clock", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		settings.edit().clear().commit();
		editor.putInt("exists", 0);
		saveDone = 1;
		return true;
	}

	/**
	 * Builds the level 1 deck: the 48 cards valued 1 to 12 fill indices 1 to 48, then four random
	 * indices among 1, 5, ..., 45, slot 1 of piles 1 to 12, pass their cards to new entries 49 to
	 * 52 and take the 13s. If 17 is drawn first, cards[17] moves to 49 and pile 5 gets s13, while
	 * 49 to 52 form pile 13.
	 */
	public void arrange_cards() {
		cards.clear();
		temp.clear();
		for (String card : cardskind) {
			for (int k = 1; k < 13; k++)
				temp.add(card + k);
		}

		Collections.shuffle(temp);
		cards.add("");
		for (int k = 1; k < 49; k++) {
			cards.add(temp.get(k - 1));
		}
		temp.clear();
		for (int k = 0; k < 12; k++)
			temp.add((k * 4 + 1) + "");

		Collections.shuffle(temp);
		cards.add(cards.get(Integer.parseInt(temp.get(0))));
		cards.add(cards.get(Integer.parseInt(temp.get(1))));
		cards.add(cards.get(Integer.parseInt(temp.get(2))));
		cards.add(cards.get(Integer.parseInt(temp.get(3))));
		cards.set(Integer.parseInt(temp.get(0)), "s13");
		cards.set(Integer.parseInt(temp.get(1)), "h13");
		cards.set(Integer.parseInt(temp.get(2)), "d13");
		cards.set(Integer.parseInt(temp.get(3)), "c13");
	}

	/**
	 * on 1 makes this activity the named view's click handler; any other value removes it.
	 */
	private void set_listener_onoff(String cur_hour, int on) {
		int resID = getResources().getIdentifier(cur_hour, "id",
				getPackageName());
		img = (ImageView) findViewById(resID);
		if (on == 1) {
			img.setOnClickListener(this);
		} else {
			img.setOnClickListener(null);

		}
	}

	/**
	 * Each button found gets this activity as listener with its click sound off; done and smiley
	 * start hidden, count gets no listener, and all thirteen piles become tappable.
	 */
	private void set_listener() {
		Shuffle = (Button) findViewById(R.id.shuffle);
		if (Shuffle != null) {
			Shuffle.setOnClickListener(this);
			Shuffle.setSoundEffectsEnabled(false);

		}

		done = (Button) findViewById(R.id.done);
		if (done != null) {
			done.setOnClickListener(this);
			done.setSoundEffectsEnabled(false);
			done.setVisibility(View.INVISIBLE);

		}
		smiley = (Button) findViewById(R.id.smiley);
		if (smiley != null) {
			smiley.setOnClickListener(this);
			smiley.setSoundEffectsEnabled(false);
			smiley.setVisibility(View.INVISIBLE);

		}
		level_but = (Button) findViewById(R.id.level);
		if (level_but != null) {
			level_but.setOnClickListener(this);
			level_but.setSoundEffectsEnabled(false);

		}
		help = (Button) findViewById(R.id.help);
		if (help != null) {
			help.setOnClickListener(this);
			help.setSoundEffectsEnabled(false);

		}
		question = (Button) findViewById(R.id.question);
		if (question != null) {
			question.setOnClickListener(this);
			question.setSoundEffectsEnabled(false);

		}

		count = (Button) findViewById(R.id.count);

		for (int d = 1; d <= 13; d++) {
			int resID = getResources().getIdentifier("hour_" + d, "id",
					getPackageName());
			img = (ImageView) findViewById(resID);
			if (img != null) {
				img.setOnClickListener(this);
				img.setSoundEffectsEnabled(false);
			}
		}
	}

	/**
	 * Returns the pile view's tag, the state one_card stored, or an empty string when no such view
	 * is found.
	 */
	private String get_card(String cardPile) {
		int resID = getResources().getIdentifier(cardPile, "id",
				getPackageName());
		ImageView img = (ImageView) findViewById(resID);
		if (img != null) {
			return (String) img.getTag();
		}
		return "";
	}

	/**
	 * Parses the value after the suit letter: 2- and 3-character names with digits after the first
	 * character give that number, so c12 gives 12 and s7 gives 7, while hour5, xhour or an empty
	 * string give -1.
	 */
	private int get_no(String card) { // the number of the card
		int no = 0;
		int len = card.length();
		if (len > 1)
			if (!TextUtils.isDigitsOnly(card.substring(1, 2)))
				return -1;
		if (len == 3)
			if (!TextUtils.isDigitsOnly(card.substring(2, 3)))
				return -1;

		if (card.length() == 2 || card.length() == 3) {
			card = card.substring(1, card.length());
			no = Integer.parseInt(card);
			return no;
		}
		return -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each of these lifecycle callbacks saves; after chk_finish or with all 52 cards taken the
		// save stores nothing.
		save_data();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		save_data();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		save_data();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStop() {
		super.onStop();
		save_data();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Any level other than 2 is announced as level 1.
	 */
	public void print_Toast(int level) {

		if (level == 2) {
			Toast.makeText(getApplicationContext(),
					"Level 2 - cards value 13 are everywhere",
					Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(getApplicationContext(),
					"Level 1 - No cards value 13 in middle pack",
					Toast.LENGTH_SHORT).show();

	}
}
