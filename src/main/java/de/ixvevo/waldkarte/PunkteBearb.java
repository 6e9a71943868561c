/*
 * Edits the number, origin and info of one pile. The row id from the intent extra ID loads the
 * GeoPunkt, and its three texts fill the fields. The save button writes the fields back into that
 * same object and stores it under the id before closing. Every other field keeps its loaded value
 * because the object is updated in place.
 */
package de.ixvevo.waldkarte;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/*
 * bearbeitet Polternummer, Herkunft und Info eines Polters; Koordinaten und tapindex bleiben
 */
public class PunkteBearb extends Activity {

	private DatenBank daba;
	private GeoPunkt polter;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punktebearb);
		daba = DatenBank.getInstance(this);
		// ID must be a numeric row id, since saving runs it through Long.parseLong.
		id = getIntent().getStringExtra("ID");
		polter = daba.getPolter(id);

		final EditText polternr = (EditText) findViewById(R.id.polternr);
		final EditText herkunft = (EditText) findViewById(R.id.herkunft);
		final EditText info = (EditText) findViewById(R.id.info);
		polternr.setText(polter.getPolternr());
		herkunft.setText(polter.getHerkunft());
		info.setText(polter.getInfo());

		Button speichern = (Button) findViewById(R.id.speichern);
		speichern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				polter.setPolternr(polternr.getText().toString());
				polter.setHerkunft(herkunft.getText().toString());
				polter.setInfo(info.getText().toString());
				// The whole object is written back, so coordinates and the other unedited fields
				// keep their loaded values.
				daba.updateGeoPunkt(Long.parseLong(id), polter);
				finish();
			}
		});
	}
}
