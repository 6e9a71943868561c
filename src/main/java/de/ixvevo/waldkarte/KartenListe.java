/*
 * Lists the rows from DatenBank.queryPolt, lets a long press delete or edit an entry, and has a
 * button that opens KartenActivity. onCreate binds the first cursor to a KartenAdapter, and
 * onResume builds a new cursor and adapter so that changes made in PunkteBearb show up on return.
 * The activity owns its current cursor: updateList closes the old one before replacing it, and
 * onDestroy closes the last one along with the database handle. An empty result shows the NO_HG
 * dialog both on creation and on every refresh.
 */
package de.ixvevo.waldkarte;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

public class KartenListe extends ListActivity {
	
	

	static final String TAG = KartenListe.class.getSimpleName();
	
	private DatenBank mapHandler;
	
	private Cursor mapCursor;
	/**
	 * ID of current line
	 */
	private long hg_ID = -1;
	private static final int NO_HG = 51;
	private static final int DIALOG_HGLOESCHEN = 52;
	private static final int DIALOG_ORGHG = 53;			
	private ListView listview = null;
	private KartenAdapter mapAdapter;
	private static EditText newHg;
	private Context context;
	private String[] hgitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maplist);
		mapHandler = DatenBank.getInstance(this);
		context = this;
		listview = getListView();
		registerForContextMenu(listview);
		mapCursor = mapHandler.queryPolt();
		// On Honeycomb and later the override below does not register the cursor, so this activity
		// must close it itself.
		startManagingCursor(mapCursor);
		mapAdapter = new KartenAdapter(
					this, mapCursor);
		listview.setAdapter(mapAdapter);

		if (mapAdapter.isEmpty()) {
			showDialog(NO_HG);
		}
		
		ImageButton mapButton = (ImageButton) findViewById(R.id.karte);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View v) {
			Intent intent = new Intent(KartenListe.this, KartenActivity.class);
			startActivity(intent);
		}
	});
	}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// This explicit close is needed because on newer platform versions the framework was
			// never given the cursor.
			mapCursor.close();
			mapHandler.close();
		}

		@Override
		protected void onResume() {
			super.onResume();
			// This runs after onCreate as well, so the first start queries twice; later resumes
			// pick up deletions and edits.
			updateList();
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.menu_hg, menu);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean result = true;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.delete:
				// info.id is the row id the adapter reports for the long-pressed entry, and it is
				// passed on as a string.
				hg_ID = info.id;
				mapHandler.deleteGeoPunkt("" + hg_ID);
				// The list is requeried so that the deleted row disappears at once.
				updateList();
				break;
			case R.id.edit:
				hg_ID = info.id;
				Intent intent = new Intent(context, PunkteBearb.class);
				intent.putExtra("ID", "" + hg_ID);
				startActivity(intent);
				break;
			default:
				// Items other than delete and edit fall back to the framework's handling.
				result = super.onContextItemSelected(item);
			}
			return result;
		}

		private void updateList() {
			// The old cursor is closed before it is replaced; otherwise it would stay open, since
			// nothing else manages it on newer versions.
			mapCursor.close();
			mapCursor = mapHandler.queryPolt();
			startManagingCursor(mapCursor);
			mapAdapter = new KartenAdapter(
					this, mapCursor);
				listview.setAdapter(mapAdapter);

			if (mapAdapter.isEmpty()) {
				showDialog(NO_HG);
			}
		}
		

		/**
		 * Below Honeycomb the framework ties the cursor to the activity lifecycle. From Honeycomb
		 * on, this call does nothing, and updateList and onDestroy close the cursor.
		 */
		@Override
		public void startManagingCursor(Cursor c) {
			/*
			 * Handle differences between Honeycomb (and above versions) and
			 * earlier versions.
			 */
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				super.startManagingCursor(c);
		}

		/**
		 * showDialog creates each id's dialog once through this method and reuses it afterwards;
		 * only NO_HG is built here.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog result = null;
			switch (id) {

			case NO_HG:
				AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
				abuilder.setTitle(R.string.app_name);
				abuilder.setMessage(R.string.delete);
				abuilder.setCancelable(true);
				abuilder.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							// The handler is empty, so a click only closes the dialog, which
							// AlertDialog buttons do by default.
							public void onClick(DialogInterface dialog, int id) {
								// dies ist noch nicht umgesetzt
							}
						});
				
				result = abuilder.create();
				

				break;

			default:
				// Unknown ids go to the framework, which creates no dialog for them.
				result = super.onCreateDialog(id);
				break;
			}
			return result;

		}

		

	

}
