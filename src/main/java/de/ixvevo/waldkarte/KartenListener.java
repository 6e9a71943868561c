/*
 * Callbacks reporting the position as movement starts, continues and stops.
 */
package de.ixvevo.waldkarte;

import org.mapsforge.core.model.LatLong;

public interface KartenListener {

	public void onStartMoving(LatLong myPosition);

	public void onStillMoving(LatLong myPosition);

	public void onStopMoving(LatLong myPosition);
}
