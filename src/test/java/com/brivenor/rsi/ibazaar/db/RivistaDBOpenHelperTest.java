/*
 * Runs RivistaDBOpenHelper against Robolectric's database. It covers the absence checks, two adds
 * for the same id, the stored version date and the delete count.
 */
package com.brivenor.rsi.ibazaar.db;

import static org.junit.Assert.*;

import com.brivenor.rsi.ibazaar.obj.Rivista;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RivistaDBOpenHelperTest {

	static final SimpleDateFormat FORMATO = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	static Rivista rivista(int id, String versione) throws Exception {
		Rivista rivista = new Rivista();
		rivista.setIdrivista(id);
		rivista.setVersiondate(FORMATO.parse(versione));
		return rivista;
	}

	@Test
	public void addExistsMaxDateAndDelete() throws Exception {
		RivistaDBOpenHelper db = new RivistaDBOpenHelper(RuntimeEnvironment.getApplication());
		assertFalse(db.getEsiste(5));
		assertNull(db.getMaxDate(5));
		db.addEvent(rivista(5, "01/12/2026 10:00:45"));
		db.addEvent(rivista(5, "02/12/2026 11:00:00"));
		assertTrue(db.getEsiste(5));
		assertFalse(db.getEsiste(6));
		// Two adds with id 5 are made above, yet the expected date is the first one, truncated to
		// the minute. 10:00:45 comes back as 10:00:00, and the later 02/12 date is not returned.
		assertEquals(FORMATO.parse("01/12/2026 10:00:00"), db.getMaxDate(5));
		// Only one row is expected to be removed, even though the same id was added twice.
		assertEquals(1, db.deleteRecord(5));
		assertFalse(db.getEsiste(5));
	}
}
