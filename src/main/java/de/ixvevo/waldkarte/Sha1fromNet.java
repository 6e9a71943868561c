package de.ixvevo.waldkarte;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads the SHA-1 of a map file from its urlsha1 (a sha1sum line, digest first) in the background
 * and stores it; without an answer the stored SHA-1 stays.
 */
public class Sha1fromNet {

	private Activity activity;
	private KartenFile kartenfile;
	private long id;

	public Sha1fromNet(Activity a, KartenFile kartenfile, long id) {
		this.activity = a;
		this.kartenfile = kartenfile;
		this.id = id;
	}

	public void getSha1() {
		if (kartenfile.getUrlsha1() != null) {
			new Sha1Task().execute(kartenfile.getUrlsha1());
		}
	}

	private class Sha1Task extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... sUrl) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(sUrl[0]).openStream()));
				String zeile = reader.readLine();
				reader.close();
				return zeile == null ? null : zeile.trim().split("\\s+")[0];
			} catch (IOException e) {
				Log.d("SHA1", "kein sha1 aus dem Netz: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String sha1) {
			if (sha1 != null && !sha1.isEmpty()) {
				kartenfile.setSha1(sha1);
				DatenBank.getInstance(activity).updateKartenFile(kartenfile, id);
			}
		}
	}
}
