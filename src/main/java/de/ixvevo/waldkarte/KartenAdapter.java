/*
 * Cursor adapter whose rows inflate the est_liste layout. Each row's text2 view gets one line
 * built from the _id, Polternummer, Info, GPS_E and GPS_N columns.
 */
package de.ixvevo.waldkarte;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class KartenAdapter extends CursorAdapter {

	private LayoutInflater inflator;

	
	
	public KartenAdapter(Context context, Cursor c) {
		super(context, c);
		this.inflator = LayoutInflater.from(context);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String polterangaben;
	
			// Every column must exist in the cursor. Example: _id 3, number 7, info a, GPS_E 11.2
			// and GPS_N 48.9 give "id: 3; 7 a, x: 11.2, y:48.9 ".
			polterangaben = "id: " + cursor.getString(cursor.getColumnIndex("_id")) + "; " + cursor.getString(cursor.getColumnIndex("Polternummer")) + " "
					+ cursor.getString(cursor.getColumnIndex("Info")) + ", " +"x: "+ cursor.getString(cursor.getColumnIndex("GPS_E")) + ", y:" + cursor.getString(cursor.getColumnIndex("GPS_N")) + " ";
	
		TextView textview1 = (TextView) view.findViewById(R.id.text2);
		textview1.setText(polterangaben);
		


	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent, so the list view sets the layout parameters when it adds the
		// row.
		View v = inflator.inflate(R.layout.est_liste, null);
		return v;
	}

	static class ViewHolder {
		TextView text2;


	}
}
