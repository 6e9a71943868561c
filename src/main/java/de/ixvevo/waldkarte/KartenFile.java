package de.ixvevo.waldkarte;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Eine Klasse für die Objekte, die Informationen über eine Kartendatei enthalten, die auf dem Gerät
 * gespeichert ist oder online zu speichern ist
 */

public class KartenFile {

	private String name;
	private String kategorie;
	private String pfad;
	private String url;
	private String urlsha1;
	private String sha1;
	boolean geeignet;
	boolean vonIxvevo; //sind diese Infos aus dem Netz?
		
		/**
		 * The order is vonIxvevo before geeignet, the reverse of the field order, so swapped
		 * boolean arguments compile unnoticed.
		 */
		public KartenFile(String name, String kategorie, String url,
			String urlsha1, String sha1, boolean vonIxvevo, boolean geeignet) {
		this.name = name;
		this.kategorie = kategorie;
		this.url = url;
		this.urlsha1 = urlsha1;
		this.sha1 = sha1;
		this.geeignet = geeignet;
		this.vonIxvevo = vonIxvevo;
	}
	
	
	/* Konstruktur für Dateien die vom Ixvevo kommen
	 * 
	 */
	public KartenFile(String [] karteninfo) {
		// Expects at least five entries in the order name, kategorie, url, urlsha1, sha1; a
		// shorter array throws ArrayIndexOutOfBoundsException.
		this.name = karteninfo[0];
		this.kategorie = karteninfo[1];
		this.url = karteninfo[2];
		this.urlsha1 = karteninfo[3];
		this.sha1 = karteninfo[4];
		this.geeignet = true; //alle Dateien vom Ixvevo
		this.vonIxvevo = true;
		Log.d("NEUFILE", "neuer File: " + this.toString());
	}
		
		
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getKategorie() {
		return kategorie;
	}
	public void setKategorie(String kategorie) {
		this.kategorie = kategorie;
	}
	public String getPfad() {
		return pfad;
	}
	public void setPfad(String pfad) {
		this.pfad = pfad;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrlsha1() {
		return urlsha1;
	}
	public void setUrlsha1(String urlsha1) {
		this.urlsha1 = urlsha1;
	}
	public String getSha1() {
		return sha1;
	}
	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}
	public boolean isVonIxvevo() {
		return vonIxvevo;
	}
	public void setVonIxvevo(boolean vonIxvevo) {
		this.vonIxvevo = vonIxvevo;
	}


	public boolean isGeeignet() {
		return geeignet;
	}


	public void setGeeignet(boolean geeignet) {
		this.geeignet = geeignet;
	}
	
	/**
	 * Each byte gives two lowercase hex digits, high nibble first, so a 20-byte SHA-1 digest
	 * becomes 40 characters; for example 0x3F gives "3f".
	 */
	private String convertToHex(byte[] data) {
		
	/* 
	 * wandelt die Bytes in eine hexadezimale Zeichenkette um
	*/
        
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // A negative byte is sign-extended to int before the shift, so the mask is needed:
            // 0xF0 becomes 0xFFFFFFF0, shifts to 0x0FFFFFFF and only the mask brings it to 15.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice, first for the high nibble and then for the low one.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
	    }
	
	/**
	 * Hashes the UTF-8 bytes of text, so the result matches calculateSha1 for a file holding the
	 * same bytes.
	 */
	private String calcSha1(String text) throws NoSuchAlgorithmException,
		UnsupportedEncodingException {
		/*
		 * setzt einen String um in den SHA1-Hashwert
		 * */
	    MessageDigest md = MessageDigest.getInstance("SHA-1");
	    byte[] textBytes = text.getBytes("UTF-8");
	    md.update(textBytes, 0, textBytes.length);
	    return convertToHex(md.digest());
		
	}
	
	/**
	 * Reads the file at pfad in 8 KB blocks and returns its SHA-1 as 40 lowercase hex digits, or
	 * "" if the file is missing or unreadable or SHA-1 is unavailable. pfad must be set, because
	 * new File(null) throws NullPointerException.
	 */
	public String calculateSha1 () {
	    MessageDigest digest;
	    
	    // erzeuge File-Objekt
	    File f = new File(this.getPfad());
	    
	    String csha1 = "";
	    
	    // erzeuge digest object
	    try {
	    	digest = MessageDigest.getInstance("SHA-1");
	    	
			try {
				InputStream fis = new FileInputStream(f);
		        int n = 0;
		        boolean lesefehler = false;
		        byte[] buffer = new byte[8192];
		        while (n != -1) {
		        	try {
						n = fis.read(buffer);
					} catch (IOException e) {
						e.printStackTrace();
						n = -1;
						lesefehler = true;
					}
		        	// read returns -1 at the end of the file, and the n > 0 check keeps that value
		        	// out of the digest.
		        	if (n > 0) {
		        		digest.update(buffer, 0, n);
		        	}
		        }
		        try {
		        	fis.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		        
			    byte[] bites = digest.digest();
			    if (!lesefehler) {
			    	csha1 = convertToHex(bites);
			    }
			    	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	    	
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				}
	    
	    return csha1;
	    }
	
	@Override
	public String toString() {
		String ret = "Die Kartendatei " + getName() + "geh\ufffdrt in die Kategorie " + getKategorie() + 
		" und liegt im Verzeichnis " + getPfad() + ". Sie hat folgenden url: " +
		getUrl() + ". So bekommt man den sha1: " + getUrlsha1() + " und das ist der sha1: " + getSha1();
		return ret;
				}
	
	
	
		

}
