/*
 * Tests for KartenListe, the list of stored Polter rows, and for its edit screen PunkteBearb. Rows
 * are inserted through DatenBank and the list is built by Robolectric. Context menu choices are
 * fed in through a RoboMenuItem that carries the row's menu info. The checks cover the row text,
 * delete and edit, cursor closing on resume, and the notice shown for an empty list.
 */
package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class PolterListeTest extends WaldkarteTest {

	/**
	 * Inserts a Polter at fixed coordinates with herkunft "Wald" and returns its row id.
	 */
	private long polter(String nummer, String info) {
		daba.insertGeoPunkt(new GeoPunkt(nummer, "48.89", "11.18", info, null, "Wald", null));
		return DatenBank.getRowid();
	}

	/** The context menu's item on the list row at position. */
	private static boolean kontextmenue(KartenListe liste, int item, int position) {
		ListView list = liste.getListView();
		// getMenuInfo is overridden to return what a long press on that row would carry: the row
		// view, its position and the adapter's item id for it.
		RoboMenuItem menuItem = new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				View zeile = list.getAdapter().getView(position, null, list);
				return new AdapterView.AdapterContextMenuInfo(zeile, position, list.getAdapter().getItemId(position));
			}
		};
		return liste.onContextItemSelected(menuItem);
	}

	@Test
	public void listeZeigtJedeZeileUndLoeschenEntferntSie() {
		long erste = polter("P1", "Buche");
		polter("P2", "Fichte");
		KartenListe liste = Robolectric.setupActivity(KartenListe.class);
		ListView list = liste.getListView();
		assertEquals(2, list.getAdapter().getCount());
		View zeile = list.getAdapter().getView(0, null, list);
		// Row format is "id: <rowid>; <number> <info>, x: <gps_x>, y:<gps_y> ". For row 1 this
		// gives "id: 1; P1 Buche, x: 11.18, y:48.89 ", with no space after "y:" and a trailing
		// space.
		assertEquals("id: " + erste + "; P1 Buche, x: 11.18, y:48.89 ", ((TextView) zeile.findViewById(R.id.text2)).getText().toString());

		assertTrue(kontextmenue(liste, R.id.delete, 0));

		assertEquals(1, liste.getListView().getAdapter().getCount());
		// After deleting, getPolter still returns an object, but its Polter number is null.
		assertEquals(null, daba.getPolter("" + erste).getPolternr());
	}

	@Test
	public void bearbeitenZeigtUndSpeichertDenPolter() {
		polter("P1", "Buche");
		long id = polter("P2", "Fichte");
		KartenListe liste = Robolectric.setupActivity(KartenListe.class);

		// Position 1 is the second insert, P2.
		kontextmenue(liste, R.id.edit, 1);
		Intent intent = shadowOf(liste).getNextStartedActivity();
		assertEquals(PunkteBearb.class.getName(), intent.getComponent().getClassName());
		// The edit screen receives the id as a string extra.
		assertEquals("" + id, intent.getStringExtra("ID"));

		ActivityController<PunkteBearb> bearb = Robolectric.buildActivity(PunkteBearb.class, intent).setup();
		EditText nummer = bearb.get().findViewById(R.id.polternr);
		EditText info = bearb.get().findViewById(R.id.info);
		assertEquals("P2", nummer.getText().toString());
		assertEquals("Fichte", info.getText().toString());
		assertEquals("Wald", ((EditText) bearb.get().findViewById(R.id.herkunft)).getText().toString());
		nummer.setText("P22");
		info.setText("Fichte, 30 fm");
		bearb.get().findViewById(R.id.speichern).performClick();

		assertTrue(bearb.get().isFinishing());
		GeoPunkt gespeichert = daba.getPolter("" + id);
		assertEquals("P22", gespeichert.getPolternr());
		assertEquals("Fichte, 30 fm", gespeichert.getInfo());
		// Fields that were not edited keep their values, and tapindex equals the row id as a
		// string.
		assertEquals("11.18", gespeichert.getGps_x());
		assertEquals("" + id, gespeichert.getTapindex());
	}

	@Test
	public void neueListeSchliesstDenAltenCursor() {
		polter("P1", "Buche");
		// Only create runs here, so the adapter's first cursor can be held before start and resume
		// replace it.
		ActivityController<KartenListe> liste = Robolectric.buildActivity(KartenListe.class).create();
		Cursor alt = ((KartenAdapter) liste.get().getListView().getAdapter()).getCursor();

		liste.start().resume();

		assertTrue(alt.isClosed());
		assertEquals(1, liste.get().getListView().getAdapter().getCount());
	}

	@Test
	public void leereListeZeigtDenHinweis() {
		// With no rows, a dialog is shown instead of list entries.
		Robolectric.setupActivity(KartenListe.class);

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
