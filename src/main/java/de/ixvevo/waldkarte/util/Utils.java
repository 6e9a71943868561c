/*
 * Static helpers that turn Android drawables and text views into mapsforge markers and paints,
 * picking the drawable lookup that suits the running API level. The polter and RP markers render a
 * centered label over an icon into a bitmap through viewToBitmap. Their tap handlers read and
 * change the shared static flags in UserChoice. A tap can show an info toast, launch another app
 * with the record ID, or record the polter ID and tap position and switch premove to move. All
 * markers shift up by half their bitmap height, so the image's bottom edge sits on the coordinate.
 */
package de.ixvevo.waldkarte.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.ixvevo.waldkarte.R;
import de.ixvevo.waldkarte.DatenBank;
import de.ixvevo.waldkarte.GeoPunkt;
import de.ixvevo.waldkarte.UserChoice;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

public final class Utils {
    public static int RETTUNG = 1;
    public static int POLTER = 2;
    private static final String AUTHORITY =
            "de.forstbetriebsgemeinschaft.fbgeichstaett.fbgeidatenprovider";
    private static final String DATABASE ="Holzliste";

    private static Uri wfuri = Uri.parse("content://" + AUTHORITY + "/" + DATABASE);






    public static void enableHome (Activity activity) {

        // getActionBar exists only from API 11 on, so older devices skip the up-button setup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable){
        // setBackground arrived in API 16; older releases need the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else{
            view.setBackgroundDrawable(drawable);
        }
    }



    public static Marker createMarker(Context context, int drawable, LatLong latLong) {
        Bitmap bitmap;
        // Context.getDrawable exists only from API 21; earlier releases go through Resources.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bitmap = AndroidGraphicFactory.convertToBitmap(context.getDrawable(drawable));
        } else {
            bitmap = AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(drawable));
        }
        // Marker centers the bitmap on the point, so an offset of minus half the height lifts it.
        // A 40 px bitmap is then drawn from 40 px above the point down to the point.
        return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2);
    }

    public static Paint createPaint(int color, int strokeWidth, Style style) {
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        return paint;
    }

    public static Marker createTappableMarker(Context context, int drawable, LatLong latLong) {

        DatenBank.getInstance(context);

        Bitmap bitmap;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bitmap = AndroidGraphicFactory.convertToBitmap(context.getDrawable(drawable));
        } else {
            bitmap = AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(drawable));
        }

        // Same icon and anchor as createMarker, but the marker also reports taps.
        return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
            @Override
            public boolean onTap(LatLong tapLatLong, Point layerPoint, Point tapPoint) {



                // The tap is consumed only on a hit while poltersetzen is false. Returning false
                // lets the tap reach other layers.
                if (contains(layerPoint, tapPoint) && !UserChoice.poltersetzen) {
                   Log.w("Tapp", "The Marker was touched with onTap: " + getLatLong().toString() +
                            " tappoint = " + tapPoint);
                    return true;
                }

                return false;
            }

        };
    }


    /**
     * Renders the polter number over the icon and returns a marker whose tap handler drives the
     * info, edit and move modes. Several of these modes can run on one tap, in that order.
     */
    public static  Marker createPolterMarker(Context context, int polterIcon, final GeoPunkt geoPunkt, LatLong latLong) {

        TextView tv = new TextView(context);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(tv, context.getDrawable(polterIcon));
        } else {
            setBackground(tv, context.getResources().getDrawable(polterIcon));
        }


        tv.setGravity(Gravity.CENTER);
        tv.setMaxEms(20);
        tv.setTextSize(15);
        tv.setTextColor(Color.BLACK);
        if (geoPunkt.getPolternr() != null) {
            tv.setText(geoPunkt.getPolternr());
        }
        Bitmap b = viewToBitmap(context, tv);
        // Adds a mapsforge reference to the bitmap now held by the marker.
        b.incrementRefCount();
        return new Marker(latLong, b, 0, -b.getHeight() / 2) {
            @Override
            public boolean onLongPress(LatLong latLong2, Point layerXY, Point tapXY) {
                return false;
            }

            @Override
            public boolean onTap(LatLong startlatlong, Point layerXY, Point tapXY) {
                if (contains(layerXY, tapXY)) {

                    if (UserChoice.infos) {

                        Log.d("UTILS", "infos");
                        String lief;
                        if (geoPunkt.getHerkunft() != null) {
                            lief = geoPunkt.getHerkunft();
                        } else {
                            lief = "";
                        }
                        // Example: herkunft "A", number "12" and info "x" give "A <poltnr>12 x
                        // <latlong>". A missing herkunft leaves a leading space.
                        Toast.makeText(context, lief + " " + context.getResources().getString(R.string.poltnr) + geoPunkt.getPolternr() + " " + geoPunkt.getInfo() + " " + this.getLatLong().toString(), Toast.LENGTH_LONG).show();
                    }

		/*
         * öffnet entsprechendes Polter in WaldFliege
		 */
                    if (UserChoice.edit) {

                        Log.d("UTILS","ontouch edit Datenbankid "+geoPunkt.getTapindex());
                        Intent intent = new Intent();
                        if (UserChoice.waldfliege) {
                            // edit is cleared before the launch, so a second tap does not open the
                            // app again.
                            UserChoice.edit = false;
                            PackageManager pm = context.getApplicationContext().getPackageManager();
                            try {
                                intent = pm.getLaunchIntentForPackage("de.forstbetriebsgemeinschaft.fbgeichstaett");
                                // A null launch intent is sent into the same catch as a missing
                                // package. The tap then counts as handled and nothing opens.
                                if (null == intent) {
                                    throw new PackageManager.NameNotFoundException();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // WaldFliege is not installed, nothing to open
                                return true;
                            }
                            // NEW_TASK is needed because the context need not be an Activity.
                            // CLEAR_TASK drops any task that app already has open.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The tap index must parse as a long, or NumberFormatException ends
                            // the tap handler.
                            intent.putExtra("ID", Long.parseLong(geoPunkt.getTapindex()));
                            context.startActivity(intent);
                            UserChoice.infos = true;
                        }

                    }





                    if (UserChoice.premove) {
                        // Parsing and re-stringifying normalizes the ID, so "007" becomes "7".
                        UserChoice.polterid = "" + Long.parseLong(geoPunkt.getTapindex());
                        Log.d("UTILS"," id = "+UserChoice.polterid+" premove geoPoint = "+startlatlong.toString());

                        UserChoice.startlatlong = startlatlong;
                        Toast.makeText(context, context.getResources().getString(R.string.jetztschieben), Toast.LENGTH_SHORT).show();
                        // Moves from the premove state to move, storing the start position and ID
                        // for whatever handles move.
                        UserChoice.premove = false;
                        UserChoice.move = true;

                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Like createPolterMarker, but with larger text and a bitmap drawn via the application
     * context. Its tap always shows the info toast, whatever the flags say.
     */
    public static Marker createRPMarker(Context context, int polterIcon, final GeoPunkt geoPunkt, LatLong latLong) {

        Context c = context.getApplicationContext();
        TextView tv = new TextView(context);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(tv, context.getDrawable(polterIcon));
        } else {
            setBackground(tv, context.getResources().getDrawable(polterIcon));
        }
        tv.setGravity(Gravity.CENTER);
        tv.setMaxEms(20);
        tv.setTextSize(20);
        tv.setTextColor(Color.BLACK);
        if (geoPunkt.getPolternr() != null) {
            tv.setText(geoPunkt.getPolternr());
        }
        Bitmap b = viewToBitmap(c, tv);
        b.incrementRefCount();


        return new Marker(latLong, b, 0, -b.getHeight() / 2) {
            @Override
            public boolean onLongPress(LatLong latLong2, Point layerXY, Point tapXY) {
                return false;
            }

            @Override
            public boolean onTap(LatLong startlatlong, Point layerXY, Point tapXY) {
                if (contains(layerXY, tapXY)) {

                    Log.d("UTILS", "infos");
                    String lief;
                    if (geoPunkt.getHerkunft() != null) {
                        lief = geoPunkt.getHerkunft();
                        // The polter-number label is added only when herkunft is present. Without
                        // it the toast starts with just the number.
                        lief = lief + " " + context.getResources().getString(R.string.poltnr);

                    } else {
                        lief = "";
                    }
                    Toast.makeText(context, lief + " " + geoPunkt.getPolternr() + " " + geoPunkt.getInfo() + " " + this.getLatLong().toString(), Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    static Bitmap viewToBitmap(Context context, View view) {
        // A fresh view has measured size 0, and getSize(0) is 0. That equals an UNSPECIFIED spec
        // of size 0, so the view takes its natural size from its text and background.
        view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()),
                View.MeasureSpec.getSize(view.getMeasuredHeight()));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // The cache is copied because disabling the cache on the next line may free it.
        Drawable drawable = new BitmapDrawable(context.getResources(), android.graphics.Bitmap.createBitmap(view.getDrawingCache()));
        view.setDrawingCacheEnabled(false);
        return AndroidGraphicFactory.convertToBitmap(drawable);
    }

    private Utils() {
        // Throwing blocks instantiation even through reflection.
        throw new IllegalStateException();
    }


}
