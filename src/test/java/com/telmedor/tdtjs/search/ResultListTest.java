/*
 * Follows the search helpers of KeywordSearchTest into SearchListActivity. It covers paging by
 * drag, what a tap does for each search type set on the application, and the history and
 * home/company entries a tap writes. It also covers web suggestions fetched from /mapserver,
 * returning from the map, and picking route or place points through SearchActivity. State is
 * shared through the application object g, whose search type and mapBarWebRoot steer the screens,
 * through the SqlDBMgr store, and through ws, whose received requests the tests inspect. Each step
 * finds the next screen with next(), so the order in which screens start matters.
 */
package com.telmedor.tdtjs.search;

import static com.telmedor.tdtjs.search.KeywordSearchTest.enter;
import static com.telmedor.tdtjs.search.KeywordSearchTest.idle;
import static com.telmedor.tdtjs.search.KeywordSearchTest.list;
import static com.telmedor.tdtjs.search.KeywordSearchTest.main;
import static com.telmedor.tdtjs.search.KeywordSearchTest.next;
import static com.telmedor.tdtjs.search.KeywordSearchTest.thematic;
import static com.telmedor.tdtjs.search.KeywordSearchTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.RouteActivity;
import com.telmedor.tdtjs.activities.child.SearchActivity;
import com.telmedor.tdtjs.activities.child.SearchListActivity;
import com.telmedor.tdtjs.activities.menu.PlaceActivity;
import com.telmedor.tdtjs.entities.CurrentDistrict;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.function.Consumer;

/** The results list: paging, a tap per type, history and reports, web suggestions, back; point picking through it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultListTest extends AppTestSupport {

	static ListView rows(SearchListActivity l) {
		// The 100 ms idle lets the rows be laid out before callers use getChildAt.
		idle(100);
		return l.findViewById(R.id.listViewSearchList);
	}

	static String title(SearchListActivity l) {
		return ((TextView) l.findViewById(R.id.textView2)).getText().toString();
	}

	@Test
	public void scrollToEndLoadsNextPage() {
		thematic("邮政银行网点");
		// Starts with 11 rows: ten from the engine plus the thematic point added above.
		ListView lv = rows(list(enter(main(), "银行")));
		assertEquals(11, lv.getCount());
		// 慢慢上拉到底再松手
		long t = SystemClock.uptimeMillis(), d = t;
		// The drag goes down at y 800, then moves seven times from 700 to 100, each 500 ms after
		// the last, then lifts 500 ms later. This makes it a slow drag, not a fling.
		lv.dispatchTouchEvent(MotionEvent.obtain(d, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
		for (int y = 700; y >= 100; y -= 100)
			lv.dispatchTouchEvent(MotionEvent.obtain(d, t += 500, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(d, t + 500, MotionEvent.ACTION_UP, 100, 100, 0));
		// One more row arrives, making the 12 that the title reported.
		waitFor(() -> lv.getCount() == 12);
		assertEquals("中国农业银行(湖南路支行)", ((TdtPoiInfo) lv.getItemAtPosition(11)).name);
	}

	@Test
	public void tapActsPerTypeSavesHistoryAndReports() {
		g.setTdtSrchType(5);// 选点界面留下的类型：主界面的搜索按类型0
		Intent found = enter(main(), "银行");
		// Expected screen for search types 0 to 6. Type 0 goes back to the map, types 1, 2, 5 and
		// 6 go to the route screen, and types 3 and 4 go to the place screen.
		Class<?>[] to = { MainActivity.class, RouteActivity.class, RouteActivity.class, PlaceActivity.class,
				PlaceActivity.class, RouteActivity.class, RouteActivity.class };
		SqlDBMgr db = new SqlDBMgr(g);
		for (int type = 0; type < to.length; type++) {
			// For type 0 the stored type stays 5, yet the first tap must still act as type 0,
			// because the list came from the main screen's search.
			if (type > 0)
				g.setTdtSrchType(type);
			// Builds a fresh list screen for each type from the same result intent. The row tapped
			// is the one at index type, so each pass uses a different result.
			ListView lv = rows(list(found));
			TdtPoiInfo row = (TdtPoiInfo) lv.getItemAtPosition(type);
			lv.getChildAt(type).performClick();
			Intent o = next((SearchListActivity) lv.getContext());
			assertEquals(to[type].getName(), o.getComponent().getClassName());
			assertEquals(type, o.getIntExtra("type", 0));
			// Types 3 and 4 also store the place in a slot: 3 is odd and fills slot 1, 4 is even
			// and fills slot 2.
			if (type >= 3)
				assertEquals(row.name, db.getHomeOrCom(type % 2 == 1 ? 1 : 2));
			// Every tap, whatever its type, puts the tapped place at the head of the history.
			assertEquals(row.name, db.getPlaceList().get(0));
			// Each tap must report info_type 1 together with the tapped name.
			waitFor(() -> ws.received("/s/l/i_set").stream().anyMatch(r -> r.contains(row.name) && r.contains("\"info_type\":1")));
		}
	}

	static Button shown(SearchListActivity l, int id) {
		Button b = l.findViewById(id);
		// The buttons become visible only some time after the screen starts, so this waits for
		// that.
		waitFor(() -> b.getVisibility() == View.VISIBLE);
		return b;
	}

	SearchListActivity open(String keyword) {
		// Opens the list with a keyword and an empty result list. The suggestion buttons checked
		// below show on such a screen.
		return list(new Intent(g, SearchListActivity.class).putExtra("search", keyword).putExtra("list", new ArrayList<>()));
	}

	@Test
	public void webSuggestionsSwitchDistrictListCitiesAndJump() {
		Location fix = new Location("gps");
		fix.setLatitude(32.04);
		fix.setLongitude(118.78);
		// Feeds a GPS fix to the map screen, and idle(0) runs the tasks that were posted for it.
		main().onLocationChanged(fix);
		idle(0);
		// With an empty keyword, or with no keyword extra at all, the title is the generic one.
		assertEquals("查询返回结果如下：", title(open("")));
		assertEquals("查询返回结果如下：", title(list(new Intent(g, SearchListActivity.class).putExtra("list", new ArrayList<>()))));

		SearchListActivity l = open("玄武");
		// For a district keyword, button 1 jumps to the map with that district as zoomCity, after
		// exactly one mapserver request.
		shown(l, R.id.mapbarSrchButton1).performClick();
		assertEquals("玄武区", ((CurrentDistrict) next(l).getSerializableExtra("zoomCity")).name);
		assertEquals(1, ws.received("/mapserver").size());

		SearchListActivity c = open("博物");
		// For a keyword found in several cities, button 1 shows the first city with its count, and
		// button 4 opens the full city list.
		Button more = shown(c, R.id.mapbarSrchButton4);
		assertEquals("南京市(1)", ((Button) c.findViewById(R.id.mapbarSrchButton1)).getText().toString());
		assertEquals("更多>>", more.getText().toString());
		more.performClick();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		// Six cities are offered. Choosing the last reruns the search in that city with
		// search_type=from_distribution.
		assertEquals(6, cities.getListView().getCount());
		shadowOf(cities).clickOnItem(5);
		waitFor(() -> title(c).equals("关于'徐州市','博物'的结果"));
		assertTrue(received("/mapserver").contains("search_type=from_distribution"));
		assertEquals("徐州博物馆", ((TdtPoiInfo) rows(c).getItemAtPosition(0)).name);
		g.mapBarWebRoot = ws.root() + "/s/msg/get";// 答复的不是检索结果
		// When the reply cannot be parsed, the JsonSyntaxException is logged under poiSearch and
		// the title from the earlier choice stays.
		more.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> ShadowLog.getLogsForTag("poiSearch").stream().anyMatch(e -> e.msg.contains("JsonSyntaxException")));
		assertEquals("关于'徐州市','博物'的结果", title(c));
		// Restores the suggestion root for the last case below.
		g.mapBarWebRoot = ws.mapBarRoot();

		SearchListActivity j = open("瘦西湖");
		Button j1 = shown(j, R.id.mapbarSrchButton1);
		// For a keyword known in another city, button 1 asks whether that city was meant. Tapping
		// it reruns the search there and leaves one row.
		assertEquals("本地没有正确结果？是不是'扬州市'的 '瘦西湖'", j1.getText().toString());
		j1.performClick();
		assertEquals("关于'扬州市','瘦西湖'的结果", title(j));
		assertEquals(1, rows(j).getCount());
	}

	@Test
	public void backFromMapReusesStoredListAndTitle() {
		MainActivity act = main();
		SearchListActivity l = list(enter(act, "银行"));
		String before = title(l);
		l.findViewById(R.id.imageViewMapView).performClick();
		// The intent the map icon started is handed to the running map screen through onNewIntent.
		act.onNewIntent(next(l));
		// The message bar on the map screen goes back to the list with isBack set.
		act.findViewById(R.id.relativeLayoutSearchListMsg).performClick();
		Intent back = next(act);
		assertTrue(back.getBooleanExtra("isBack", false));
		SearchListActivity again = list(back);
		assertEquals(before, title(again));
		// The rebuilt list has 10 rows, not the 11 of KeywordSearchTest's first test, because no
		// thematic point was added here.
		assertEquals(10, rows(again).getCount());
		again.findViewById(R.id.imageButtonGoBack).performClick();
		// The back button finishes the list screen.
		assertTrue(again.isFinishing());
	}

	/** Opens the picker the screen started, picks there, taps the first row of the list the map screen opens. */
	static Intent pick(MainActivity main, Activity from, Consumer<SearchActivity> act) {
		// Builds SearchActivity from the intent the calling screen started and runs the given
		// action there. The map screen then starts the result list.
		act.accept(Robolectric.buildActivity(SearchActivity.class, next(from)).setup().get());
		ListView lv = rows(list(next(main)));
		lv.getChildAt(0).performClick();
		// The tap on the first row leads back to the screen that asked for the point, found
		// through the list's context.
		return next((Activity) lv.getContext());
	}

	@Test
	public void picksRouteStartByKeywordHomeByCategoryCompanyByHistory() {
		MainActivity main = main();
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
		// Focusing the first field opens the picker for the route start.
		route.findViewById(R.id.editTextSearch1).requestFocus();
		Intent o = pick(main, route, s -> type(s.findViewById(R.id.editTextSearch), "中山陵"));
		assertEquals("中山陵", g.srchTxt);
		assertEquals(RouteActivity.class.getName(), o.getComponent().getClassName());
		assertEquals("中山陵", o.getStringExtra("name"));
		// Type 1 marks the pick as the route start, and poiX carries the picked point's x
		// coordinate.
		assertEquals(1, o.getIntExtra("type", 0));
		assertEquals(11884840, o.getIntExtra("poiX", 0));

		PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class).setup().get();
		idle(100);
		((ListView) place.findViewById(R.id.listViewMyRoute)).getChildAt(1).performClick();
		o = pick(main, place, s -> s.findViewById(R.id.imageButtonPoiType2).performClick());
		assertEquals(PlaceActivity.class.getName(), o.getComponent().getClassName());
		SqlDBMgr db = new SqlDBMgr(g);
		assertEquals("总统府", db.getHomeOrCom(1));

		// Saved now so that it heads the history the picker shows.
		db.savePlace("夫子庙");
		((ListView) route.findViewById(R.id.listViewMyRoute)).getChildAt(0).performClick();
		o = pick(main, route, s -> ((ListView) s.findViewById(R.id.listViewHistory)).getChildAt(0).performClick());
		// Row 0 of the route screen leads to type 6, and the picked place fills slot 2.
		assertEquals(6, o.getIntExtra("type", 0));
		assertEquals("夫子庙", db.getHomeOrCom(2));
	}
}
