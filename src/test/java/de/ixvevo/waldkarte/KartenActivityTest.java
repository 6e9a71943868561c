/*
 * Checks the map screen at start. With a stored map it must show the tile layer first, centered
 * and zoomed, with rescue markers and stored piles. Without a stored map it opens the map choice,
 * and a pick there fills the same Karte. Without any map file the dialog offers downloading. A tap
 * on a rescue marker must show that point's info as a toast.
 */
package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class KartenActivityTest extends WaldkarteTest {

	@Test
	public void zeigtGespeicherteKarteMitRettungspunktenUndPoltern() throws Exception {
		// One pile is stored, so one marker is expected beyond the rescue points.
		daba.insertGeoPunkt(new GeoPunkt("P1", "48.891", "11.181", "Buche", null, "Wald", null));

		Karte karte = karte(starteKarte());

		assertTrue(karte.getLayerManager().getLayers().get(0) instanceof TileRendererLayer);
		LatLong mitte = karte.getModel().mapViewPosition.getCenter();
		// The middle of the test map's bounding box, checked to a thousandth of a degree.
		assertEquals(48.89, mitte.latitude, 0.001);
		assertEquals(11.185, mitte.longitude, 0.001);
		assertEquals(14, karte.getModel().mapViewPosition.getZoomLevel());
		// Four seeded rescue points plus the one stored pile.
		assertEquals(4 + 1, ebenen(karte, Marker.class).size());
	}

	@Test
	public void ohneKarteOeffnetKartenwahlUndDieWahlZeigtDieKarte() throws Exception {
		// The test map is placed in the maps folder, so the choice lists exactly that one path.
		File datei = testKarte(KartenActivity.kartenordner());

		// No MAPI is stored here, so zeigeKarte fails to open a map and shows the choice.
		KartenActivity activity = Robolectric.setupActivity(KartenActivity.class);
		Karte karte = karte(activity);
		// zeigeKarte returned before adding any layer.
		assertTrue(karte.getLayerManager().getLayers().isEmpty());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, dialog.getListView().getCount());
		assertEquals(datei.getPath(), dialog.getListView().getItemAtPosition(0));

		// The pick stores the path and rebuilds the same Karte without any OK button.
		shadowOf(dialog).clickOnItem(0);

		assertEquals(datei.getPath(), app.getSharedPreferences("waldkarte", Context.MODE_PRIVATE).getString("MAPI", null));
		assertTrue(karte.getLayerManager().getLayers().get(0) instanceof TileRendererLayer);
		// Only the four rescue points are shown, since no pile is stored.
		assertEquals(4, ebenen(karte, Marker.class).size());
	}

	@Test
	public void ohneKartendateienBietetDerDialogDasLadenAn() {
		// No map file exists anywhere, so the dialog shows the download message and its neutral
		// button.
		KartenActivity activity = Robolectric.setupActivity(KartenActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.ladekarte), shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(DateienListe.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tippAufRettungspunktZeigtSeineInfo() throws Exception {
		Karte karte = karte(starteKarte());
		// Index 1 is the second rescue point, because rescue markers are added before any pile.
		Marker rp = ebenen(karte, Marker.class).get(1);

		tippe(karte, mitte(karte, rp));

		// The toast text starts with a space, followed by the point's number, its description and
		// its position.
		assertEquals(" EI-1002 Forststrasse Kreuzung " + rp.getLatLong(), ShadowToast.getTextOfLatestToast());
	}
}
