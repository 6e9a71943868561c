package de.ixvevo.waldkarte;

import org.mapsforge.core.model.LatLong;

/**
 * The map screen's current mode, read by Karte and by the markers in util.Utils.
 */
public class UserChoice {
	public static boolean move = false;
	public static boolean premove = false;
	public static boolean edit = false;
	public static boolean poltersetzen = false;
	public static boolean waldfliege = false;
	public static boolean infos = true;
	public static String polterid = "";
	public static LatLong startlatlong = null;
}
