package de.ixvevo.waldkarte;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not a test (the test run leaves it out): KartenActivity, the launcher, under
 * Robolectric on the map file that -Dkarte names (default: the test map). It writes a screenshot
 * to target/karte.png and prints what the screen holds.
 * mvn test -Dtest=KartenStart [-Dkarte=/path/to/file.map]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KartenStart extends WaldkarteTest {

	@Test
	public void start() throws Exception {
		waldfliegeInstallieren(app);
		File datei = new File(System.getProperty("karte", "src/test/data/eichstaett.map"));
		app.getSharedPreferences("waldkarte", Context.MODE_PRIVATE).edit()
				.putString("MAPI", datei.getAbsolutePath()).commit();

		KartenActivity activity = Robolectric.setupActivity(KartenActivity.class);
		View bildschirm = activity.getWindow().getDecorView();
		Bitmap bild = Bitmap.createBitmap(bildschirm.getWidth(), bildschirm.getHeight(), Bitmap.Config.ARGB_8888);
		// the map draws its tiles in the background: let it work, showing each frame
		for (int i = 0; i < 40; i++) {
			bildschirm.draw(new Canvas(bild));
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		bildschirm.draw(new Canvas(bild));
		File png = new File("target/karte.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Waldkarte: " + activity.getTitle() + ", Karte " + datei.getAbsolutePath());
		Karte karte = karte(activity);
		for (Layer layer : karte.getLayerManager().getLayers()) {
			if (layer instanceof TileRendererLayer) {
				System.out.println("  Kartenebene, Mitte " + karte.getModel().mapViewPosition.getCenter()
						+ ", Zoom " + karte.getModel().mapViewPosition.getZoomLevel());
			} else if (layer instanceof Marker) {
				System.out.println("  Marker bei " + layer.getPosition());
			}
		}
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("  Dialog offen: keine brauchbare Karte, Kartenwahl");
		}
		System.out.println("Bildschirmfoto: " + png.getAbsolutePath());
	}
}
