/*
 * Prints the text content of the launched home screen as an indented tree, for reading what the
 * screen shows rather than asserting it.
 */
package com.talnonix.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric: opens the home screen and prints each text it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		Screen_lumen_homeActivity home = Robolectric.buildActivity(Screen_lumen_homeActivity.class).setup().get();
		print(home.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not shown is skipped together with all its children.
		if (!view.isShown()) return;
		// Empty texts are left out, so blank views add no lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Each level of nesting adds two spaces, so the indent shows the view's depth.
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
		}
	}
}
