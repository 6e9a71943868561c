package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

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
		assertEquals("11.1760", rp.getGps_x());
		assertEquals("48.8950", rp.getGps_y());
	}

	@Test
	public void refreshRPNachInsertRPHaeltJedenPunktEinmal() {
		daba.insertRP(app);
		daba.refreshRP(app);

		ArrayList<GeoPunkt> rps = daba.getRPs();
		assertEquals(4, rps.size());
		assertEquals("EI-1004", rps.get(3).getPolternr());
	}

	@Test
	public void keinXmlLaesstParseWerfen() {
		assertThrows(XmlPullParserException.class,
				() -> new RPParser().parse(new ByteArrayInputStream("<rp nummer=".getBytes())));
	}
}
