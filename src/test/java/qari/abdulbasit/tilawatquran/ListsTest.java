/*
 * Runs each of the three list screens as the launcher would and checks every row against the
 * expected player screens. For each row, checkList checks its text against the matching string
 * resource, checks that backgrounds alternate, and checks that a tap starts the expected player
 * class. One test per list feeds checkList the row prefix and the player classes in row order.
 */
package qari.abdulbasit.tilawatquran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/** Shows the rows from string_<prefix>N on alternating backgrounds; row N opens players[N]. */
	private static void checkList(Class<? extends ListActivity> type, String prefix,
			Class<?>... players) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ListActivity list = Robolectric.buildActivity(type, launcher).setup().get();
		ListView listView = list.getListView();
		ListAdapter adapter = listView.getAdapter();
		// A list with an extra or a missing row fails here, before any row is checked.
		assertEquals(players.length, adapter.getCount());
		for (int position = 0; position < players.length; position++) {
			TextView row = (TextView) adapter.getView(position, null, listView);
			// Positions count from zero and titles from one, so row 0 of "ra" must read
			// string_ra1.
			int title = list.getResources().getIdentifier("string_" + prefix + (position + 1),
					"string", list.getPackageName());
			assertEquals(list.getString(title), row.getText().toString());
			// Even positions use lst1 and odd ones lst2, so row 0 gets lst1 and row 1 gets lst2.
			assertEquals(position % 2 == 0 ? R.drawable.lst1 : R.drawable.lst2,
					shadowOf(row.getBackground()).getCreatedFromResId());

			listView.performItemClick(row, position, position);
			// Robolectric removes the intent it returns, so each pass sees only the activity its
			// own tap started.
			Intent started = shadowOf(list).getNextStartedActivity();
			assertEquals(players[position].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void recitationListOpensEachPlayer() {
		// The 29 rows are in order, and rows 1, 18 and 19 open classes not named o1, o18 and o19.
		checkList(SurahListActivity.class, "o", SurahPlayerPage1.class, o2.class, o3.class,
				o4.class, o5.class, o6.class, o7.class, o8.class, o9.class, o10.class, o11.class,
				o12.class, o13.class, o14.class, o15.class, o16.class, o17.class,
				RecitationTrack18Activity.class, RecitationTrack19Activity.class, o20.class,
				o21.class, o22.class, o23.class, o24.class, o25.class, o26.class, o27.class,
				o28.class, o29.class);
	}

	@Test
	public void rastListOpensEachPlayer() {
		checkList(Rast.class, "ra", ra1.class, ra2.class, ra3.class, ra4.class, ra5.class,
				ra6.class, ra7.class, ra8.class, ra9.class);
	}

	@Test
	public void sabaListOpensEachPlayer() {
		checkList(Saba.class, "sa", sa1.class, sa2.class, sa3.class, sa4.class, sa5.class,
				sa6.class, sa7.class, sa8.class, sa9.class);
	}
}
