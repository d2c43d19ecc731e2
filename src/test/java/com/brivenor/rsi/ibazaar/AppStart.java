/*
 * Prints what the app shows at launch rather than asserting it, so it fails only if startup
 * throws. It creates Splash and advances the main looper two seconds so the delayed start fires.
 * It then builds, by reflection, whichever activity that Intent names, and for a TabActivity
 * prints each tab's indicator title, found by tag.
 */
package com.brivenor.rsi.ibazaar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here (see README): Splash, its 2 s, then the screen
 * it opens and, for the tab screen, its tab titles.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Splash splash = Robolectric.setupActivity(Splash.class);
		// Two seconds matches the delay that MainScreenTest pins down; any less leaves
		// getNextStartedActivity null and the next line fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		if (screen instanceof TabActivity) {
			for (String tag : new String[] { "Wallet", "Edicola", "Credits" }) {
				TabHost.TabSpec spec = shadowOf(((TabActivity) screen).getTabHost()).getSpecByTag(tag);
				TextView title = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title);
				System.out.println("Tab: " + title.getText());
			}
		}
	}
}
