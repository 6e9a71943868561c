package de.ixvevo.waldkarte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared set-up: a fresh DatenBank and UserChoice for each test, and a wait for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class WaldkarteTest {

	protected Application app;
	protected DatenBank daba;

	@Before
	public void frisch() throws Exception {
		Field instanz = DatenBank.class.getDeclaredField("mInstance");
		instanz.setAccessible(true);
		instanz.set(null, null);
		UserChoice.move = false;
		UserChoice.premove = false;
		UserChoice.edit = false;
		UserChoice.poltersetzen = false;
		UserChoice.waldfliege = false;
		UserChoice.infos = true;
		UserChoice.polterid = "";
		UserChoice.startlatlong = null;
		app = RuntimeEnvironment.getApplication();
		daba = DatenBank.getInstance(app);
	}

	/** The test map, copied to ordner. */
	protected static File testKarte(File ordner) throws Exception {
		File ziel = new File(ordner, "eichstaett.map");
		Files.copy(new File("src/test/data/eichstaett.map").toPath(), ziel.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return ziel;
	}

	/** Runs the main looper until bedingung holds (background tasks post their results there). */
	protected static void warte(BooleanSupplier bedingung) throws InterruptedException {
		for (int i = 0; i < 400 && !bedingung.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** KartenActivity started on the test map, as MAPI names it. */
	protected KartenActivity starteKarte() throws Exception {
		File datei = testKarte(KartenActivity.kartenordner());
		app.getSharedPreferences("waldkarte", Context.MODE_PRIVATE).edit().putString("MAPI", datei.getPath()).commit();
		KartenActivity activity = Robolectric.setupActivity(KartenActivity.class);
		// taps are read against the frame buffer; its next frame waits until the screen drew the last
		Karte karte = karte(activity);
		Canvas canvas = new Canvas(Bitmap.createBitmap(karte.getWidth(), karte.getHeight(), Bitmap.Config.ARGB_8888));
		warte(() -> {
			karte.draw(canvas);
			return karte.getModel().frameBufferModel.getMapPosition() != null;
		});
		return activity;
	}

	/** WaldFliege is another app: Robolectric's package manager learns a launcher activity for it. */
	protected static void waldfliegeInstallieren(Context context) {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ComponentName start = new ComponentName(KartenActivity.WALDFLIEGE, KartenActivity.WALDFLIEGE + ".Start");
		pm.addActivityIfNotPresent(start);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(start, filter);
	}

	protected static Karte karte(KartenActivity activity) {
		return (Karte) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The map's layers of one kind, bottom first. */
	protected static <T> ArrayList<T> ebenen(Karte karte, Class<T> art) {
		ArrayList<T> ebenen = new ArrayList<T>();
		for (Layer layer : karte.getLayerManager().getLayers()) {
			if (art.isInstance(layer)) {
				ebenen.add(art.cast(layer));
			}
		}
		return ebenen;
	}

	/** The screen point of a marker's icon centre (its bottom edge stands on its position). */
	protected static Point mitte(Karte karte, Marker marker) {
		Point p = karte.getMapViewProjection().toPixels(marker.getLatLong());
		return new Point(p.x, p.y - marker.getBitmap().getHeight() / 2.0);
	}

	protected static Point punkt(Karte karte, LatLong latLong) {
		return karte.getMapViewProjection().toPixels(latLong);
	}

	protected static void beruehre(Karte karte, int aktion, Point p) {
		long jetzt = SystemClock.uptimeMillis();
		karte.dispatchTouchEvent(MotionEvent.obtain(jetzt, jetzt, aktion, (float) p.x, (float) p.y, 0));
	}

	/** A single tap, confirmed once the double-tap time has passed. */
	protected static void tippe(Karte karte, Point p) {
		beruehre(karte, MotionEvent.ACTION_DOWN, p);
		beruehre(karte, MotionEvent.ACTION_UP, p);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
