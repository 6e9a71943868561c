package de.ixvevo.waldkarte;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * liest die Rettungspunkte aus der XML-Datei: <rp nummer="" beschreibung="" n="" e=""/>
 * gps_x ist der Nordwert, gps_y der Ostwert (so schreibt sie insertRP in die Datenbank)
 */
public class RPParser {

	public ArrayList<GeoPunkt> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<GeoPunkt> rps = new ArrayList<GeoPunkt>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("rp")) {
				GeoPunkt rp = new GeoPunkt();
				rp.setPolternr(parser.getAttributeValue(null, "nummer"));
				rp.setInfo(parser.getAttributeValue(null, "beschreibung"));
				rp.setGps_x(parser.getAttributeValue(null, "n"));
				rp.setGps_y(parser.getAttributeValue(null, "e"));
				rps.add(rp);
			}
		}
		in.close();
		return rps;
	}
}
