/*
 * Checks GPX display through the options menu. waehleGpx writes spur.gpx into external storage,
 * starts the map, picks the only file and confirms. Three track points must become exactly one
 * Polyline with those points in order. An empty track segment must add no line. Choosing a map
 * from the map choice must store its path and keep the map layers without drawing a line.
 */
package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class GpxTest extends WaldkarteTest {

	/** Opens the GPX dialog from the menu, picks entry 0 and presses OK. */
	private Karte waehleGpx(String punkte) throws Exception {
		// Exactly one GPX file is written, so the dialog must list one entry, as checked below.
		Files.write(new File(Environment.getExternalStorageDirectory(), "spur.gpx").toPath(),
				("<?xml version=\"1.0\"?><gpx><trk><trkseg>" + punkte + "</trkseg></trk></gpx>").getBytes("UTF-8"));
		KartenActivity activity = starteKarte();
		shadowOf(activity).clickMenuItem(R.id.gpx);
		// Running the main looper lets the dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(0);
		// Choosing alone is not enough here: only the OK button reaches onListDialogPositiveClick
		// and zeigeGpx.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return karte(activity);
	}

	@Test
	public void gewaehlteSpurWirdAlsLinieGezeichnet() throws Exception {
		Karte karte = waehleGpx("<trkpt lat=\"48.885\" lon=\"11.175\"/><trkpt lat=\"48.89\" lon=\"11.185\"/>"
				+ "<trkpt lat=\"48.895\" lon=\"11.195\"/>");

		// LatLong equality compares coordinates, so the list must match in order and value.
		List<LatLong> erwartet = Arrays.asList(new LatLong(48.885, 11.175), new LatLong(48.89, 11.185),
				new LatLong(48.895, 11.195));
		assertEquals(1, ebenen(karte, Polyline.class).size());
		assertEquals(erwartet, ebenen(karte, Polyline.class).get(0).getLatLongs());
	}

	@Test
	public void spurOhnePunkteZeichnetKeineLinie() throws Exception {
		Karte karte = waehleGpx("");

		assertEquals(0, ebenen(karte, Polyline.class).size());
	}

	@Test
	public void kartenwahlAendertNurDieKarte() throws Exception {
		// A GPX file is present, so drawing a line from the map choice would show up in the
		// assertion below.
		Files.write(new File(Environment.getExternalStorageDirectory(), "spur.gpx").toPath(),
				"<gpx><trk><trkseg><trkpt lat=\"48.885\" lon=\"11.175\"/></trkseg></trk></gpx>".getBytes("UTF-8"));
		KartenActivity activity = starteKarte();
		shadowOf(activity).clickMenuItem(R.id.kartewahl);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

		// The map choice is answered by the item click alone, with no OK button.
		shadowOf(dialog).clickOnItem(0);

		assertEquals(new File(KartenActivity.kartenordner(), "eichstaett.map").getPath(),
				app.getSharedPreferences("waldkarte", Context.MODE_PRIVATE).getString("MAPI", null));
		assertEquals(0, ebenen(karte(activity), Polyline.class).size());
		// The map layers are rebuilt, not removed.
		assertFalse(karte(activity).getLayerManager().getLayers().isEmpty());
	}
}
