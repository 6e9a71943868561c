/*
 * Covers the imprint screen's links, DatenBank.checksdId with unmounted and with mounted storage,
 * and KartenFile.calculateSha1 on a readable and an unreadable file. Each link is first given a
 * matching resolver entry in the shadow package manager, so the click has an activity to start.
 * The phone test shows that a tap starts nothing until a dialer is registered for the number's tel
 * URI.
 */
package de.ixvevo.waldkarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class GrundlagenTest extends WaldkarteTest {

	@Test
	public void impressumStartetMailBrowserUndTelefon() {
		// One ResolveInfo is registered for the publisher's page and the two credit pages below.
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.herausgeber.example"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "browser.Start";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
		for (String seite : new String[] { "http://www.openstreetmap.org/copyright",
				"https://github.com/mapsforge/mapsforge/graphs/contributers" }) {
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(seite)), info);
		}
		Impressum impressum = Robolectric.setupActivity(Impressum.class);

		impressum.findViewById(R.id.herausmail).performClick();
		Intent mail = shadowOf(impressum).getNextStartedActivity();
		// The mail is sent through a chooser that wraps an ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent senden = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, senden.getAction());
		assertEquals("kontakt@herausgeber.example", senden.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		impressum.findViewById(R.id.herusweb).performClick();
		assertEquals(browser.getData(), shadowOf(impressum).getNextStartedActivity().getData());
		impressum.findViewById(R.id.openstreet).performClick();
		assertEquals("www.openstreetmap.org", shadowOf(impressum).getNextStartedActivity().getData().getHost());
		impressum.findViewById(R.id.mapsforge).performClick();
		assertEquals("github.com", shadowOf(impressum).getNextStartedActivity().getData().getHost());

		// without a dialer the tap starts nothing
		shadowOf(app).checkActivities(true);
		impressum.findViewById(R.id.herausadphone).performClick();
		assertNull(shadowOf(impressum).getNextStartedActivity());

		// The tel URI is built from the number shown in the view, so the test follows whatever
		// text the layout holds.
		Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((TextView) impressum.findViewById(R.id.herausadphone)).getText()));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(dialer, info);
		impressum.findViewById(R.id.herausadphone).performClick();
		Intent waehlen = shadowOf(impressum).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, waehlen.getAction());
		assertEquals("tel:" + ((TextView) impressum.findViewById(R.id.herausadphone)).getText(), waehlen.getDataString());
	}

	@Test
	public void checksdIdOhneSpeicherGibtFalseMitLog() {
		// Storage that is not mounted must make checksdId give up at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ProtLog log = new ProtLog();

		assertFalse(daba.checksdId("0123", false, log));
		// Only the start of the message is matched.
		assertTrue(log.getLog().contains("Die SD-Karte ist nicht verf"));
	}

	@Test
	public void checksdIdOhneSdKarteGibtFalseMitDenSchrittenImLog() {
		// Mounted storage without an SD card still fails, but the log must record the steps taken
		// on the way.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProtLog log = new ProtLog();

		assertFalse(daba.checksdId("0123", false, log));
		assertTrue(log.getLog(), log.getLog().contains(" memBLk mmcblk"));
		assertTrue(log.getLog(), log.getLog().contains(" Methode1 CID of the MMC =: "));
	}

	@Test
	public void calculateSha1GibtDenDigestDerDatei() {
		// Only the path matters for calculateSha1, so all other fields are left null or false.
		KartenFile datei = new KartenFile(null, null, null, null, null, false, false);
		datei.setPfad("src/test/data/eichstaett.map");

		// The same digest of the test map that KatalogTest puts into its catalogue.
		assertEquals("a55d1e22342e3c222dc848f0f5c4f0521597956e", datei.calculateSha1());
	}

	@Test
	public void calculateSha1EinerUnlesbarenDateiGibtLeer() throws Exception {
		KartenFile datei = new KartenFile(null, null, null, null, null, false, false);
		// opens, but reading from its start fails with an I/O error
		datei.setPfad("/proc/self/mem");
		// Run on a daemon thread with a ten-second limit, so a read that never returns cannot hold
		// up the test run.
		FutureTask<String> sha1 = new FutureTask<String>(datei::calculateSha1);
		Thread rechner = new Thread(sha1);
		rechner.setDaemon(true);
		rechner.start();

		// A read error yields an empty string instead of an exception.
		assertEquals("", sha1.get(10, TimeUnit.SECONDS));
	}
}
