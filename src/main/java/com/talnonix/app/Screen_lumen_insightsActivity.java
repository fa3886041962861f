/*
 * Shows the Insights tab screen, giving the shared tab screen its layout and marking the Insights
 * item as this screen's own tab.
 */
package com.talnonix.app;

public class Screen_lumen_insightsActivity extends Screen_lumen_tabActivity  {

	@Override
	protected int layoutId() {
		return R.layout.activity_screen_lumen_insights;
	}

	@Override
	protected int navItemId() {
		return R.id.nav_lumen_insights;
	}
}
