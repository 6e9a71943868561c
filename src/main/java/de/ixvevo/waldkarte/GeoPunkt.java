/*
 * Plain holder for one point, with seven String fields and a getter and setter for each. The
 * no-argument constructor leaves every field null, and the other one sets them all in order. No
 * field is validated or converted, so the coordinates stay as text.
 */
package de.ixvevo.waldkarte;

public class GeoPunkt {
	private String polternr;
	private String gps_y;
	private String gps_x;
	private String info;
	private String tapindex;
	private String herkunft;
	private String typ;
	
	public GeoPunkt() {
		polternr = null;
		gps_y = null;
		gps_x = null;
		info = null;
		tapindex = null;
		herkunft = null;
		typ = null;
	}
	
	/**
	 * Argument order is y before x, the same as the field order, so callers passing x first would
	 * swap the coordinates.
	 */
	public GeoPunkt(String polternr, String gps_y, String gps_x, String info,String tapindex,String herkunft, String typ) {
		super();
		this.polternr = polternr;
		this.gps_y = gps_y;
		this.gps_x = gps_x;
		this.info = info;
		this.tapindex = tapindex;
		this.herkunft = herkunft;
		this.typ = typ;
	}

	public String getHerkunft() {
		return herkunft;
	}

	public void setHerkunft(String herkunft) {
		this.herkunft = herkunft;
	}

	public String getTapindex() {
		return tapindex;
	}

	public void setTapindex(String tapindex) {
		this.tapindex = tapindex;
	}

	public String getPolternr() {
		return polternr;
	}

	public void setPolternr(String polternr) {
		this.polternr = polternr;
	}

	public String getGps_y() {
		return gps_y;
	}

	public void setGps_y(String gps_y) {
		this.gps_y = gps_y;
	}

	public String getGps_x() {
		return gps_x;
	}

	public void setGps_x(String gps_x) {
		this.gps_x = gps_x;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}


	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

}
