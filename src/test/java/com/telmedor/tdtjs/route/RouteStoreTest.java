/*
 * Checks, under Robolectric, the SqlDBMgr store along two paths. Routes it saves must show on the
 * saved-routes screen in the right order and with the right icon. Its place list, home/company
 * slots and version numbers must read back as written. Each test builds its own SqlDBMgr on the
 * test application and works only through its public calls and the screen's views.
 */
package com.telmedor.tdtjs.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.menu.RouteSaveActivity;
import com.telmedor.tdtjs.entities.RouteSave;
import com.telmedor.tdtjs.utils.SqlDBMgr;
import com.telmedor.tdtjs.utils.SqlDBMgr.DATA_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved routes screen (written by the route screen) and the local store behind it. */
@RunWith(RobolectricTestRunner.class)
public class RouteStoreTest {

	@Test
	public void savedRoutesScreenListsNewestFirstWithModeIcon() {
		SqlDBMgr db = new SqlDBMgr(RuntimeEnvironment.getApplication());
		// Saves three routes with types 0, 1 and 2 in that order, so the type 2 route is saved
		// last.
		for (int type = 0; type < 3; type++) {
			RouteSave r = new RouteSave();
			r.start = "起" + type;
			r.end = "终" + type;
			r.type = type;
			db.saveRoute(r);
		}
		ListView list = Robolectric.buildActivity(RouteSaveActivity.class).setup().get().findViewById(R.id.listViewRouteSave);
		// Expected icon by row position. Row i holds the route of type 2 - i, so type 2 takes the
		// first drawable and type 0 the last.
		int[] icons = { R.drawable.u1114, R.drawable.u1101, R.drawable.u1088 };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			String texts = ((TextView) row.findViewById(R.id.textViewStart)).getText() + ">" + ((TextView) row.findViewById(R.id.textViewEnd)).getText();
			// For i = 0 the row must read 起2>终2, the route saved last. Start and end are joined
			// with > so that one assertion checks both.
			assertEquals("起" + (2 - i) + ">终" + (2 - i), texts);
			// Compares the resource id the drawable was created from, as recorded by Robolectric's
			// shadow, not the image itself.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imageViewType)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void storeKeepsValuesVerbatimAndDeletesByListPosition() {
		SqlDBMgr db = new SqlDBMgr(RuntimeEnvironment.getApplication());
		// The apostrophe checks that a value holding an SQL quote character comes back unchanged.
		db.savePlace("O'Hare");
		db.savePlace("b");
		db.savePlace("c");
		// Position 0 is the newest place, c. After the delete the list is b then O'Hare, newest
		// first.
		db.deletePlaceByCount(0);
		assertEquals(List.of("b", "O'Hare"), db.getPlaceList());
		// A slot that was never written reads back as an empty string, not null.
		assertEquals("", db.getHomeOrCom(1));
		db.setHomeOrCom("x", 1);
		// The later write to slot 1 is the one read back, and slot 2 stays empty.
		db.setHomeOrCom("y'", 1);
		assertEquals("y'", db.getHomeOrCom(1));
		assertEquals("", db.getHomeOrCom(2));
		db.setVersion(DATA_TYPE.URL_NAV_JIANGSU_VERSION, 7);
		assertEquals(7, db.getVersion(DATA_TYPE.URL_NAV_JIANGSU_VERSION));
		// A version that was never set reads 0.
		assertEquals(0, db.getVersion(DATA_TYPE.URL_NAV_BASE_VERSION));
	}
}
