/*
 * Lists the map files of the category given in the KATEGORIE intent extra and downloads the file
 * the user taps. onCreate shows the Dateiname column of DatenBank.queryFiles for that category. A
 * tap looks up a KartenFile by its row id, requests its checksum through Sha1fromNet, then starts
 * a DownLoadFile that reports back to this activity. When the extra is missing, no cursor is
 * created and the list stays unbound.
 */
package de.ixvevo.waldkarte;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/* Liste der Kartendateien einer Kategorie; bei Auswahl eines Eintrags
 * wird die Datei heruntergeladen.
 */

public class LaenderListe extends ListActivity implements DownLoadFile.DownLoadFinishedListener {

	static final String TAG = LaenderListe.class.getSimpleName();

	private DatenBank landHandler;

	private Cursor landCursor;

	private static final int NO_HG = 51;
	private static final int DIALOG_HGLOESCHEN = 52;
	private ListView listview = null;
	private SimpleCursorAdapter landAdapter;
	private Context landcontext;
	private String kategorie;
	// die Datei, die gerade heruntergeladen wird, und ihre Zeile in KartenDateien
	private KartenFile ladeKarte;
	/**
	 * A second tap before the first download finishes replaces both this value and ladeKarte.
	 */
	private long ladeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maplist);
		landHandler = DatenBank.getInstance(this);
		landcontext = this;
		listview = getListView();
		if (getIntent().hasExtra("KATEGORIE")) {
			kategorie = getIntent().getStringExtra("KATEGORIE");
			Log.d(TAG, "Kategorie = " + kategorie);
			landCursor = landHandler.queryFiles(kategorie); // nur die
																// Kategorie,
																// die der Knopf
																// anspricht.
			Log.d(TAG, "mapCursor L\ufffdnge = " + landCursor.getCount());
			// The Dateiname column is mapped onto text1 of the stock one-line layout.
			// SimpleCursorAdapter also requires an _id column in the cursor.
			String[] cols = { "Dateiname" };
			int[] views = { android.R.id.text1 };
			landAdapter = new SimpleCursorAdapter(this, 
					android.R.layout.simple_list_item_1, landCursor,
					cols, views);
			// For an empty category the list gets neither an adapter nor a click listener.
			if (landAdapter.isEmpty()) {
				Log.d(TAG, "adapter leer " + kategorie);
			} else {
				listview.setAdapter(landAdapter);
				
				//ab hier: onclick-Aktionen
				
				// Funktion, wenn eine Datei ausgewählt wurde
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// id is the _id of the tapped row, the key that findKartenFilebyId
						// resolves.
						Log.d(TAG, "id = " + id);
						KartenFile fKarte = landHandler.findKartenFilebyId(id);
						// If no entry is found, the tap is only logged and nothing is downloaded.
						if (fKarte != null) {
							// es gibt einen File-Eintrag
							ladeKarte = fKarte;
							ladeId = id;
							// verwende neue Sha, falls verfügbar
							Sha1fromNet getsha = new Sha1fromNet(LaenderListe.this, fKarte, id);
							// The checksum request is made before the download starts, using the
							// same file object and row id.
							getsha.getSha1();
								// lade herunter
								DownLoadFile dieseKarte = new DownLoadFile(LaenderListe.this, fKarte, LaenderListe.this); 
								dieseKarte.download();
							
						} else {Log.d(TAG, "url ist null ");}
						
											}

					
		});
			}

		}

		// zurück zur Karte

		ImageButton mapButton = (ImageButton) findViewById(R.id.karte);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LaenderListe.this, KartenActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor stays null when the activity was started without a KATEGORIE extra.
		if (landCursor != null)
			landCursor.close();
		landHandler.close();
	}

	@Override
	protected void onResume() {
		// The list is not requeried on resume; it keeps the result from onCreate.
		super.onResume();
	}

	// der Pfad, den DownLoadFile gesetzt hat, wird gespeichert
	@Override
	public void onDownLoadFinished() {
		// This writes the file from the most recent tap back to its row.
		landHandler.updateKartenFile(ladeKarte, ladeId);
	}

	@Override
	public void onDownLoadStarted() {
	}

	/**
	 * This requeries the files of kategorie and stores a new adapter in landAdapter, but does not
	 * attach that adapter to listview.
	 */
	private void updateList() {
		landCursor = landHandler.queryFiles(kategorie);
		Log.d(TAG, "mapCursor L\ufffdnge = " + landCursor.getCount());
		String[] cols = { landCursor.getString(landCursor.getColumnIndex("Dateiname"))
		};
		int[] views = { android.R.id.text1 };
		landAdapter = new SimpleCursorAdapter(this, 
				android.R.layout.simple_list_item_1, landCursor,
			cols, views);
		if (landAdapter.isEmpty()) {
			Log.d(TAG, "adapter leer " + kategorie);
		}
	}
	

	/**
	 * Below Honeycomb the framework manages the cursor; from Honeycomb on, onDestroy closes it.
	 */
	@Override
	public void startManagingCursor(Cursor c) {
		/*
		 * Handle differences between Honeycomb (and above versions) and earlier
		 * versions.
		 */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			super.startManagingCursor(c);
	}

}
