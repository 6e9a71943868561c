/*
 * Shows the publisher page and makes five text views clickable. One sends an email through a
 * chooser, three open web pages in a browser, and one opens the dialer with the number shown in
 * its view.
 */
package de.ixvevo.waldkarte;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Impressum extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.impressum);
	
	TextView email = (TextView) findViewById(R.id.herausmail);
    email.setClickable(true);
    email.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent eIntent = new Intent();  
			eIntent.setAction(Intent.ACTION_SEND);  
			// The send intent is wrapped in a chooser so the user picks the mail app.
			eIntent.setType("text/html");  
			eIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"kontakt@herausgeber.example"});  
			startActivity(Intent.createChooser(eIntent, "Interesse an WaldFliege"));  
			
		}
	});
    
    
    TextView webpage = (TextView) findViewById(R.id.herusweb);
    webpage.setClickable(true);
    webpage.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		     String link = "http://www.herausgeber.example";
		     
		     Uri page = Uri.parse(link);
		     Intent intent = new Intent(Intent.ACTION_VIEW, page);
		     // resolveActivity returns null when no app handles the intent, so the click does
		     // nothing instead of throwing ActivityNotFoundException.
		     if (intent.resolveActivity(getPackageManager())   != null) {
		        startActivity(intent);
		     }
		   }

		} );
    
   TextView openstreet = (TextView) findViewById(R.id.openstreet);
   openstreet.setClickable(true);
   openstreet.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		     String link = "http://www.openstreetmap.org/copyright";
		     Uri page = Uri.parse(link);
		     Intent intent = new Intent(Intent.ACTION_VIEW, page);
		     if (intent.resolveActivity(getPackageManager())   != null) {
		        startActivity(intent);
		     }
		   }

		} );
   TextView mapsforge = (TextView) findViewById(R.id.mapsforge);
   mapsforge.setClickable(true);
   mapsforge.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		     String link = "https://github.com/mapsforge/mapsforge/graphs/contributers";
		     
		     Uri page = Uri.parse(link);
		     Intent intent = new Intent(Intent.ACTION_VIEW, page);
		     if (intent.resolveActivity(getPackageManager())   != null) {
		        startActivity(intent);
		     }
		   }

		} );
   
   
   // Declared final because the anonymous listener reads its text.
   final TextView phone = (TextView) findViewById(R.id.herausadphone);
   phone.setClickable(true);
   phone.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// The number is read from the view's text at click time. ACTION_DIAL only prefills the
			// dialer, so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone.getText().toString()));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	} );
	
	
	}

}
