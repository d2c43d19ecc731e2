/*
 * Checks launch and the main tab screen. Splash starts IBazarActivity at exactly two seconds and
 * finishes. The three tabs carry their tags, indicator titles and content intents, and the options
 * menu either quits or opens Suggerimenti. Each tab's intent is also built into its activity to
 * confirm that it starts without finishing.
 */
package com.brivenor.rsi.ibazaar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void splashOpensTheMainScreenAfterTwoSeconds() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		// Idling 1900 ms and then 100 ms brackets the delay: nothing has started before two
		// seconds, and the main screen starts right at two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(IBazarActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenHasThreeTabsThatOpenTheirScreens() {
		IBazarActivity main = Robolectric.setupActivity(IBazarActivity.class);
		// Each pair is a tag and its expected indicator title, matched by index with screens
		// below.
		String[][] tabs = { { "Wallet", "i miei titoli" }, { "Edicola", "edicola RSI" }, { "Credits", "credits" } };
		Class<?>[] screens = { Wallet.class, Edicola.class, Credits.class };
		for (int t = 0; t < tabs.length; t++) {
			TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tabs[t][0]);
			TextView title = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title);
			assertEquals(tabs[t][1], title.getText().toString());
			Intent intent = shadowOf(spec).getContentAsIntent();
			assertEquals(screens[t].getName(), intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[t].asSubclass(Activity.class), intent).setup().get();
			assertFalse(screen.isFinishing());
		}
		Intent wallet = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("Wallet")).getContentAsIntent();
		// The Wallet tab passes scelta WALLET and the Edicola tab passes listoff_url as urlpath,
		// the extras those screens read.
		assertEquals(IBazarActivity.WALLET, wallet.getIntExtra("scelta", -1));
		Intent edicola = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("Edicola")).getContentAsIntent();
		assertEquals(main.getString(R.string.listoff_url), edicola.getStringExtra("urlpath"));
	}

	@Test
	public void menuClosesOrOpensSuggestions() {
		IBazarActivity main = Robolectric.setupActivity(IBazarActivity.class);
		RoboMenu menu = new RoboMenu(main);
		// Item 1 opens Suggerimenti without finishing, and item 0 finishes the main screen, which
		// is why it is clicked last.
		assertTrue(main.onCreateOptionsMenu(menu));
		((RoboMenuItem) menu.getItem(1)).click();
		assertEquals(Suggerimenti.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isFinishing());
		((RoboMenuItem) menu.getItem(0)).click();
		assertTrue(main.isFinishing());
	}
}
