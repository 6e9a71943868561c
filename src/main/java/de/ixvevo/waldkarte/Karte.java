/*
 * MapView subclass that takes over touch input while UserChoice.move is set. During a drag, each
 * move event's pixel position is converted to a LatLong and sent to the host activity through
 * onStartMoving. On finger-up, onStopMoving receives the last such position, and the shared
 * UserChoice fields are reset so that later touches go back to normal map handling.
 */
package de.ixvevo.waldkarte;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.util.MapViewProjection;

public class Karte extends MapView {

	Context context;
	private static final String AUTHORITY = "de.forstbetriebsgemeinschaft.fbgeichstaett.fbgeidatenprovider";

	private static final String DATABASE = "Holzliste";

	private static Uri wfuri = Uri.parse("content://" + AUTHORITY + "/" + DATABASE);
	private DatenBank daba;
	private KartenListener listenKarte;
	private Activity activity;
	private LatLong start = null;
	private LatLong end = null;
	private LatLong lastmove = null;

	private final MapViewProjection projection;
	private LatLong move;

	public Karte(Context context, Activity a, String dateiName) {
		// Chains to the two-argument constructor with the activity's application context, which
		// creates the projection and gets the database.
		this(a.getApplicationContext(), null);
		this.activity = a;
		Log.d("KARTE", "a =  " + a.getLocalClassName());
		// a must implement KartenListener, or this cast throws.
		listenKarte = (KartenListener) a;
		if (listenKarte == null)
			Log.d("KARTE", "listenKarte  = NULL ");
		else
			Log.d("KARTE", "listenKarte ist nicht NULL ");

	}

	public Karte(Context context, AttributeSet as) {
		super(context, as);
		this.context = context;
		projection = new MapViewProjection(this);
		daba = DatenBank.getInstance(context);

	}

	private String TAG = "KARTE";

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;

		if (UserChoice.move) {
			Log.d(TAG, "onTouch move");
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Log.d(TAG, "onTouch actionmove");

				// Positions are reported only after startlatlong has been set elsewhere; otherwise
				// the move is just logged.
				if (UserChoice.startlatlong != null) {
					start = UserChoice.startlatlong;
					Log.d(TAG, "onTouch start " + start);
					float x = event.getX();
					float y = event.getY();
					Log.d(TAG, "onTouch y " + y);

					// fromPixels turns view coordinates into a map position using the current zoom
					// and center.
					move = projection.fromPixels(x, y);
					Log.d(TAG, "onTouch move " + move.toString());
					listenKarte.onStartMoving(move);
					lastmove = move;
				} else {
					Log.d(TAG, "start ist null");
				}

			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Without a move in this gesture, end is null: lastmove is cleared after each drag.
				end = lastmove;

				listenKarte.onStopMoving(end);
				lastmove = null;
				UserChoice.startlatlong = null;
				UserChoice.polterid = "";
				UserChoice.move = false;
				// Leaves move mode, so later events reach MapView's own handler.
				UserChoice.infos = true;

			}

		} else if (event != null) {
			handled = super.onTouchEvent(event);

		}
		// In move mode every event counts as handled, so the map does not pan while a point is
		// dragged.
		return handled;

	}

}
