/*
 * Runs the shared lifecycle for the tab screens: a subclass supplies only its layout and its own
 * tab id, and this class sets the system bar colours and wires the bottom bar. On create and on
 * every resume it selects the screen's own tab, so returning to a screen shows the right tab
 * highlighted. A tap on another tab starts that tab's screen through screenFor. A tap on the
 * screen's own tab starts nothing.
 */
package com.talnonix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The Insights, Cards and Profile screens: a titled toolbar over the bottom bar, whose tabs
 * switch screens the way the home screen's do.
 */
public abstract class Screen_lumen_tabActivity extends AppCompatActivity  {

	/**
	 * Cleared while this code selects the tab itself, so the listener accepts that selection
	 * without starting a screen.
	 */
	private boolean _navReady = false;

	protected abstract int layoutId();

	/** This screen's own tab in the bottom bar. */
	protected abstract int navItemId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		getWindow().setStatusBarColor(Color.parseColor("#F3F0E9"));
		getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

		BottomNavigationView _bn = findViewById(R.id.bottom_nav);
		// The listener is not yet attached here, so the flag only matters for the same steps
		// repeated in onResume.
		_navReady = false;
		_bn.setSelectedItemId(navItemId());
		_navReady = true;
		_bn.setOnItemSelectedListener(_item -> {
			if (!_navReady) return true;
			final int _id = _item.getItemId();
			if (_id == navItemId()) {
				return true;
			}
			final Class<?> _screen = screenFor(_id);
			// Returning false leaves the tapped item unselected when the id maps to no screen.
			if (_screen == null) return false;
			Intent _i = new Intent(this, _screen);
			// Brings an existing instance of the screen forward instead of stacking a new copy on
			// each tap.
			_i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(_i);
			// Zero animations make the switch look like a tab change rather than a new screen
			// sliding in.
			overridePendingTransition(0, 0);
			return true;
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BottomNavigationView _bn = findViewById(R.id.bottom_nav);
		// The selection may still show the tab tapped before leaving. Clearing the flag makes the
		// listener return true here rather than start that tab's screen again.
		_navReady = false;
		_bn.setSelectedItemId(navItemId());
		_navReady = true;
	}

	/**
	 * Covers all four tabs, including Home, and returns null for any other id.
	 */
	private static Class<?> screenFor(int navItemId) {
		if (navItemId == R.id.nav_lumen_home) return Screen_lumen_homeActivity.class;
		if (navItemId == R.id.nav_lumen_insights) return Screen_lumen_insightsActivity.class;
		if (navItemId == R.id.nav_lumen_cards) return Screen_lumen_cardsActivity.class;
		if (navItemId == R.id.nav_lumen_profile) return Screen_lumen_profileActivity.class;
		return null;
	}
}
