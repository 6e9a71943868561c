package de.ixvevo.waldkarte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/*
 * ein Dialog, bei dem man aus Dateien in gespeicherten Verzeichnissen in einer Liste wählen kann
 */

public class ListDialog extends DialogFragment {
	
	private static final String TAG = ListDialog.class.getSimpleName();
	
	private SharedPreferences myPrefs;
	private SharedPreferences.Editor editor;
	private DatenBank daba;
	private AlertDialog.Builder fsbuilder;
	private boolean alleD, keineD;
	private String[] dnamen; // die Namen der Dateien
	private ArrayList<String> dtnamen; // Arrylist für die Dateinamen
	private String[] kartenpfade;
	private String[] gpxpfade; // für GPX-Dateien
	private Activity akarte;
	private Context context;
	private boolean karte = false; // wenn es eine Karte ist, wird der gewählte Kartenpfad gespeichert.
	private String mytitle;
	private ArrayList<String> diese;
	private ProgressDialog pDialog;
	private Handler hand;
	private File mydirectory;
	
	// kleine globale Variable, die den zuletzt gewählten Eintrag enthält:
	private static String chosen = "";
	
	/**
	 * chosen is static, so it outlives the dialog and is shared by all instances. It holds ""
	 * until the first choice.
	 */
	public static String getChosen() {
		return chosen;
	}

	/* Speziell für den Kartendialog, in dem eine Karte dauerhaft gewählt werden kann.
	 * 
	 */
	public interface ListDialogListener {
		// Jeglicher Container muss dieses Interface implementieren
		public void onListDialogPositiveClick(DialogFragment dialog);
		public void onListDialogNegativeClick(DialogFragment dialog);
		String wahl = getChosen(); // Variable, die den Namen der gewählten Datei enthält
		
		}

	ListDialogListener mListener;


	/**
	 * The host activity must implement ListDialogListener, otherwise attaching fails with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		akarte = activity;
		// The application context is used for the preferences and DatenBank, not the activity.
		context = activity.getApplicationContext();
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the dialogListener so we can send events to the host
			mListener = (ListDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement ListDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Erhalte den Namen und prüfe, ob es ein Kartendialog ist
		mytitle = getArguments().getString("title");

		// A title containing the kartew string switches to map mode. The arguments must then hold
		// a non-null "pfade" array, otherwise a non-null "gpxpfade" array, because both are read
		// for their length.
		if (mytitle.contains(getResources().getString(R.string.kartew))) {
			karte = true;
			kartenpfade = getArguments().getStringArray("pfade");
			Log.d(TAG, "Kartenpfade in ListDialog, l\ufffdnge = "+kartenpfade.length);
		} else {
			// keine Karte
			gpxpfade = getArguments().getStringArray("gpxpfade");

		}

		// erzeuge Preference-File, für den Fall, dass ein Kartenpfad geändert wird
		myPrefs = context.getSharedPreferences("waldkarte",
				Context.MODE_PRIVATE);
		// One editor is created here and reused by every click handler.
		editor = myPrefs.edit();
		editor.commit();
		
		daba = DatenBank.getInstance(context);

		fsbuilder = new AlertDialog.Builder(getActivity());

		fsbuilder.setTitle(mytitle);
		fsbuilder.setCancelable(true);
		// Must run before create() so the items and buttons are on the builder.
		prepareList();

		fsbuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// speichere gewählte Datei
				action();
				Log.d("LISTD", "auswahl best\ufffdtigt");
				mListener.onListDialogPositiveClick(ListDialog.this);
			}
		});
		return fsbuilder.create();
	}

	// diese Funktion dient dazu aus der Auswahl der Liste eine Aktion auszuführen:
	private void action() {
		// Only map mode commits; a map item click has already written and committed MAPI itself.
		if (karte) {
				editor.commit();
		}
	}

	private void prepareList() {
		
		if (karte) {
			if (kartenpfade.length > 0) {
				// -1 means no item is preselected.
				fsbuilder.setSingleChoiceItems(kartenpfade, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								chosen = kartenpfade[which];
								Log.d("LISTD", "ich habe den Kartenpfad ge\ufffdndert auf " 
										+ chosen);
								// Stores the chosen map path under MAPI in the "waldkarte"
								// preferences, then notifies the host at once and closes the
								// dialog, without waiting for OK.
								editor.putString("MAPI",
										chosen);
								editor.commit();

								mListener.onListDialogPositiveClick(ListDialog.this);
								dialog.dismiss();
							}
						});
			} else {
				// keine Kartendateien verfügbar
				fsbuilder.setMessage(R.string.ladekarte);

			}

							// Knopf um Kartendatei zu laden
			fsbuilder.setNeutralButton(R.string.loadmap,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// lade neue Datei
								Intent intent = new Intent(
										getActivity()
												.getApplicationContext(),
										DateienListe.class);
								// Opens DateienListe to load another map file.
								startActivity(intent);
							}
						});
			
		} else {
			// keine Karte bedeutet jetzt GPX-Dateien, die angezeigt werden.
			String[] dateipfade = gpxpfade;
			if (dateipfade.length >0 ) {
				// One scan of the storage for all entries.
				ArrayList<String> gpxdateien = daba.getgpxfilesfast();
				for (int i = 0; i<dateipfade.length; i++) {
					// Entries are taken by index from getgpxfilesfast(), which must hold at least
					// as many items as gpxpfade. The array passed in the arguments is overwritten
					// in place.
					dateipfade[i] = gpxdateien.get(i);
				}
				
				fsbuilder.setSingleChoiceItems(dateipfade, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						

							// Only records the choice; nothing is stored and the dialog stays open
							// until a button is pressed.
							chosen = dateipfade[which];	
					}
				});
			}
			// Knopf abbrechen
			fsbuilder.setNegativeButton(R.string.abbrechen,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// brich ab
						}
					});
		}
	}

	


}
