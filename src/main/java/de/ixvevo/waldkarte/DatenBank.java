/*
 * Keeps one SQLite helper for the whole app, holding three tables: recorded points, rescue points
 * loaded from an XML asset, and records of map files. Rescue points flow from the asset through
 * RPParser into GeoPunkt objects and then into their table, while single points are inserted and
 * then given their own row id as tapindex. Map file rows are first inserted with only a name and
 * then filled in by an update on the new id. A separate group of methods scans external storage
 * for .map and .gpx files, recursing through walk and walkgpx and collecting absolute paths
 * without duplicates per list, and checksdId compares the SD card CID read from sysfs with a given
 * string, logging each step into a ProtLog. The static row id fields hold the id of the last
 * insert and are shared by every caller through the singleton.
 */
package de.ixvevo.waldkarte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * the entry part of the code that handles data and I/O prepations and the Methods
 * for detecting files on the storage, checking SD-Card ID
 */
public class DatenBank extends SQLiteOpenHelper {
    /**
     * Application context stored by the constructor; in this class it is used only to show the
     * Toast in checksdId.
     */
    Context dcontext;


    private static final String TAG = DatenBank.class.getSimpleName();
    static final String _id = "_id";
    /**
     * Created on the first getInstance call and held statically afterwards, so every caller shares
     * one helper and one database connection.
     */
    private static DatenBank mInstance;
    /**
     * Id of the last row written by insertGeoPunkt; it is set to -1 before each insert and keeps
     * that value only if the insert throws.
     */
    private static long rowid;
    /**
     * Id of the last rescue point written by insertRP, or -1 when the asset list was empty.
     */
    private static long rprowid;
    /**
     * Id of the last map file row created by insertKartenFile.
     */
    private static long krowid;
    /**
     * Raising this number makes onUpgrade drop all three tables and recreate them empty, so stored
     * points and map records are lost on the next open.
     */
    static final int DB_VERSION = 43;

    /**
     * Asset file read by rettungsPausAssets; it must exist in the APK assets, or assetFile returns
     * null.
     */
    private static String XMLFILE2 = "V2_2_1_RP_Ei_201706.xml";


    public static DatenBank getInstance(Context con) {
        //den Singleton-Dbhandler zurückgeben
        if (mInstance == null) {
            // The application context is used so that the long-lived singleton keeps no reference
            // to the activity or service that passed con.
            mInstance = new DatenBank(con.getApplicationContext());
        }
        return mInstance;
    }

    //die Singletons verwenden keinen normalen Construktor, Instanzen entstehen nur über getInstance

    private DatenBank(Context context) {
        // A null CursorFactory makes SQLite use its default cursors.
        super(context, DB_NAME, null, DB_VERSION);
        dcontext = context;
    }


    private static final String DB_NAME = "geopunkte.db";
    private static final String GEOPUNKTE = "Geopunkte";
    private static final String RETTUNGSPUNKTE = "Rettungspunkte";
    private static final String KARTENUEB = "KartenDateien";

    /**
     * Columns of the rescue point table, filled only from the XML asset.
     */
    public static final String C_NAME = "RP_Nummer";
    public static final String C_BESCHREIB = "Beschreibung";
    public static final String C_GPSN = "GPS_N_RP";
    public static final String C_GPSE = "GPS_E_RP";

    /**
     * Columns of the point table; C_GPSX names the "GPS_E" column and C_GPSY names "GPS_N".
     */
    public static final String C_POLTERNR = "Polternummer";
    public static final String C_INFO = "Info";
    public static final String C_GPSX = "GPS_E";
    public static final String C_GPSY = "GPS_N";
    public static final String C_TAPINDEX = "tapindex";
    public static final String C_HERKUNFT = "Herkunft";

    /**
     * Columns of the map file table; von_Ixvevo and geeignet hold the text "1" or "0", as written
     * by updateKartenFile.
     */
    public static final String C_KARTENNAME = "Dateiname";
    public static final String C_KATEGORIE = "Kategorie";
    public static final String C_URL = "url";
    public static final String C_URLSHA1 = "url_sha1";
    public static final String C_SHA1 = "sha1";
    public static final String C_PFAD = "Dateipfad";
    public static final String C_VONINFORST = "von_Ixvevo";
    public static final String C_GEEIGNET = "geeignet";

    /**
     * Every column except _id is text, so coordinates are stored as strings; datensatzAusGP
     * depends on this when it matches them with LIKE.
     */
    private static final String GEOPUNKTE_ERSTELLEN = "create table "
            + GEOPUNKTE + " (" + _id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + C_POLTERNR + " text, " + C_INFO + " text,"
            + C_GPSY + " text, " + C_GPSX + " text,"
            + C_HERKUNFT + " text, " + C_TAPINDEX + " text" + ")";


    /**
     * Has no "if not exists", so refreshRP must drop the table before running it again.
     */
    private static final String RETTUNGSPUNKTE_ERSTELLEN = "create table "
            + RETTUNGSPUNKTE + " (" + _id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + C_NAME + " text, " + C_BESCHREIB + " text, "
            + C_GPSN + " text, " + C_GPSE + " text" + ")";

    /**
     * Uses "if not exists", so initKartenDateien can run it on a database that already has the
     * table without an error.
     */
    private static final String KARTENUEB_ERSTELLEN = "create table if not exists "
            + KARTENUEB + " (" + _id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + C_KARTENNAME + " text, " + C_KATEGORIE + " text, "
            +C_PFAD + " text, "
            + C_URL + " text, " + C_URLSHA1 + " text, " + C_SHA1 + " text, "
            + C_VONINFORST + " text, " + C_GEEIGNET + " text" + ")";

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GEOPUNKTE_ERSTELLEN);
        db.execSQL(RETTUNGSPUNKTE_ERSTELLEN);
        db.execSQL(KARTENUEB_ERSTELLEN);
    }

    /**
     * Performs no migration: any version change drops all three tables and rebuilds them empty
     * through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + GEOPUNKTE);
        db.execSQL("drop table if exists " + RETTUNGSPUNKTE);
        db.execSQL("drop table if exists " + KARTENUEB);
        onCreate(db);
    }

    /**
     * Makes sure the map file table exists; calling it again is harmless because of "if not
     * exists".
     */
    public void initKartenDateien(){
        SQLiteDatabase dbk = getWritableDatabase();
        dbk.execSQL(KARTENUEB_ERSTELLEN);
    }

    /**
     * Returns an empty list when parsing throws, because the exception is only printed and the
     * initial empty list is returned.
     */
    public ArrayList<GeoPunkt> rettungsPausAssets(Context con) {
        // con ist der übergebene Context des Elternobjektes
        RPParser reader = new RPParser();
        ArrayList<GeoPunkt> rps = new ArrayList<GeoPunkt>();
        // When the asset cannot be opened, assetFile returns null, and that null is passed on to
        // parse.
        InputStream rpfile = assetFile(XMLFILE2, con);

        try {
            rps = reader.parse(rpfile);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rps;
    }

    /**
     * Opens an asset and returns the stream, or null after printing the stack trace when open or
     * available throws an IOException.
     */
    public static InputStream assetFile(String name, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            in.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Appends every asset rescue point without clearing the table first, so a second call
     * duplicates all rows; refreshRP drops the table before it calls this method. No transaction
     * is used, so if insertOrThrow throws part way through, the rows written so far remain.
     */
    public void insertRP(Context con) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        rprowid = -1;

        ArrayList<GeoPunkt> rps = rettungsPausAssets(con);
        for (GeoPunkt rp : rps) {
            values = new ContentValues();
            // Polternr becomes the point name and info becomes the description; gps_x goes into
            // the north column and gps_y into the east column.
            values.put(C_NAME, rp.getPolternr());
            values.put(C_BESCHREIB, rp.getInfo());
            values.put(C_GPSN, rp.getGps_x());
            values.put(C_GPSE, rp.getGps_y());

            rprowid = db.insertOrThrow(RETTUNGSPUNKTE, null, values);
        }
        db.close();
    }

    /**
     * Drops, recreates and refills the rescue point table, in that order, because the create
     * statement fails if the table already exists.
     */
    public void refreshRP(Context con) {
        //lösche die Datentabelle und erstelle neu mit den Daten in der Assetsdatei
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("drop table if exists " + RETTUNGSPUNKTE);
        db.execSQL(RETTUNGSPUNKTE_ERSTELLEN);
        // insertRP gets the database from the helper by itself and closes it when it is done.
        insertRP(con);
        db.close();
    }

    public static long getRprowid() {
        return rprowid;
    }

    public static void setRprowid(long rprowid) {
        DatenBank.rprowid = rprowid;
    }


    /**
     * Works in two steps: it inserts the point, then sets its tapindex to the new row id. For
     * example, a point stored as row 17 ends up with tapindex "17", whatever tapindex the GeoPunkt
     * had.
     */
    public void insertGeoPunkt(GeoPunkt geopunkt) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        rowid = -1;

        values = new ContentValues();
        values.put(C_POLTERNR, geopunkt.getPolternr());
        values.put(C_HERKUNFT, geopunkt.getHerkunft());
        values.put(C_GPSY, geopunkt.getGps_y());
        values.put(C_GPSX, geopunkt.getGps_x());
        values.put(C_INFO, geopunkt.getInfo());
        values.put(C_TAPINDEX, geopunkt.getTapindex());

        // insertOrThrow throws an SQLException on failure instead of returning -1, so the update
        // below runs only after a successful insert.
        rowid = db.insertOrThrow(GEOPUNKTE, null, values);

        // der tapindex des neuen Datensatzes ist seine Datenbank-ID
        String id = "" + rowid;
        ContentValues valuesi = new ContentValues();
        valuesi.put(C_TAPINDEX, id);
        // updateSome matches the row by _id and replaces only the tapindex column.
        updateSome(id, valuesi);
        db.close();
    }

    /**
     * Overwrites all six data columns of the row whose _id equals dbid and returns the number of
     * rows changed. It returns 0 when no row matches or when an SQLiteException is caught.
     */
    public int updateGeoPunkt(long dbid, GeoPunkt gp) {
        int up = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // For dbid 5 this builds "_id - 5== 0", which only the row with _id 5 satisfies.
            String where = _id + " - " + dbid + "== 0";
            values.put(C_POLTERNR, gp.getPolternr());
            values.put(C_HERKUNFT, gp.getHerkunft());
            values.put(C_GPSY, gp.getGps_y());
            values.put(C_GPSX, gp.getGps_x());
            values.put(C_INFO, gp.getInfo());
            values.put(C_TAPINDEX, gp.getTapindex());

            up = db.update(GEOPUNKTE, values, where, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        db.close();
        return up;
    }

    /**
     * dbid must be a decimal number string, because Long.parseLong throws a NumberFormatException
     * otherwise and nothing catches it here. For "12" the clause is "_id - 12= 0"; SQLite treats
     * "=" and "==" the same.
     */
    public int updateSome(String dbid, ContentValues values) {
        int up;
        SQLiteDatabase db = getWritableDatabase();
        long id = Long.parseLong(dbid);
        String where = _id + " - " + id + "= 0";
        up = db.update(GEOPUNKTE, values, where, null);
        db.close();
        return up;
    }

    /**
     * Changes only the tapindex column of the row with the given _id and returns the number of
     * rows changed, or 0 after an SQLiteException.
     */
    public int updateTapIndex(int dbid, String tapindex) {
        int up = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            String where = _id + " - " + dbid + "== 0";
            values.put(C_TAPINDEX, tapindex);
            up = db.update(GEOPUNKTE, values, where, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();
        return up;
    }

    /**
     * Overwrites every column of the map file row with the given id. The two booleans are stored
     * as "1" or "0", which findKartenFilebyId reads back with contains("1"). The database is not
     * closed here.
     */
    public void updateKartenFile(KartenFile kartenfile, long id){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(C_KARTENNAME, kartenfile.getName());
        values.put(C_PFAD, kartenfile.getPfad());
        values.put(C_SHA1, kartenfile.getSha1());
        values.put(C_KATEGORIE, kartenfile.getKategorie());
        values.put(C_URL, kartenfile.getUrl());

        values.put(C_URLSHA1, kartenfile.getUrlsha1());

        if(kartenfile.isVonIxvevo() == true){
            values.put(C_VONINFORST, "1");
        }
        else {
            values.put(C_VONINFORST, "0");
        }

        if(kartenfile.isGeeignet() == true){
            values.put(C_GEEIGNET, "1");
        }
        else {
            values.put(C_GEEIGNET, "0");
        }

        String whereClause = "_id= ?";
        String[] whereArgs = new String[]{"" + id};
        int updated = db.update(KARTENUEB, values, whereClause, whereArgs);

        Log.d(TAG, updated + " Kartendateien in Datenbank aktualiisert");
    }

    /**
     * Inserts a row with only the file name to get a new id, then writes the remaining fields
     * through updateKartenFile using that id. The returned id is also kept in krowid.
     */
    public long insertKartenFile(KartenFile kartenfile) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_KARTENNAME, kartenfile.getName());
        krowid = db.insertOrThrow(KARTENUEB, null, values);
        updateKartenFile(kartenfile, krowid);
        return krowid;
    }

    /**
     * Returns all point rows ordered by _id. The caller must close the cursor, and the database
     * stays open because the cursor reads from it.
     */
    public Cursor queryPolt() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cur = db.query(GEOPUNKTE, null,
                null, null, null, null, _id + " ASC");
        return cur;
    }

    /**
     * Builds a KartenFile from the row with this id. Both flags start as false and become true
     * only when the stored text contains "1".
     */
    public KartenFile findKartenFilebyId(long id){
        SQLiteDatabase db = getWritableDatabase();
        KartenFile ret = new KartenFile(null, null, null, null, null, false, false);

        //preliminary: Dummy bzw Warndaten
        String selec = "_id = ?";
        String[] args = new String[]{"" + id};
        Cursor cur = db.query(KARTENUEB, null, selec, args, null, null, _id + " ASC");
        // null when no row has this id
        if (!cur.moveToFirst()) {
            cur.close();
            return null;
        }

        ret.setName(cur.getString(cur.getColumnIndex(C_KARTENNAME)));
        ret.setKategorie(cur.getString(cur.getColumnIndex(C_KATEGORIE)));
        ret.setPfad(cur.getString(cur.getColumnIndex(C_PFAD)));
        ret.setSha1(cur.getString(cur.getColumnIndex(C_SHA1)));
        ret.setUrl(cur.getString(cur.getColumnIndex(C_URL)));
        ret.setUrlsha1(cur.getString(cur.getColumnIndex(C_URLSHA1)));
        // A null or "0" value leaves the flag false.
        if (cur.getString(cur.getColumnIndex(C_VONINFORST)) != null && cur.getString(cur.getColumnIndex(C_VONINFORST)).contains("1")) {
            ret.setVonIxvevo(true);
        }
        if (cur.getString(cur.getColumnIndex(C_GEEIGNET)) != null && cur.getString(cur.getColumnIndex(C_GEEIGNET)).contains("1")) {
            ret.setGeeignet(true);
        }
        cur.close();
        return ret;
    }

    /**
     * Returns the _id of the lowest-numbered row with this file name, or -1 when no row has it.
     */
    public long findKartenidbyName(String name){
        SQLiteDatabase db = getWritableDatabase();

        String selec = "Dateiname = ?";
        // String concatenation turns a null name into the text "null", so a null argument searches
        // for that literal text.
        String [] args = new String[]{""+ name};
        Cursor cur = db.query(KARTENUEB, null, selec, args, null, null, _id + " ASC");
        long id = -1;
        if (cur.moveToFirst()) id = cur.getLong(cur.getColumnIndex(_id));
        cur.close();
        return id;
    }


    /**
     * Returns the highest _id in the point table, or 0 when the table is empty; it reads all rows
     * in ascending order and takes the last one.
     */
    public long lastid() {
        long last = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cur = db.query(GEOPUNKTE, null,
                null, null, null, null, _id + " ASC");
        if (cur.moveToLast()) last = cur.getLong(cur.getColumnIndex(_id));
        cur.close();
        db.close();
        return last;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has this id. The database is left
     * open.
     */
    public int deleteGeoPunkt(String id) {
        SQLiteDatabase dbl = this.getWritableDatabase();
        return dbl.delete(GEOPUNKTE, "_id = ?",
                new String[]{"" + id});
    }

    /**
     * Returns the _id of a point whose stored coordinates start with the same characters as x and
     * y, or 0 when none match.
     */
    public long datensatzAusGP(double x, double y) {
        long id = 0;
        SQLiteDatabase db = getWritableDatabase();
        // die ersten sechs Zeichen der Koordinaten als Suchmuster
        String xkoord = x + "";
        // Search pattern is the first six characters of the double's string form plus a wildcard,
        // e.g. 8.123456 gives "8.1234%" and 49.87654 gives "49.876%". The kept precision therefore
        // depends on the number of integer digits. A string shorter than six characters, such as
        // "8.5", is taken whole.
        xkoord = xkoord.subSequence(0, Math.min(6, xkoord.length())) + "%";
        String ykoord = y + "";
        ykoord = ykoord.subSequence(0, Math.min(6, ykoord.length())) + "%";

        // x is matched against the east column and y against the north column, the same columns
        // that insertGeoPunkt fills with gps_x and gps_y.
        String selec = C_GPSX + " LIKE ? AND " + C_GPSY + " LIKE ?";
        String[] args = new String[]{xkoord, ykoord};
        // There is no ORDER BY, so when several rows match, SQLite does not fix which one comes
        // first.
        Cursor cur = db.query(GEOPUNKTE, null, selec, args, null, null, null);
        if (cur.moveToFirst()) id = cur.getLong(cur.getColumnIndex(_id));
        cur.close();
        db.close();
        return id;
    }

    /**
     * Returns the number of rescue point rows; an empty table gives 0 through the moveToFirst
     * check.
     */
    public int countRP() {
        SQLiteDatabase db = getWritableDatabase();
        int ret = 0;
        Cursor cur = db.query(RETTUNGSPUNKTE, null,
                null, null, null, null, null);

        if (cur.moveToFirst()) {
            ret = cur.getCount();
        }
        cur.close();
        return ret;
    }

    /**
     * Builds one GeoPunkt per rescue point row. A null column leaves the null value set by the
     * constructor. The east column is read into gps_x and the north column into gps_y.
     */
    public ArrayList<GeoPunkt> getRPs() {
        ArrayList<GeoPunkt> ret = new ArrayList<GeoPunkt>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cur = db.query(RETTUNGSPUNKTE, null,
                null, null, null, null, null);

        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                GeoPunkt gp = new GeoPunkt(null, null, null, null, null, null, null);

                if (cur.getString(cur.getColumnIndex(C_NAME)) != null) {
                    gp.setPolternr(cur.getString(cur.getColumnIndex(C_NAME)));
                }
                if (cur.getString(cur.getColumnIndex(C_GPSE)) != null) {
                    gp.setGps_x(cur.getString(cur.getColumnIndex(C_GPSE)));
                }
                if (cur.getString(cur.getColumnIndex(C_GPSN)) != null) {
                    gp.setGps_y(cur.getString(cur.getColumnIndex(C_GPSN)));
                }
                if (cur.getString(cur.getColumnIndex(C_BESCHREIB)) != null) {
                    gp.setInfo(cur.getString(cur.getColumnIndex(C_BESCHREIB)));
                }
                ret.add(gp);
                cur.moveToNext();
            }
        }
        cur.close();
        db.close();
        return ret;
    }

    /**
     * Never returns null: when no row has this id, the placeholder is returned with every field
     * still null.
     */
    public GeoPunkt getPolter(String id) {
        GeoPunkt gp = new GeoPunkt(null, null, null, null, null, null, null);
        SQLiteDatabase db = getWritableDatabase();
        String selec = _id + "= ? ";
        String[] args = new String[]{id};

        Cursor cur = db.query(GEOPUNKTE, null, selec, args, null,
                null, _id + " ASC");

        if (cur.moveToFirst()) {
            if (cur.getString(cur.getColumnIndex(C_POLTERNR)) != null) {
                gp.setPolternr(cur.getString(cur.getColumnIndex(C_POLTERNR)));
            }
            if (cur.getString(cur.getColumnIndex(C_GPSX)) != null) {
                gp.setGps_x(cur.getString(cur.getColumnIndex(C_GPSX)));
            }
            if (cur.getString(cur.getColumnIndex(C_GPSY)) != null) {
                gp.setGps_y(cur.getString(cur.getColumnIndex(C_GPSY)));
            }
            if (cur.getString(cur.getColumnIndex(C_INFO)) != null) {
                gp.setInfo(cur.getString(cur.getColumnIndex(C_INFO)));
            }

            if (cur.getString(cur.getColumnIndex(C_TAPINDEX)) != null) {
                gp.setTapindex(cur.getString(cur.getColumnIndex(C_TAPINDEX)));
            }
            if (cur.getString(cur.getColumnIndex(C_HERKUNFT)) != null) {
                gp.setHerkunft(cur.getString(cur.getColumnIndex(C_HERKUNFT)));
            }
        }

        cur.close();
        db.close();
        return gp;
    }

    public static long getRowid() {
        return rowid;
    }

    public static void setRowid(long rowid) {
        DatenBank.rowid = rowid;
    }


    /**
     * Returns true when the point table has at least one row.
     */
    public boolean hatGeoPunkte() {
        //zeigt an, ob Polterdaten vorhanden sind
        SQLiteDatabase db = getWritableDatabase();
        Cursor cur = db.query(GEOPUNKTE, null,
                null, null, null, null, null);
        // The moveToLast result is not used; only getCount decides the answer.
        cur.moveToLast();
        if (cur.getCount() > 0) {
            cur.close();
            db.close();
            return true;
        } else {
            cur.close();
            db.close();
            return false;
        }
    }


    /**
     * Scans the top level of external storage and every subfolder. The check for a .part file and
     * for a non-empty file applies only to files directly in the root; walk adds every .map file
     * found in subfolders.
     */
    public ArrayList<String> getmapfiles() {
        ArrayList<String> mapfiles = new ArrayList<String>();
        File root = Environment.getExternalStorageDirectory();
        File[] list = root.listFiles();
        String filename = "";

        if (list == null) return mapfiles;

        for (File f : list) {

            if (f.isDirectory()) {
                walk(mapfiles, f);
            } else {
                //eine .map-Datei nur aufnehmen, wenn daneben keine gleichnamige .part-Datei
                //(laufender Download) liegt
                if (f.getName().endsWith(".map")) {
                    // For "karte.map" the partner file checked is "karte.map.part" in the same
                    // folder; while that file exists, the map is skipped.
                    String p = f.getName().concat(".part");
                    // Removes the file name from the absolute path, leaving the parent folder with
                    // its trailing separator.
                    String fpath = f.getAbsolutePath().replace(f.getName(), "");
                    File fpart = new File(fpath + p);
                    if (!fpart.exists()) {
                        // Files of zero length are skipped.
                        if (f.length() > 0) {
                            filename = f.getAbsolutePath();
                            if (!mapfiles.contains(filename)) {
                                mapfiles.add(filename);
                            }
                        }
                    } else {
                        Log.d(TAG, "download noch nicht abgeschlossen");
                    }
                }
            }
        }
        return mapfiles;
    }

    /**
     * Merges four scans: the storage root without subfolders, and the Downloads folder, the map
     * folder and the data folder with their subfolders. Duplicates are removed only within each
     * list, not across the merged result.
     */
    public ArrayList<String> getmapfilesfast() {
        ArrayList<String> mapfiles = new ArrayList<String>();

        ArrayList<String> mapfilesinRoot = getmapfilesinRoot(Environment.getExternalStorageDirectory());
        ArrayList<String> mapfilesinDownloads = getmapfilesinDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        ArrayList<String> mapfilesinKarten = getmapfilesinDirectory(KartenActivity.kartenordner());
        // datencsv creates the data folder as a side effect if it is missing.
        ArrayList<String> mapfilesinFliege = getmapfilesinDirectory(datencsv());

        mapfiles.addAll(mapfilesinRoot);
        mapfiles.addAll(mapfilesinDownloads);
        mapfiles.addAll(mapfilesinKarten);
        mapfiles.addAll(mapfilesinFliege);

        return mapfiles;
    }

    /**
     * Same merge as getmapfilesfast, but for .gpx files through the gpx helpers.
     */
    public ArrayList<String> getgpxfilesfast() {
        ArrayList<String> gpxfiles = new ArrayList<String>();

        ArrayList<String> gpxfilesinRoot = getgpxfilesinRoot(Environment.getExternalStorageDirectory());
        ArrayList<String> gpxfilesinDownloads = getgpxfilesinDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        ArrayList<String> gpxfilesinKarten = getgpxfilesinDirectory(KartenActivity.kartenordner());
        ArrayList<String> gpxfilesinFliege = getgpxfilesinDirectory(datencsv());

        gpxfiles.addAll(gpxfilesinRoot);
        gpxfiles.addAll(gpxfilesinDownloads);
        gpxfiles.addAll(gpxfilesinKarten);
        gpxfiles.addAll(gpxfilesinFliege);

        return gpxfiles;
    }

    /**
     * Returns root/"WaldFliege - Holzdaten"/"Holzdaten" under external storage. The result of
     * mkdirs is ignored, so the File is returned even when creation fails; listFiles then gives
     * null and the scan methods return empty lists.
     */
    public File datencsv() {
        File dir1 = Environment.getExternalStorageDirectory();
        String separator = File.separator;
        String fpath = dir1.getAbsolutePath() + separator + "WaldFliege - Holzdaten" + separator + "Holzdaten";
        File daten = new File(fpath);
        daten.mkdirs();
        return daten;
    }

    /**
     * Returns the map file rows of one category, already moved to the first row, or positioned
     * after the last row when there are none. The caller must close the cursor.
     */
    public Cursor queryFiles(String kategorie) {
        SQLiteDatabase db = getWritableDatabase();
        String selec = "Kategorie = ?";
        String[] args = new String[]{kategorie};
        Cursor cur = db.query(KARTENUEB, null, selec, args,
                null, null, _id + " ASC");
        Log.d(TAG, "Cursor ist "+ cur.getCount() +"lang");

        cur.moveToFirst();
        return cur;
    }


    //Methoden, die aus den .map-Dateien des Verzeichnisses directory eine Liste zusammenstellen
    // (getmapfilesinRoot ohne, getmapfilesinDirectory mit Unterordnern)

    public ArrayList<String> getmapfilesinRoot(File directory) {
        // Looks at the direct children of directory only; a null listing, for example when the
        // folder is missing or unreadable, gives an empty list.
        ArrayList<String> mapfiles = new ArrayList<String>();
        File[] list = directory.listFiles();

        if (list == null) return mapfiles;

        for (File f : list) {
            String filename = "";

            if (!f.getName().endsWith(".map")) {
                continue;
            } else {
                filename = f.getAbsolutePath();
                if (!mapfiles.contains(filename)) {
                    mapfiles.add(filename);
                }
            }
        }
        return mapfiles;
    }

    /**
     * Subfolders are handed to walk, which adds their .map files to the same list and checks for
     * duplicates with the same contains test.
     */
    public ArrayList<String> getmapfilesinDirectory(File directory) {
        ArrayList<String> mapfiles = new ArrayList<String>();
        File[] list = directory.listFiles();

        if (list == null) return mapfiles;

        for (File f : list) {
            String filename = "";

            if (f.isDirectory()){
                walk (mapfiles, f);
            }
            else {
                if (!f.getName().endsWith(".map")) {
                    continue;
                } else {
                    filename = f.getAbsolutePath();
                    if (!mapfiles.contains(filename)) {
                        mapfiles.add(filename);
                    }
                }
            }
        }
        return mapfiles;
    }


    //Dieselbe Geschichte für gpx-Dateien
    //Methoden, die aus den .gpx-Dateien des Verzeichnisses directory eine Liste zusammenstellen
    // (getgpxfilesinRoot ohne, getgpxfilesinDirectory mit Unterordnern)

    public ArrayList<String> getgpxfilesinRoot(File directory) {
        ArrayList<String> gpxfiles = new ArrayList<String>();
        File[] list = directory.listFiles();

        if (list == null) return gpxfiles;

        for (File f : list) {
            String filename = "";

            if (!f.getName().endsWith(".gpx")) {
                continue;
            } else {
                filename = f.getAbsolutePath();
                if (!gpxfiles.contains(filename)) {
                    gpxfiles.add(filename);
                }
            }
        }
        return gpxfiles;
    }

    /**
     * Follows the same pattern as getmapfilesinDirectory, but recurses through walkgpx and matches
     * files ending in ".gpx".
     */
    public ArrayList<String> getgpxfilesinDirectory(File directory) {
        ArrayList<String> gpxfiles = new ArrayList<String>();
        File[] list = directory.listFiles();

        if (list == null) return gpxfiles;

        for (File f : list) {
            String filename = "";

            if (f.isDirectory()) {
                walkgpx (gpxfiles, f);
            } else if (!f.getName().endsWith(".gpx")) {
                continue;
            } else {
                filename = f.getAbsolutePath();
                if (!gpxfiles.contains(filename)) {
                    gpxfiles.add(filename);
                }
            }
        }
        return gpxfiles;
    }


    /**
     * Returns true when either of two sysfs readings of the card CID contains check. First it
     * reads the cid file of a chosen block device through a "cat" process. If that reading does
     * not contain check, it falls back to the first entry under /sys/class/mmc_host/mmc1 whose
     * path contains "mmc1:". Each step is appended to dasprotokoll, whose earlier content is
     * replaced at the start.
     */
    public boolean checksdId(String check, boolean notavailable, ProtLog dasprotokoll) {
        boolean ret = false;
        String caid = "";
        //Prüft, ob die CID der SD-Karte den Wert check enthält; der Ablauf wird in dasprotokoll protokolliert.
        //Zuerst über /sys/block/.../device/cid, danach über /sys/class/mmc_host/mmc1.

        dasprotokoll.setLog(" Log Protokoll: ");

        if (checkExternalStorage()) {
            try {
                // The order of preference is mmcblk2, then mmcblk1, and mmcblk0 is used when
                // neither of the first two folders exists.
                File file2 = new File("/sys/block/mmcblk2");
                String memBLk = null;
                if (file2.exists() && file2.isDirectory()) {
                    memBLk = "mmcblk2";
                } else {
                    File file1 = new File("/sys/block/mmcblk1");
                    if (file1.exists() && file1.isDirectory()) {
                        memBLk = "mmcblk1";

                    } else {
                        memBLk = "mmcblk0";
                    }
                }

                dasprotokoll.setLog(dasprotokoll.getLog().concat(" memBLk " + memBLk));
                // Only the first line of the command output is read; readLine gives null when
                // there is no output, and the null test below handles that case.
                java.lang.Process cmd = Runtime.getRuntime().exec("cat /sys/block/" + memBLk + "/device/cid");

                BufferedReader br2 = new BufferedReader(new InputStreamReader(cmd.getInputStream()));
                caid = br2.readLine();
                br2.close();
                cmd.destroy();

            } catch (IOException ex) {
                dasprotokoll.setLog(dasprotokoll.getLog().concat(" error: " + ex));
                ex.printStackTrace();
            }

            dasprotokoll.setLog(dasprotokoll.getLog().concat(" Methode1 CID of the MMC =: " + caid));

            if (caid != null && caid.contains(check)) {
                ret = true;
            } else {
                File input = new File("/sys/class/mmc_host/mmc1");
                String sd_cid = "";
                String SID = "";
                String cid_directory = null;

                File[] sid = input.listFiles();

                if (sid != null) {
                    for (int i = 0; i < sid.length; i++) {
                        if (sid[i].toString().contains("mmc1:")) {
                            cid_directory = sid[i].toString();
                            // SID is the last four characters of the matching path, for example
                            // "0001" from ".../mmc1:0001", and it is only written to the log.
                            SID = (String) sid[i].toString().subSequence(cid_directory.length() - 4, cid_directory.length());
                            dasprotokoll.setLog(dasprotokoll.getLog().concat(" Verzeichnis SID of MMC = " + SID));
                            break;
                        }
                    }

                    try {

                        // If no entry matched, cid_directory is still null and the path becomes
                        // "null/cid", so opening it fails and the exception is logged.
                        BufferedReader CreID = new BufferedReader(new FileReader(cid_directory + "/cid"));
                        sd_cid = CreID.readLine();
                        CreID.close();
                        dasprotokoll.setLog(dasprotokoll.getLog().concat(" 2. Methode CID of the MMC = " + sd_cid));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        dasprotokoll.setLog(dasprotokoll.getLog().concat(" filenotfoundexception = " + e));
                    } catch (IOException e) {
                        e.printStackTrace();
                        dasprotokoll.setLog(dasprotokoll.getLog().concat(" IOexception = " + e));
                    }
                    if (sd_cid.contains(check)) {
                        return true;
                    }
                }
                ret = false;
            }

        } else {

            // Shown when external storage is not mounted for read and write; the method then
            // returns false without reading any CID.
            Toast.makeText(dcontext, "Die SD-Karte ist nicht verf\ufffdgbar,  " +
                    "erm\ufffdlichen Sie dem Android-Ger\ufffdt auf die Sd-Karte zuzugreifen!", Toast.LENGTH_LONG).show();
            dasprotokoll.setLog(dasprotokoll.getLog().concat(" Die SD-Karte ist nicht verf\ufffdgbar,  "));

            ret = false;
        }
        return ret;
    }


    /**
     * Returns true only for MEDIA_MOUNTED; read-only storage and every other state give false.
     */
    public static boolean checkExternalStorage() {
        String state = Environment.getExternalStorageState();

        boolean dataDir = false;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dataDir = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can read but not write
            dataDir = false;
        }
        return dataDir;
    }

    /**
     * Walks the tree depth first and adds each .map file's absolute path once. Because contains is
     * a linear search, the cost grows with the square of the number of files found.
     */
    public void walk(ArrayList<String> mapfiles, File dir) {


        File[] list = dir.listFiles();

        if (list == null) return;

        for (File f : list) {
            if (f.isDirectory()) {
                walk(mapfiles, f);

            } else {
                if (f.getName().endsWith(".map")) {
                    String filename = f.getAbsolutePath();
                    if (!mapfiles.contains(filename)) {
                        mapfiles.add(filename);
                    }
                }
            }
        }
    }

 //Analog für gpx-Dateien

    public void walkgpx(ArrayList<String> gpxfiles, File dir) {


        // Same recursion as walk, but for files ending in ".gpx"; a folder that cannot be listed
        // is skipped silently.
        File[] list = dir.listFiles();

        if (list == null) return;

        for (File f : list) {
            if (f.isDirectory()) {
                walkgpx(gpxfiles, f);

            } else {
                if (f.getName().endsWith(".gpx")) {
                    String filename = f.getAbsolutePath();
                    if (!gpxfiles.contains(filename)) {
                        gpxfiles.add(filename);
                    }
                }
            }
        }
    }

}
