/*
 * Opens the main screen's menu and follows its buttons into the screens they start: log-in, the
 * eight entries, places, bookmarks, messages, problem reports, settings and about. openMenu()
 * builds the main screen and waits for the menu's views, and start() turns an activity's next
 * started intent into a built activity of the expected class; other tests reuse both. open()
 * chains them and keeps the main screen in main, because the search in placeRowPicksAndShowsHome
 * makes the main screen start the results list.
 */
package com.telmedor.tdtjs.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.*;
import com.telmedor.tdtjs.activities.menu.*;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The menu of the main screen, and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {
	/**
	 * Set by open() and null until a test calls it.
	 */
	private MainActivity main;

	/** The main screen with its menu opened by the menu button. */
	static ActivityController<MainActivity> openMenu() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.imageButtonMenu).performClick();
		waitFor(() -> c.get().findViewById(R.id.imageButtonUser) != null);
		return c;
	}

	/** Builds the activity that from started, which must be cls. */
	static <T extends Activity> T start(Activity from, Class<T> cls) {
		// Consumes the next started intent. When nothing was started it throws a
		// NullPointerException instead of failing an assertion.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private <T extends Activity> T open(int button, Class<T> cls) {
		main = openMenu().get();
		// Waits until getmRenderer is set, so the map exists before the menu button is clicked.
		waitFor(() -> g.getmRenderer() != null);
		main.findViewById(button).performClick();
		return start(main, cls);
	}

	private static View row(Activity a, int list, int pos) {
		ListView l = a.findViewById(list);
		// Idles the main looper first so queued work such as list layout runs; otherwise
		// getChildAt can still return null.
		shadowOf(Looper.getMainLooper()).idle();
		return l.getChildAt(pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensItsScreensAndSlidesAway() {
		MainActivity act = openMenu().get();
		act.findViewById(R.id.imageButtonUser).performClick();
		start(act, LoginActivity.class);
		int[] ids = { R.id.imageButtonMenu1, R.id.imageButtonMenu2, R.id.imageButtonMenu3, R.id.imageButtonMenu4,
				R.id.imageButtonMenu5, R.id.imageButtonMenu6, R.id.imageButtonMenu7, R.id.imageButtonMenu8 };
		Class<?>[] screens = { LocalDataActivity.class, PlaceActivity.class, BookmarkActivity.class,
				RouteSaveActivity.class, MessageActivity.class, ProblemActivity.class, SettingActivity.class,
				AboutActivity.class };
		for (int i = 0; i < ids.length; i++) {
			// Each entry must start the screen at the same index of screens, and each check
			// consumes that intent.
			act.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
		// Closing leaves the menu's views in place at first and removes them only after two
		// seconds of looper time.
		act.findViewById(R.id.imageButtonCloseMenu).performClick();
		assertNotNull(act.findViewById(R.id.imageButtonUser));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(act.findViewById(R.id.imageButtonUser));
	}

	@Test
	public void placeRowPicksAndShowsHome() {
		PlaceActivity place = open(R.id.imageButtonMenu2, PlaceActivity.class);
		// Row 0 starts a screen with type 4 and row 1 a search with type 3. Searching there makes
		// the main screen start the results list, and picking its first row reopens places with
		// the name in row 1 while row 0 stays empty.
		row(place, R.id.listViewMyRoute, 0).performClick();
		assertEquals(4, shadowOf(place).getNextStartedActivity().getIntExtra("type", 0));
		row(place, R.id.listViewMyRoute, 1).performClick();
		SearchActivity search = start(place, SearchActivity.class);
		assertEquals(3, search.getIntent().getIntExtra("type", 0));
		EditText box = search.findViewById(R.id.editTextSearch);
		box.setText("中山陵");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		SearchListActivity list = start(main, SearchListActivity.class);
		row(list, R.id.listViewSearchList, 0).performClick();
		PlaceActivity shown = start(list, PlaceActivity.class);
		assertEquals("中山陵", text(row(shown, R.id.listViewMyRoute, 1), R.id.textViewSetting));
		assertEquals("", text(row(shown, R.id.listViewMyRoute, 0), R.id.textViewSetting));
	}

	@Test
	public void bookmarksListAndDeleteRow() {
		SqlDBMgr db = new SqlDBMgr(g);
		db.savePlace("中山陵");
		db.savePlace("夫子庙");
		// 夫子庙 was saved second but is listed first. Its close icon deletes it from both the
		// database and the list.
		BookmarkActivity a = open(R.id.imageButtonMenu3, BookmarkActivity.class);
		assertEquals("夫子庙", text(row(a, R.id.listViewHistory, 0), R.id.textViewHistory));
		row(a, R.id.listViewHistory, 0).findViewById(R.id.imageViewClose).performClick();
		assertEquals(Arrays.asList("中山陵"), db.getPlaceList());
		assertEquals("中山陵", text(row(a, R.id.listViewHistory, 0), R.id.textViewHistory));
	}

	@Test
	public void messagesListTheServiceMessages() {
		MessageActivity a = open(R.id.imageButtonMenu5, MessageActivity.class);
		ListView l = a.findViewById(R.id.listViewMessage);
		// The adapter appears only once the messages arrive, so the count of three is checked
		// after it is set.
		waitFor(() -> l.getAdapter() != null);
		assertEquals(3, l.getAdapter().getCount());
		View r = row(a, R.id.listViewMessage, 0);
		assertEquals("2024-05-06 离线数据更新 江苏离线地图数据包已更新", text(r, R.id.textViewDate) + " "
				+ text(r, R.id.textViewTitle) + " " + text(r, R.id.textViewMessage));
	}

	@Test
	public void problemNeeds15CharsThenIsSentAndCleared() {
		g.USERID = "7";
		ProblemActivity a = open(R.id.imageButtonMenu6, ProblemActivity.class);
		EditText t = a.findViewById(R.id.editTextProblem);
		// This text has 14 characters and is refused. Adding 。 makes 15, and it is then sent with
		// user id 7 and the box empties.
		t.setText("地图上的路名不对，请改正一下");
		a.findViewById(R.id.buttonComplete).performClick();
		assertEquals("内容需超过15个字符", ShadowToast.getTextOfLatestToast());
		t.setText("地图上的路名不对，请改正一下。");
		a.findViewById(R.id.buttonComplete).performClick();
		assertTrue(received("/s/problem/set").contains("\"user_id\":\"7\""));
		waitFor(() -> t.getText().length() == 0);
		assertEquals("反馈问题已提交，谢谢您提出的宝贵意见", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsSwitchesStartFromAndWritePreferences() {
		// Light map is switched off first, so the switches start with voice on and light off. One
		// click each turns voice off, light on and the not-only-Wi-Fi download preference off.
		g.setLightMainMap(false);
		SettingActivity a = open(R.id.imageButtonMenu7, SettingActivity.class);
		CompoundButton light = a.findViewById(R.id.SwitchButtonLight);
		assertTrue(((CompoundButton) a.findViewById(R.id.SwitchButtonVideo)).isChecked() && !light.isChecked());
		for (int id : new int[] { R.id.SwitchButtonVideo, R.id.SwitchButtonLight, R.id.SwitchButtonDownload })
			a.findViewById(id).performClick();
		assertFalse(g.isOpenNaviVoice());
		assertTrue(g.isLightMainMap());
		assertFalse(g.isNotOnlyWifiDownload());
	}

	@Test
	public void aboutFirstRowShowsVersion() {
		AboutActivity a = open(R.id.imageButtonMenu8, AboutActivity.class);
		assertEquals(2, ((ListView) a.findViewById(R.id.listViewAbout)).getCount());
		// The reset makes sure a leftover toast is not counted against row 1; only row 0 shows the
		// version.
		ShadowToast.reset();
		row(a, R.id.listViewAbout, 1).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		row(a, R.id.listViewAbout, 0).performClick();
		assertEquals("当前版本为v1.0", ShadowToast.getTextOfLatestToast());
	}
}
