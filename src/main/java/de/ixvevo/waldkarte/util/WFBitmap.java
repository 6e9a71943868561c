/*
 * Android-backed mapsforge bitmap reporting its size straight from the wrapped Android bitmap.
 */
package de.ixvevo.waldkarte.util;

import org.mapsforge.map.android.graphics.AndroidBitmap;

public class WFBitmap extends AndroidBitmap {
@Override public int getHeight()

    {return this.bitmap.getHeight();}

    @Override public int getWidth(){
        return this.bitmap.getWidth();
    }
}
