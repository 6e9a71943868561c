/*
 * Shows the category names from a string-array resource as a list. Tapping one opens LaenderListe
 * with that name as the "KATEGORIE" extra, and the map button opens KartenActivity. On creation it
 * prepares the map-file table in the shared DatenBank and starts KatalogTask. That task reads the
 * server catalog off the main thread and then, on the main thread, inserts or updates one database
 * row per catalog line. The database handle stays open for the activity's lifetime and is closed
 * in onDestroy.
 */
package de.ixvevo.waldkarte;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class DateienListe extends ListActivity {

	static final String TAG = DateienListe.class.getSimpleName();
	private DatenBank mapHandler;
	private Cursor mapCursor;
	private ListView listview = null;
	private String[] regionen;

	private long hg_ID = -1;
	private static final int NO_HG = 51;
	private static final int DIALOG_HGLOESCHEN = 52;
	private static final int DIALOG_ORGHG = 53;
	private Context context;
	private static EditText newHg;
	private String[] hgitems;
	private boolean zuDownload;
	

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplist);
		// Shared DatenBank instance used here and by KatalogTask's onPostExecute; it is closed in
		// onDestroy.
		mapHandler = DatenBank.getInstance(this);
		this.context = this;
		regionen = getResources().getStringArray(R.array.kategorien);
		mapHandler.initKartenDateien();
		// The catalog URL comes from the "KATALOG" key of the private "waldkarte" preferences, and
		// the string resource is used when that key is unset.
		new KatalogTask().execute(getSharedPreferences("waldkarte", MODE_PRIVATE)
				.getString("KATALOG", getString(R.string.katalog)));

		listview = getListView();
		zuDownload = false;

		final ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				regionen);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ArrayAdapter reports each row's position as its id, so the id indexes straight
				// into regionen.
				String region = regionen[(int) id];
				Intent intent = new Intent(DateienListe.this, LaenderListe.class);
				intent.putExtra("KATEGORIE", region);
				startActivity(intent);
			}
		});

		ImageButton mapButton = (ImageButton) findViewById(R.id.karte);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DateienListe.this,
						KartenActivity.class);
				startActivity(intent);
			}
		});
	}

	// liest den Kartenkatalog des Kartenservers, eine Datei je Zeile: name;kategorie;url;urlsha1;sha1
	private class KatalogTask extends AsyncTask<String, Void, ArrayList<String[]>> {

		@Override
		protected ArrayList<String[]> doInBackground(String... sUrl) {
			// An IOException ends reading and is only logged, so the task returns whatever lines
			// were collected so far, possibly none.
			ArrayList<String[]> zeilen = new ArrayList<String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(sUrl[0]).openStream(), "UTF-8"));
				String zeile;
				while ((zeile = reader.readLine()) != null) {
					String[] felder = zeile.split(";");
					// Lines with fewer than five fields are dropped. String.split discards
					// trailing empty strings, so "a;b;c;d;" yields four fields and is skipped.
					if (felder.length >= 5) {
						zeilen.add(felder);
					}
				}
				reader.close();
			} catch (IOException e) {
				Log.d(TAG, "Katalog nicht lesbar: " + e);
			}
			return zeilen;
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> zeilen) {
			// Runs on the main thread after the download. Each entry is matched by name: -1 from
			// findKartenidbyName means unknown, so it is inserted; otherwise the existing row with
			// that id is updated.
			for (String[] felder : zeilen) {
				KartenFile datei = new KartenFile(felder);
				long id = mapHandler.findKartenidbyName(datei.getName());
				if (id == -1) {
					mapHandler.insertKartenFile(datei);
				} else {
					mapHandler.updateKartenFile(datei, id);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapHandler.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
