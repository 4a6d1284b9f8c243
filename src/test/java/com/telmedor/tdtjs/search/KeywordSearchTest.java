/*
 * Drives keyword search on MainActivity under Robolectric at a fixed 360x640 dp screen. A search
 * can come from typing and pressing Enter, from a category or history row in the search panel, or
 * from words confirmed in the speech dialog. Each of these must start a screen carrying the
 * search. Results travel in a serializable "list" extra of TdtPoiInfo rows, and the assertions
 * read that list, the list screen's title and the request the test server receives at /s/l/i_set.
 * The static helpers main, idle, next, type, enter, list and thematic are shared with
 * ResultListTest.
 */
package com.telmedor.tdtjs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.polymerization.controller.model.PoiInfo;
import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.SearchListActivity;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.fragments.SearchFragment;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Keyword search from the box and the search panel (categories, history); voice search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeywordSearchTest extends AppTestSupport {

	/**
	 * Builds and resumes MainActivity, then waits until the application reports a renderer. Tests
	 * such as searchKeepsToTheCityAtTheMapCentre use act.mRenderer right after this returns.
	 */
	static MainActivity main() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((GlobalVar) RuntimeEnvironment.getApplication()).getmRenderer() != null);
		return act;
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due in that time;
		// idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next screen the activity starts. */
	static Intent next(Activity act) {
		// peekNextStartedActivity leaves the intent queued, so waiting does not consume it.
		// getNextStartedActivity then removes it, so a second call returns the screen started
		// after this one.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	static void type(EditText box, String words) {
		box.setText(words);
		// Only the ACTION_DOWN of Enter is sent, so the box must start the search on the key-down
		// alone.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Taps the search box (the panel opens), types the words, presses Enter. */
	static Intent enter(MainActivity act, String words) {
		// Focusing the box opens the search panel. The 100 ms idle lets the panel open before the
		// words are typed.
		act.findViewById(R.id.editTextSearch).requestFocus();
		idle(100);
		type(act.findViewById(R.id.editTextSearch), words);
		return next(act);
	}

	static SearchListActivity list(Intent i) {
		return Robolectric.buildActivity(SearchListActivity.class, i).setup().get();
	}

	/** A thematic point in the point clusters' table. */
	static void thematic(String name) {
		PoiInfo p = new PoiInfo();
		p.setName(name);
		p.save();
	}

	static List<?> found(Intent i) {
		// Results travel as a serializable extra named list, and callers cast its items to
		// TdtPoiInfo.
		return (List<?>) i.getSerializableExtra("list");
	}

	@Test
	public void enterOpensListWithEngineResultsAndThematicMatches() {
		// Added before the activity starts so that this search can match it.
		thematic("邮政银行网点");
		Intent i = enter(main(), "银行");
		// The list has 11 rows with the thematic match last, at index 10, so the ten rows before
		// it come from the engine.
		assertEquals(11, found(i).size());
		assertEquals("邮政银行网点", ((TdtPoiInfo) found(i).get(10)).name);
		SearchListActivity l = list(i);
		// The title reports 12 results while 11 were passed. ResultListTest's scroll test then
		// loads the 12th as a next page.
		assertEquals("关于'银行'的搜索结果共12条", ((TextView) l.findViewById(R.id.textView2)).getText().toString());
		String report = received("/s/l/i_set");
		// A keyword search reports info_type 0 together with the keyword. Tapping a result reports
		// info_type 1 instead, as ResultListTest checks.
		assertTrue(report, report.contains("\"info_type\":0") && report.contains("银行"));
	}

	@Test
	public void searchKeepsToTheCityAtTheMapCentre() {
		MainActivity act = main();
		// Moves the map centre and sets zoom 7 before searching; the first result must then be the
		// 中山陵 entry.
		act.mRenderer.setWorldCenter(new Point(11878000, 3204000));
		act.mRenderer.setZoomLevel(7);
		assertEquals("中山陵", ((TdtPoiInfo) found(enter(act, "中山陵")).get(0)).name);
	}

	@Test
	public void searchPanelOpensOnFocusAndRunsCategoryAndHistory() {
		// Saved before the activity starts, so it is the first history row, which is tapped at the
		// end of the test.
		new SqlDBMgr(g).savePlace("中山陵");
		MainActivity act = main();
		View box = act.findViewById(R.id.editTextSearch), menu = act.findViewById(R.id.imageButtonMenu);
		box.requestFocus();
		idle(100);
		assertTrue(act.getVisOfFrag(new SearchFragment()));
		// The menu button hides the panel. The 1000 ms idle lets the hide finish, after which the
		// button's tag must read menu.
		menu.performClick();
		idle(1000);
		assertFalse(act.getVisOfFrag(new SearchFragment()));
		assertEquals("menu", menu.getTag());

		box.requestFocus();
		idle(100);
		// Category button 8 starts a search whose intent carries the text 探索周边 and three results.
		act.findViewById(R.id.imageButtonPoiType8).performClick();
		Intent i = next(act);
		assertEquals("探索周边", i.getStringExtra("search"));
		assertEquals(3, found(i).size());
		// Lets the panel close after the category search before the box is focused again.
		idle(1000);

		box.requestFocus();
		idle(100);
		((ListView) act.findViewById(R.id.listViewHistory)).getChildAt(0).performClick();
		assertEquals("中山陵", ((TdtPoiInfo) found(next(act)).get(0)).name);
	}

	@Test
	public void micTurnsWordsIntoKeywordSearch() {
		MainActivity act = main();
		act.findViewById(R.id.imageButtonMic).performClick();
		// In the speech dialog stub, the content is a vertical layout: child 0 is the text box and
		// child 1 the confirm button.
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup speech = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) speech.getChildAt(0)).setText("中山,陵。");
		speech.getChildAt(1).performClick();
		assertEquals("中山陵", next(act).getStringExtra("search"));
		// The stub dismisses the dialog before it calls the listener, so the dialog is already
		// closed here.
		assertFalse(d.isShowing());
	}
}
