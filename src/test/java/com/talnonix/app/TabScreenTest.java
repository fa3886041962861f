/*
 * Checks the tab screens that share one base: each screen opened by Robolectric must highlight its
 * own bottom-bar tab. On the Cards screen, each other tab must start its screen. After a pause and
 * resume, Cards must reselect its tab, and tapping that tab must start nothing.
 */
package com.talnonix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Test
	public void eachScreenSelectsItsOwnTab() {
		assertOwnTab(Screen_lumen_insightsActivity.class, R.id.nav_lumen_insights);
		assertOwnTab(Screen_lumen_cardsActivity.class, R.id.nav_lumen_cards);
		assertOwnTab(Screen_lumen_profileActivity.class, R.id.nav_lumen_profile);
	}

	/**
	 * Builds a fresh resumed activity for the class and reads the bar's selected item.
	 */
	private static void assertOwnTab(Class<? extends Activity> screen, int tab) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
		assertEquals(tab, nav.getSelectedItemId());
	}

	@Test
	public void tabsOpenTheOtherScreensAndItsOwnOpensNothing() {
		// Cards serves as the example screen. The others differ only in layout and tab id.
		ActivityController<Screen_lumen_cardsActivity> controller = Robolectric.buildActivity(Screen_lumen_cardsActivity.class).setup();
		Activity cards = controller.get();
		int[] tabs = {R.id.nav_lumen_home, R.id.nav_lumen_insights, R.id.nav_lumen_profile};
		Class<?>[] screens = {Screen_lumen_homeActivity.class, Screen_lumen_insightsActivity.class, Screen_lumen_profileActivity.class};
		for (int t = 0; t < tabs.length; t++) {
			cards.findViewById(tabs[t]).performClick();
			// Home is among the targets, so the mapping must cover it as well as the tab screens.
			assertEquals(screens[t].getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
		}

		// Resuming reselects Cards, which the listener accepts without starting a screen.
		controller.pause().resume();
		BottomNavigationView nav = cards.findViewById(R.id.bottom_nav);
		assertEquals(R.id.nav_lumen_cards, nav.getSelectedItemId());
		cards.findViewById(R.id.nav_lumen_cards).performClick();
		// Null shows the own-tab tap returned early and queued no activity.
		assertNull(shadowOf(cards).getNextStartedActivity());
	}
}
