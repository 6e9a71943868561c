/*
 * Robolectric tests for placing, moving, editing and tapping Polter markers on the map. Each test
 * starts KartenActivity on the test map with the inherited helpers and may first pick a mode from
 * the options menu. It then sends taps or raw touch sequences through tippe and beruehre.
 * Afterwards it checks the DatenBank rows, the Marker layers and the static UserChoice flags,
 * which the base class resets before every test.
 */
package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;

import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PolterKarteTest extends WaldkarteTest {

	/**
	 * Counts the rows queryPolt returns and closes the cursor before returning, so no test leaves
	 * a cursor open.
	 */
	private int polterZeilen() {
		Cursor cursor = daba.queryPolt();
		int zeilen = cursor.getCount();
		cursor.close();
		return zeilen;
	}

	private void setzePolter(int knopf) throws Exception {
		KartenActivity activity = starteKarte();
		Karte karte = karte(activity);
		// The Marker layer count before placing is the baseline for both outcomes: one more after
		// Yes, unchanged after cancel.
		int marker = ebenen(karte, Marker.class).size();
		shadowOf(activity).clickMenuItem(R.id.poltersetzen);
		Point ziel = new Point(60, 300);
		// The expected position comes from the same projection that turns the tap pixel into map
		// coordinates, so the stored values must match it within 1e-9.
		LatLong ort = karte.getMapViewProjection().fromPixels(ziel.x, ziel.y);

		tippe(karte, ziel);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(knopf).performClick();
		// Work posted to the main looper by the click must run before the database and layers are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		if (knopf == DialogInterface.BUTTON_POSITIVE) {
			assertEquals(1, polterZeilen());
			// getRowid gives the id of the row inserted last; getPolter takes it as a string.
			GeoPunkt polter = daba.getPolter("" + DatenBank.getRowid());
			// gps_x holds the longitude and gps_y the latitude.
			assertEquals(ort.longitude, Double.parseDouble(polter.getGps_x()), 1e-9);
			assertEquals(ort.latitude, Double.parseDouble(polter.getGps_y()), 1e-9);
			assertEquals(marker + 1, ebenen(karte, Marker.class).size());
			// Placing mode ends once a Polter is saved.
			assertFalse(UserChoice.poltersetzen);
		} else {
			assertEquals(0, polterZeilen());
			assertEquals(marker, ebenen(karte, Marker.class).size());
		}
	}

	@Test
	public void setzenMitJaSpeichertPolterAmTippUndZeigtIhn() throws Exception {
		setzePolter(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void setzenMitAbbrechenSpeichertNichts() throws Exception {
		setzePolter(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void verschiebenSpeichertDenLoslasspunkt() throws Exception {
		// The Polter is inserted before the map starts so that it appears as a marker, and its row
		// id is read straight after the insert.
		daba.insertGeoPunkt(new GeoPunkt("P7", "48.893", "11.18", "Fichte", null, null, null));
		String id = "" + DatenBank.getRowid();
		KartenActivity activity = starteKarte();
		Karte karte = karte(activity);
		// The Marker layer at index 4 is taken as the inserted Polter's marker.
		Marker polter = ebenen(karte, Marker.class).get(4);
		shadowOf(activity).clickMenuItem(R.id.polterschieben);

		// In move mode, a tap on the marker selects it and sets UserChoice.move.
		tippe(karte, mitte(karte, polter));
		assertTrue(UserChoice.move);
		Point ziel = new Point(250, 350);
		// The drag goes through (200, 300) but ends at ziel; only the release point is stored.
		beruehre(karte, MotionEvent.ACTION_DOWN, mitte(karte, polter));
		beruehre(karte, MotionEvent.ACTION_MOVE, new Point(200, 300));
		beruehre(karte, MotionEvent.ACTION_MOVE, ziel);
		beruehre(karte, MotionEvent.ACTION_UP, ziel);

		LatLong ort = karte.getMapViewProjection().fromPixels(ziel.x, ziel.y);
		GeoPunkt gespeichert = daba.getPolter(id);
		assertEquals(ort.longitude, Double.parseDouble(gespeichert.getGps_x()), 1e-9);
		assertEquals(ort.latitude, Double.parseDouble(gespeichert.getGps_y()), 1e-9);
		// Besides the database row, the marker itself is moved to the release point.
		assertEquals(ort, polter.getLatLong());
		assertTrue(UserChoice.infos);

		// a release without a drag afterwards moves nothing
		UserChoice.move = true;
		// Sets the state a selected marker would leave, so only the missing drag decides whether
		// anything moves.
		UserChoice.polterid = id;
		UserChoice.startlatlong = ort;
		beruehre(karte, MotionEvent.ACTION_DOWN, new Point(10, 10));
		beruehre(karte, MotionEvent.ACTION_UP, new Point(10, 10));
		assertEquals(gespeichert.getGps_x(), daba.getPolter(id).getGps_x());
	}

	@Test
	public void bearbeitenOeffnetWaldFliegeMitDerId() throws Exception {
		// Registers WaldFliege as an installed app with a launcher activity; the map sets
		// UserChoice.waldfliege only then.
		waldfliegeInstallieren(app);
		daba.insertGeoPunkt(new GeoPunkt("P8", "48.893", "11.18", "Kiefer", null, null, null));
		KartenActivity activity = starteKarte();
		Karte karte = karte(activity);
		assertTrue(UserChoice.waldfliege);
		shadowOf(activity).clickMenuItem(R.id.waldfliege);

		tippe(karte, mitte(karte, ebenen(karte, Marker.class).get(4)));

		// A tap in this mode starts WaldFliege's package with the Polter's row id as a long extra
		// "ID" and leaves edit mode off.
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(KartenActivity.WALDFLIEGE, start.getComponent().getPackageName());
		assertEquals(DatenBank.getRowid(), start.getLongExtra("ID", -1));
		assertFalse(UserChoice.edit);
	}

	@Test
	public void tippAufPolterZeigtSeineInfo() throws Exception {
		daba.insertGeoPunkt(new GeoPunkt("P9", "48.893", "11.18", "Eiche", null, "Forst", null));
		Karte karte = karte(starteKarte());
		Marker polter = ebenen(karte, Marker.class).get(4);

		tippe(karte, mitte(karte, polter));

		// The toast reads herkunft, "Polternummer:", the number, the info and then the marker's
		// LatLong as text.
		assertEquals("Forst Polternummer: P9 Eiche " + polter.getLatLong(), ShadowToast.getTextOfLatestToast());
	}
}
