/*
 * Tests for rescue points. insertRP fills their table from an app asset, getRPs reads it back, and
 * refreshRP run after an insert adds no duplicates. Input that is not XML makes RPParser throw but
 * makes rettungsPausAssets return an empty list.
 */
package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RettungspunkteTest extends WaldkarteTest {

	@Test
	public void insertRPFuelltDieTabelleAusDemAssetUndGetRPsGibtOstInGpsX() {
		daba.insertRP(app);

		ArrayList<GeoPunkt> rps = daba.getRPs();
		assertEquals(4, daba.countRP());
		assertEquals(4, rps.size());
		GeoPunkt rp = rps.get(0);
		assertEquals("EI-1001", rp.getPolternr());
		assertEquals("Parkplatz Waldweg Nord", rp.getInfo());
		// The east value goes into gps_x and the north value into gps_y.
		assertEquals("11.1760", rp.getGps_x());
		assertEquals("48.8950", rp.getGps_y());
	}

	@Test
	public void refreshRPNachInsertRPHaeltJedenPunktEinmal() {
		daba.insertRP(app);
		// After a refresh that follows insertRP there are still four points, in the same order.
		daba.refreshRP(app);

		ArrayList<GeoPunkt> rps = daba.getRPs();
		assertEquals(4, rps.size());
		assertEquals("EI-1004", rps.get(3).getPolternr());
	}

	@Test
	public void keinXmlLaesstParseWerfenUndGibtKeineRettungspunkte() throws Exception {
		// Input that stops inside an attribute is not XML, so parse throws XmlPullParserException.
		assertThrows(XmlPullParserException.class,
				() -> new RPParser().parse(new ByteArrayInputStream("<rp nummer=".getBytes())));

		// an asset that is not XML: its package holds only that asset
		File apk = File.createTempFile("rettung", ".apk");
		// Writes a temporary archive holding that single asset entry, so an AssetManager can load
		// it as a package.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/V2_2_1_RP_Ei_201706.xml"));
			zip.write("<rp nummer=".getBytes());
		}
		// Reflection reaches the AssetManager constructor and addAssetPath to build assets from
		// just that archive.
		AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		// The wrapper replaces only getAssets and passes everything else to the app.
		Context kaputt = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};

		// Parse failure does not escape; the method returns an empty list.
		assertTrue(daba.rettungsPausAssets(kaputt).isEmpty());
	}
}
