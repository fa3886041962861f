/*
 * Checks the home screen under Robolectric: the toolbar actions, labels, buttons and the three-row
 * activity list with its dividers, the toast each tap shows, and bottom-bar navigation to the
 * other tabs. Each test gets a freshly created and resumed activity from start, and the controller
 * is kept so a test can pause and resume it.
 */
package com.talnonix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private ActivityController<Screen_lumen_homeActivity> controller;
	private Screen_lumen_homeActivity home;

	@Before
	public void start() {
		// setup() drives the activity through create, start and resume, so the views and listeners
		// exist before any test runs.
		controller = Robolectric.buildActivity(Screen_lumen_homeActivity.class).setup();
		home = controller.get();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private BottomNavigationView nav() {
		return home.findViewById(R.id.bottom_nav);
	}

	@Test
	public void launchShowsToolbarLabelsButtonsListAndHomeTab() {
		MaterialToolbar toolbar = home.findViewById(R.id.talnonix_toolbar);
		assertEquals("Notifications", toolbar.getMenu().findItem(R.id.appbar_lumen_home_1).getTitle().toString());
		assertEquals("Profile", toolbar.getMenu().findItem(R.id.appbar_lumen_home_2).getTitle().toString());
		int[] labels = {R.id.lbl1, R.id.lbl2, R.id.lbl3, R.id.lbl4, R.id.lbl5, R.id.lbl6, R.id.lbl7, R.id.lbl8};
		// Only checks that every label has some text. Only lbl7 is checked for exact wording.
		for (int id : labels) assertTrue(text(id).length() > 0);
		assertEquals("Recent activity", text(R.id.lbl7));
		assertEquals("Add money", text(R.id.btn1));
		assertEquals("Transfer", text(R.id.btn2));

		// Three rows with a divider between each pair and none after the last.
		LinearLayout list = home.findViewById(R.id.lst1_container);
		// Three rows plus one divider between each pair gives 3 + 2 = 5 children.
		assertEquals(5, list.getChildCount());
		String[][] rows = {{"Northline Rail", "Travel · Today"}, {"Studio invoice", "Income · Yesterday"}, {"Sage Market", "Groceries · 14 Jul"}};
		for (int r = 0; r < rows.length; r++) {
			// Rows sit at the even indexes 0, 2 and 4, and dividers at 1 and 3.
			LinearLayout row = (LinearLayout) list.getChildAt(2 * r);
			TextView title = (TextView) row.getChildAt(0);
			TextView sub = (TextView) row.getChildAt(1);
			assertEquals(rows[r][0], title.getText().toString());
			assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
			assertEquals(rows[r][1], sub.getText().toString());
			// An opaque ARGB colour, compared as the int TextView reports.
			assertEquals(0xFF65717D, sub.getCurrentTextColor());
		}
		// Density truncated to an int. At density 1.0 this is 1 pixel, so the dividers are
		// expected to be one dp tall.
		int onePx = (int) home.getResources().getDisplayMetrics().density;
		assertEquals(onePx, list.getChildAt(1).getLayoutParams().height);
		assertEquals(onePx, list.getChildAt(3).getLayoutParams().height);

		assertEquals(R.id.nav_lumen_home, nav().getSelectedItemId());
		assertEquals("Home", nav().getMenu().getItem(0).getTitle().toString());
	}

	@Test
	public void tappingARowToastsItsTitle() {
		LinearLayout list = home.findViewById(R.id.lst1_container);
		// Child 4 is the third row, so its title is the one expected in the toast.
		list.getChildAt(4).performClick();
		assertEquals("Sage Market", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addMoneyToastsDepositFlow() {
		home.findViewById(R.id.btn1).performClick();
		assertEquals("Deposit flow ready", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void transferToastsChooseARecipient() {
		home.findViewById(R.id.btn2).performClick();
		assertEquals("Choose a recipient", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationsActionToastsAllCaughtUp() {
		MaterialToolbar toolbar = home.findViewById(R.id.talnonix_toolbar);
		// performIdentifierAction returns true only when a handler consumed the item.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.appbar_lumen_home_1, 0));
		assertEquals("You're all caught up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileActionToastsProfileOpened() {
		MaterialToolbar toolbar = home.findViewById(R.id.talnonix_toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.appbar_lumen_home_2, 0));
		assertEquals("Profile opened", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsOpenTheirScreensAndHomeStaysPut() {
		int[] tabs = {R.id.nav_lumen_insights, R.id.nav_lumen_cards, R.id.nav_lumen_profile};
		Class<?>[] screens = {Screen_lumen_insightsActivity.class, Screen_lumen_cardsActivity.class, Screen_lumen_profileActivity.class};
		for (int t = 0; t < tabs.length; t++) {
			// Clicking the tab's item view by its id stands in for a user tap on the bottom bar.
			home.findViewById(tabs[t]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen that tab started.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[t].getName(), started.getComponent().getClassName());
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		}

		// Coming back selects Home again without opening anything.
		controller.pause().resume();
		assertEquals(R.id.nav_lumen_home, nav().getSelectedItemId());
		home.findViewById(R.id.nav_lumen_home).performClick();
		// Null means tapping Home on the home screen queued no new activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
