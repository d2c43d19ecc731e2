/*
 * Pins down how Rivista picks the variant for the current device from a page's per-target
 * variants. ottieniHTML returns the chosen content string and ottieniUI returns the chosen
 * UserInterface. Both take the device kind "phone" or "tablet". In the helpers' lists, each item's
 * target is the string given, and each HTML content is "per " plus that target. An assert on the
 * returned text therefore names the target that was picked.
 */
package com.brivenor.rsi.ibazaar.obj;

import static org.junit.Assert.*;

import android.os.Build;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RivistaTest {

	static ArrayList<Html5> contenuti(String... targets) {
		ArrayList<Html5> lista = new ArrayList<Html5>();
		for (String target : targets) {
			Html5 html5 = new Html5();
			html5.setTarget(target);
			html5.setContenuto("per " + target);
			lista.add(html5);
		}
		return lista;
	}

	static ArrayList<UserInterface> interfacce(String... targets) {
		ArrayList<UserInterface> lista = new ArrayList<UserInterface>();
		for (String target : targets) {
			UserInterface ui = new UserInterface();
			ui.setTarget(target);
			lista.add(ui);
		}
		return lista;
	}

	@Test
	public void htmlFollowsTheDeviceKeyOrder() {
		Rivista rivista = new Rivista();
		// The exact SDK target wins over android_phone_all even though it comes last in the list,
		// so the choice follows a preference order, not list order.
		String sdk = "android_phone_" + Build.VERSION.SDK_INT;
		assertEquals("per " + sdk, rivista.ottieniHTML(contenuti("iphone", "smartphone", "android_phone_all", sdk), "phone"));
		assertEquals("per android_phone_all", rivista.ottieniHTML(contenuti("iphone", "smartphone", "android_phone_all"), "phone"));
		// With no Android target, "smartphone tablet" is preferred to iphone for a phone.
		assertEquals("per smartphone tablet", rivista.ottieniHTML(contenuti("iphone", "smartphone tablet"), "phone"));
		assertEquals("per iphone", rivista.ottieniHTML(contenuti("ipad", "iphone"), "phone"));
		assertEquals("per ipad", rivista.ottieniHTML(contenuti("ipad", "iphone"), "tablet"));
		// For a tablet, the phone target is passed over and android_tab_all is preferred to the
		// plain "tablet" target.
		assertEquals("per android_tab_all", rivista.ottieniHTML(contenuti("android_phone_all", "android_tab_all", "tablet"), "tablet"));
		// When no target matches, the result is an empty string, not null.
		assertEquals("", rivista.ottieniHTML(contenuti("windows"), "phone"));
	}

	@Test
	public void userInterfaceFollowsTheSameOrder() {
		Rivista rivista = new Rivista();
		// One list serves both kinds: a phone gets android_phone_all and a tablet gets the
		// SDK-specific tab target. assertSame checks that the list element itself is returned.
		ArrayList<UserInterface> lista = interfacce("iphone", "android_tab_" + Build.VERSION.SDK_INT, "android_phone_all");
		assertSame(lista.get(2), rivista.ottieniUI(lista, "phone"));
		assertSame(lista.get(1), rivista.ottieniUI(lista, "tablet"));
		ArrayList<UserInterface> apple = interfacce("ipad", "iphone");
		assertSame(apple.get(1), rivista.ottieniUI(apple, "phone"));
		// Unlike ottieniHTML, ottieniUI gives null when nothing matches.
		assertNull(rivista.ottieniUI(interfacce("windows"), "tablet"));
	}
}
