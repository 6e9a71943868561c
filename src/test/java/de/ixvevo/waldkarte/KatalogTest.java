/*
 * Tests the catalogue and map downloads against a local HTTPS server from KartenServer. Before
 * each test the server starts on a temporary folder holding the test map, its .sha1 line and a
 * two-line katalog.txt, and the KATALOG preference points the app at it. One test checks that
 * DateienListe fills both categories and updates the URL of a known name without adding rows. The
 * other downloads through LaenderListe and checks a passing SHA-1 test, a mismatching digest, and
 * a download cancelled before it ran.
 */
package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpsServer;

import kartenserver.KartenServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Catalogue and downloads against the stand-in map server in stubs/. */
public class KatalogTest extends WaldkarteTest {

	/**
	 * The test map's digest, written both into the .sha1 file and into the catalogue.
	 */
	private static final String SHA1 = "a55d1e22342e3c222dc848f0f5c4f0521597956e";
	private File ordner;
	private HttpsServer server;
	private String adresse;

	@Before
	public void server() throws Exception {
		ordner = Files.createTempDirectory("kartenserver").toFile();
		testKarte(ordner);
		// Written in sha1sum form, digest first and then the name, so the first token on the line
		// is the digest.
		schreibe("eichstaett.map.sha1", SHA1 + "  eichstaett.map\n");
		server = KartenServer.start(ordner, new File("stubs/kartenserver.p12"));
		// The server's actual port is read back, so each catalogue entry points at this run's
		// server.
		adresse = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Written after adresse is known, because every catalogue line embeds it.
		katalog("eichstaett.map");
		app.getSharedPreferences("waldkarte", Context.MODE_PRIVATE).edit().putString("KATALOG", adresse + "katalog.txt").commit();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void schreibe(String name, String text) throws Exception {
		Files.write(new File(ordner, name).toPath(), text.getBytes("UTF-8"));
	}

	private void katalog(String datei) throws Exception {
		// Each line holds name;category;map URL;SHA-1 URL;digest, one map per category.
		schreibe("katalog.txt", "eichstaett.map;Bayern;" + adresse + datei + ";" + adresse + "eichstaett.map.sha1;" + SHA1 + "\n"
				+ "europa.map;Europa;" + adresse + "europa.map;" + adresse + "europa.map.sha1;" + SHA1 + "\n");
	}

	/**
	 * Counts the stored rows for one category and closes the cursor.
	 */
	private int zeilen(String kategorie) {
		Cursor cursor = daba.queryFiles(kategorie);
		int zeilen = cursor.getCount();
		cursor.close();
		return zeilen;
	}

	@Test
	public void dateienListeFuelltKartenDateienUndAktualisiertBekannteNamen() throws Exception {
		Robolectric.setupActivity(DateienListe.class);
		// The catalogue loads in the background, so the test waits until the Europa row appears.
		warte(() -> zeilen("Europa") == 1);

		assertEquals(1, zeilen("Bayern"));
		long id = daba.findKartenidbyName("eichstaett.map");
		assertEquals(adresse + "eichstaett.map", daba.findKartenFilebyId(id).getUrl());
		assertTrue(daba.findKartenFilebyId(id).isGeeignet());
		// An unknown id yields null.
		assertNull(daba.findKartenFilebyId(id + 99));

		// The same name now points at a new URL.
		katalog("neu/eichstaett.map");
		Robolectric.setupActivity(DateienListe.class);
		warte(() -> daba.findKartenFilebyId(id).getUrl().contains("neu/"));

		assertEquals(adresse + "neu/eichstaett.map", daba.findKartenFilebyId(id).getUrl());
		// Both categories still hold one row each, so the known name was updated rather than
		// inserted again.
		assertEquals(1, zeilen("Bayern"));
		assertEquals(1, zeilen("Europa"));
	}

	@Test
	public void laenderListeZeigtIhreKategorieUndLaedtMitSha1Pruefung() throws Exception {
		// Fills the table straight from katalog.txt, bypassing the catalogue download.
		daba.initKartenDateien();
		for (String zeile : new String(Files.readAllBytes(new File(ordner, "katalog.txt").toPath()), "UTF-8").split("\n")) {
			daba.insertKartenFile(new KartenFile(zeile.split(";")));
		}
		LaenderListe liste = Robolectric.buildActivity(LaenderListe.class,
				new android.content.Intent().putExtra("KATEGORIE", "Bayern")).setup().get();
		ListView list = liste.getListView();
		assertEquals(1, list.getAdapter().getCount());
		long id = list.getAdapter().getItemId(0);
		assertEquals("eichstaett.map", daba.findKartenFilebyId(id).getName());

		// The click starts the download, which checks the SHA-1 before reporting success.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, id);
		warte(() -> ShadowToast.showedToast("Karte heruntergeladen"));

		File geladen = new File(KartenActivity.kartenordner(), "eichstaett.map");
		assertTrue(ShadowToast.showedToast("Sha1 test bestanden"));
		assertTrue(ShadowToast.showedToast("Karte heruntergeladen"));
		assertEquals(geladen.getPath(), daba.findKartenFilebyId(id).getPfad());
		// The downloaded path is also listed among the map files.
		assertTrue(daba.getmapfilesfast().contains(geladen.getPath()));

		// a .sha1 on the server that does not match the file
		schreibe("eichstaett.map.sha1", "0000000000000000000000000000000000000000  eichstaett.map\n");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, id);
		String fehler = "Fehler beim Herunterladen der Karte:  Der Download wurde nicht korrekt abgeschlossen";
		warte(() -> ShadowToast.showedToast(fehler));

		assertTrue(ShadowToast.showedToast(fehler));
		// The stored digest now matches the server's new .sha1 value.
		assertEquals("0000000000000000000000000000000000000000", daba.findKartenFilebyId(id).getSha1());

		// a download cancelled in its progress dialog before it ran lets go of the wake lock
		ShadowPausedAsyncTask.overrideExecutor(aufgabe -> { });
		// An executor that never runs tasks keeps the download pending, so it can be cancelled
		// before it starts.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, id);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();

		// Cancelling the progress dialog must release the wake lock even though the task never
		// ran.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
