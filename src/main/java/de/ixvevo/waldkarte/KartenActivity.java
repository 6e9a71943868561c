/*
 * Runs the map screen. On creation it prepares the mapsforge graphics factory and seeds rescue
 * points into DatenBank when there are none. It then builds a Karte from the map path stored under
 * the preference key MAPI. zeigeKarte rebuilds the layer stack from scratch: the rendered map, an
 * invisible tap layer, rescue-point markers and pile markers. If the map file cannot be opened,
 * zeigeKarte opens the map choice instead. Menu items mostly set static flags in UserChoice, and
 * the dialog callbacks store a new pile, redraw after a map or GPX choice, or write a moved pile's
 * position.
 */
package de.ixvevo.waldkarte;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import de.ixvevo.waldkarte.util.Utils;

/*
 * Die Kartenansicht: die gewählte .map-Datei mit Rettungspunkten und Poltern, der Start der App
 */
public class KartenActivity extends FragmentActivity implements KartenListener,
		ListDialog.ListDialogListener, WFDialogListener {

	static final String TAG = KartenActivity.class.getSimpleName();
	/**
	 * Package name checked for a launch intent in onCreate; only the result decides whether the
	 * waldfliege menu item is visible.
	 */
	static final String WALDFLIEGE = "de.forstbetriebsgemeinschaft.fbgeichstaett";
	/**
	 * Dialog id put into the WFDialog arguments and compared in onWFDialogPositiveClick to
	 * recognise the pile-placing confirmation.
	 */
	private static final int DID_POLTER = 1;
	/**
	 * Zoom level applied each time zeigeKarte shows a map.
	 */
	private static final byte ZOOM = 14;

	private DatenBank daba;
	private Karte karte;
	/**
	 * Created once in onCreate and reused for every map shown; zeigeKarte purges it before each
	 * new map and onDestroy destroys it.
	 */
	private TileCache tileCache;
	// die Polter-Marker nach ihrer Datenbank-ID, zum Verschieben
	private HashMap<String, Marker> polterMarker = new HashMap<String, Marker>();
	/**
	 * Tap position kept between the tap layer's confirmation dialog and onWFDialogPositiveClick,
	 * which only receives the dialog's bundle.
	 */
	private LatLong neuerPolter;

	/**
	 * Der Ordner für heruntergeladene Karten auf dem externen Speicher.
	 */
	public static File kartenordner() {
		// mkdirs creates Waldkarte and any missing parents, so callers can list or write into the
		// folder at once; an existing folder is left unchanged.
		File ordner = new File(Environment.getExternalStorageDirectory(), "Waldkarte");
		ordner.mkdirs();
		return ordner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The graphics factory must exist before Karte, the tile layer or any marker is built.
		AndroidGraphicFactory.createInstance(getApplication());
		daba = DatenBank.getInstance(this);
		// Seeding only an empty table keeps restarts from adding the rescue points a second time.
		if (daba.countRP() == 0) {
			daba.insertRP(this);
		}
		UserChoice.waldfliege = getPackageManager().getLaunchIntentForPackage(WALDFLIEGE) != null;
		// With no map chosen yet the path is empty, MapFile fails in zeigeKarte, and the map
		// choice opens.
		String pfad = getSharedPreferences("waldkarte", MODE_PRIVATE).getString("MAPI", "");
		karte = new Karte(this, this, pfad);
		karte.setClickable(true);
		setContentView(karte);
		// The cache takes its tile size and overdraw factor from Karte's model, so it is built
		// after Karte and before zeigeKarte, which purges it.
		tileCache = AndroidUtil.createTileCache(this, "karte",
				karte.getModel().displayModel.getTileSize(), 1f,
				karte.getModel().frameBufferModel.getOverdrawFactor(), false);
		zeigeKarte(pfad);
	}

	// zeigt die Karte pfad mit allen Punkten; ohne brauchbare Karte öffnet sich die Kartenwahl
	private void zeigeKarte(String pfad) {
		// Destroying and clearing every old layer, the cache and the marker map lets repeated
		// calls start from an empty map instead of stacking a second set of layers.
		Layers layers = karte.getLayerManager().getLayers();
		for (Layer layer : layers) {
			layer.onDestroy();
		}
		layers.clear();
		tileCache.purge();
		polterMarker.clear();

		MapFile mapFile;
		try {
			mapFile = new MapFile(new File(pfad));
		} catch (Exception e) {
			Log.d(TAG, "keine Karte: " + e);
			kartenWahl();
			return;
		}
		// Added first, so the tiles lie beneath the tap layer and all markers.
		TileRendererLayer tileLayer = new TileRendererLayer(tileCache, mapFile,
				karte.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
		tileLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);
		layers.add(tileLayer);
		// Centers on the middle of the file's bounding box; for example, a box from 48.88 to 48.90
		// north has its center at 48.89.
		karte.setCenter(mapFile.boundingBox().getCenterPoint());
		karte.setZoomLevel(ZOOM);

		// nimmt im Setzmodus den Tipp auf die Karte entgegen
		layers.add(new Layer() {
			@Override
			public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
			}

			@Override
			public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
				// Outside placing mode the tap is not consumed and stays free for the markers.
				if (!UserChoice.poltersetzen) {
					return false;
				}
				// Stored here because the confirmation callback gets only the bundle, not the tap
				// position.
				neuerPolter = tapLatLong;
				Bundle args = new Bundle();
				args.putInt("DID", DID_POLTER);
				args.putString("title", getString(R.string.poltersetzen));
				args.putString("message", getString(R.string.neuerpolter) + " " + tapLatLong);
				args.putString("posbut", getString(R.string.ok));
				args.putString("negbut", getString(R.string.abbrechen));
				args.putString("intent", "poltersetzen");
				WFDialog dialog = new WFDialog();
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), "polter");
				return true;
			}
		});

		// Rescue points are added before the piles, so they come first among the markers.
		for (GeoPunkt rp : daba.getRPs()) {
			layers.add(Utils.createRPMarker(this, R.drawable.rettungspunkt, rp, latLong(rp)));
		}
		// The ids are gathered and the cursor is closed before any zeigePolter call, so no
		// getPolter query runs while this cursor is still open.
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = daba.queryPolt();
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndex(DatenBank._id)));
		}
		cursor.close();
		for (String id : ids) {
			zeigePolter(id);
		}
	}

	/**
	 * Loads one pile by id and adds its marker on top of the layer stack. The marker is recorded
	 * under the same id so that onStartMoving can find it later.
	 */
	private void zeigePolter(String id) {
		GeoPunkt polter = daba.getPolter(id);
		Marker marker = Utils.createPolterMarker(this, R.drawable.polter, polter, latLong(polter));
		polterMarker.put(id, marker);
		karte.getLayerManager().getLayers().add(marker);
	}

	// gps_y ist Nord, gps_x ist Ost
	private static LatLong latLong(GeoPunkt punkt) {
		// For example, gps_y "48.891" and gps_x "11.181" give LatLong(48.891, 11.181); a null or
		// non-numeric string throws from parseDouble.
		return new LatLong(Double.parseDouble(punkt.getGps_y()), Double.parseDouble(punkt.getGps_x()));
	}

	// die Kartenwahl: die .map-Dateien auf dem Speicher
	private void kartenWahl() {
		// The tag "karte" is what onListDialogPositiveClick uses to tell this choice apart from
		// the GPX choice.
		listDialog(R.string.kartew, "pfade", daba.getmapfilesfast().toArray(new String[0]), "karte");
	}

	/**
	 * The paths go under the key schluessel, and the fragment tag tells the positive-click
	 * callback which list was answered.
	 */
	private void listDialog(int titel, String schluessel, String[] pfade, String tag) {
		Bundle args = new Bundle();
		args.putString("title", getString(titel));
		args.putStringArray(schluessel, pfade);
		ListDialog dialog = new ListDialog();
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), tag);
	}

	// zeichnet die Track- und Routenpunkte der GPX-Datei als Linie
	private void zeigeGpx(String pfad) {
		Polyline linie = new Polyline(Utils.createPaint(Color.BLUE, 5, Style.STROKE),
				AndroidGraphicFactory.INSTANCE);
		try {
			InputStream in = new FileInputStream(pfad);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// Only trkpt and rtept start tags are used, in document order; waypoints and all other
			// elements are skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG
						&& (parser.getName().equals("trkpt") || parser.getName().equals("rtept"))) {
					// A missing or non-numeric lat or lon throws, the catch returns, and the
					// partly filled line is never added.
					linie.addPoint(new LatLong(Double.parseDouble(parser.getAttributeValue(null, "lat")),
							Double.parseDouble(parser.getAttributeValue(null, "lon"))));
				}
			}
			in.close();
		} catch (Exception e) {
			Log.d(TAG, "GPX nicht lesbar: " + e);
			return;
		}
		// A file without track or route points adds no layer at all.
		if (!linie.getLatLongs().isEmpty()) {
			karte.getLayerManager().getLayers().add(linie);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_karte, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The flag was set once in onCreate from the package lookup.
		menu.findItem(R.id.waldfliege).setVisible(UserChoice.waldfliege);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.kartewahl:
			kartenWahl();
			return true;
		case R.id.gpx:
			listDialog(R.string.gpxw, "gpxpfade", daba.getgpxfilesfast().toArray(new String[0]), "gpx");
			return true;
		case R.id.poltersetzen:
			// Turns on placing mode; the next map tap opens the confirmation dialog.
			UserChoice.poltersetzen = true;
			return true;
		case R.id.polterschieben:
			// Moving a pile also turns pile info off.
			UserChoice.premove = true;
			UserChoice.infos = false;
			return true;
		case R.id.waldfliege:
			UserChoice.edit = true;
			return true;
		case R.id.polterliste:
			startActivity(new Intent(this, KartenListe.class));
			return true;
		case R.id.loadmap:
			startActivity(new Intent(this, DateienListe.class));
			return true;
		case R.id.impressum:
			startActivity(new Intent(this, Impressum.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onListDialogPositiveClick(DialogFragment dialog) {
		// The GPX choice draws a line over the current map; every other list is the map choice,
		// which rebuilds the whole map.
		if ("gpx".equals(dialog.getTag())) {
			zeigeGpx(ListDialog.getChosen());
		} else {
			// The map is taken again from MAPI rather than from the dialog, so it shows whatever
			// path is stored there at this point.
			zeigeKarte(getSharedPreferences("waldkarte", MODE_PRIVATE).getString("MAPI", ""));
		}
	}

	@Override
	public void onListDialogNegativeClick(DialogFragment dialog) {
	}

	@Override
	public void onWFDialogPositiveClick(DialogFragment dialog, Bundle infos) {
		// Only the pile confirmation is handled; other dialog ids do nothing.
		if (infos.getInt("DID") == DID_POLTER) {
			GeoPunkt polter = new GeoPunkt();
			// Longitude goes into gps_x and latitude into gps_y, the same order latLong reads them
			// back in.
			polter.setGps_x("" + neuerPolter.longitude);
			polter.setGps_y("" + neuerPolter.latitude);
			daba.insertGeoPunkt(polter);
			// Placing mode ends after one pile, so each further pile needs the menu again.
			UserChoice.poltersetzen = false;
			// DatenBank.getRowid is used as the new pile's id, and only its marker is added
			// instead of rebuilding the whole map.
			zeigePolter("" + DatenBank.getRowid());
		}
	}

	@Override
	public void onStartMoving(LatLong myPosition) {
		// No marker is found when polterid is empty or unknown, and then nothing moves.
		Marker marker = polterMarker.get(UserChoice.polterid);
		if (marker != null) {
			marker.setLatLong(myPosition);
			marker.requestRedraw();
		}
	}

	@Override
	public void onStillMoving(LatLong myPosition) {
	}

	@Override
	public void onStopMoving(LatLong myPosition) {
		// Without a position or a chosen pile nothing is stored.
		if (myPosition == null || UserChoice.polterid.isEmpty()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(DatenBank.C_GPSX, "" + myPosition.longitude);
		values.put(DatenBank.C_GPSY, "" + myPosition.latitude);
		// The coordinates are stored as decimal strings in the same columns as a new pile uses.
		daba.updateSome(UserChoice.polterid, values);
		// Reused to move the marker to the position just stored.
		onStartMoving(myPosition);
	}

	@Override
	protected void onDestroy() {
		// Karte and its layers are destroyed before the cache they draw from, then the activity.
		karte.destroyAll();
		tileCache.destroy();
		super.onDestroy();
	}
}
