/*
 * Stores and reads the app's SQLite data in three tables: placed points (Geopunkte), rescue points
 * loaded from an XML asset (Rettungspunkte) and map-file records (KartenDateien). It also scans
 * external storage for .map and .gpx files. Callers get the one instance through getInstance. Each
 * method then fetches the writable database itself. Most methods close it before returning, but
 * queryPolt and queryFiles return an open Cursor that the caller must close. Rescue points flow
 * from the asset through RPParser into GeoPunkt objects, then into rows via insertRP, and back out
 * as GeoPunkt objects via getRPs. The static rowid and rprowid keep the row id of the most recent
 * insert.
 */
package de.ixvevo.waldkarte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import de.ixvevo.waldkarte.KartenActivity;
import de.ixvevo.waldkarte.RPParser;
import de.ixvevo.waldkarte.GeoPunkt;
import de.ixvevo.waldkarte.KartenFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DatenBank extends SQLiteOpenHelper {

    /**
     * Column-name constants are public so that code reading the Cursors from queryPolt and
     * queryFiles can look up columns by the same names used to create the tables.
     */
    public static final String _id = "_id";
    public static final String C_POLTERNR = "Polternummer";
    public static final String C_INFO = "Info";
    public static final String C_GPSX = "GPS_E";
    public static final String C_GPSY = "GPS_N";
    public static final String C_HERKUNFT = "Herkunft";
    public static final String C_TAPINDEX = "tapindex";
    public static final String C_NAME = "RP_Nummer";
    public static final String C_BESCHREIB = "Beschreibung";
    public static final String C_GPSN = "GPS_N_RP";
    public static final String C_GPSE = "GPS_E_RP";
    public static final String C_KARTENNAME = "Dateiname";
    public static final String C_KATEGORIE = "Kategorie";
    public static final String C_PFAD = "Dateipfad";
    public static final String C_URL = "url";
    public static final String C_URLSHA1 = "url_sha1";
    public static final String C_SHA1 = "sha1";
    public static final String C_VONINFORST = "von_Ixvevo";
    public static final String C_GEEIGNET = "geeignet";

    private static final String DB_NAME = "geopunkte.db";
    private static final String GEOPUNKTE = "Geopunkte";
    private static final String RETTUNGSPUNKTE = "Rettungspunkte";
    private static final String KARTENUEB = "KartenDateien";


    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * onUpgrade drops and recreates every table.
     */
    static final int DB_VERSION = 43;

    /**
     * Every column except _id is text, including the coordinates. datensatzAusGP relies on this
     * when it matches coordinate prefixes with LIKE.
     */
    private static final String GEOPUNKTE_ERSTELLEN = "create table " + GEOPUNKTE + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + C_POLTERNR + " text, "
            + C_INFO + " text,"
            + C_GPSY + " text, "
            + C_GPSX + " text,"
            + C_HERKUNFT + " text, "
            + C_TAPINDEX + " text)";

    private static final String RETTUNGSPUNKTE_ERSTELLEN = "create table " + RETTUNGSPUNKTE + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + C_NAME + " text, "
            + C_BESCHREIB + " text, "
            + C_GPSN + " text, "
            + C_GPSE + " text)";

    /**
     * Uses "if not exists", unlike the other two statements, so initKartenDateien can run it on
     * every call without failing when the table is already there.
     */
    private static final String KARTENUEB_ERSTELLEN = "create table if not exists " + KARTENUEB + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + C_KARTENNAME + " text, "
            + C_KATEGORIE + " text, "
            + C_PFAD + " text, "
            + C_URL + " text, "
            + C_URLSHA1 + " text, "
            + C_SHA1 + " text, "
            + C_VONINFORST + " text, "
            + C_GEEIGNET + " text)";

    /**
     * The shared instance created lazily by getInstance; every caller of getInstance works on this
     * object and its database connection.
     */
    private static DatenBank mInstance;
    /**
     * Row id of the last Geopunkte insert; insertGeoPunkt sets it to -1 first, then to the id
     * returned by the insert.
     */
    private static long rowid;
    /**
     * Row id of the last rescue-point insert by insertRP; it stays -1 when the asset yields no
     * points.
     */
    private static long rprowid;
    private static long krowid;
    /**
     * Asset file name that rettungsPausAssets opens and parses for the rescue points.
     */
    private static String XMLFILE2 = "V2_2_8_RP_Ei202005.xml";
    private static final String TAG = DatenBank.class.getSimpleName();
    Context dcontext;

    /**
     * The first call creates the instance with the application context, so the singleton never
     * keeps a reference to the Activity or other context passed in; later calls ignore their
     * argument.
     */
    public static DatenBank getInstance(Context c){
        if (mInstance == null){
            mInstance = new DatenBank(c.getApplicationContext());
        }
        return mInstance;
    }


    private DatenBank(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        this.dcontext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(GEOPUNKTE_ERSTELLEN);
        db.execSQL(RETTUNGSPUNKTE_ERSTELLEN);
        db.execSQL(KARTENUEB_ERSTELLEN);
    }

    /**
     * Discards all stored points, rescue points and map-file records on any version change and
     * rebuilds the empty schema through onCreate.
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldversion, int newversion){
        db.execSQL("drop table if exists " + GEOPUNKTE);
        db.execSQL("drop table if exists " + RETTUNGSPUNKTE);
        db.execSQL("drop table if exists " + KARTENUEB);
        onCreate(db);
    }

    /**
     * Makes sure the map-file table exists, for example on a database created without it; repeated
     * calls do nothing because of "if not exists".
     */
    public void initKartenDateien() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(KARTENUEB_ERSTELLEN);
    }
    /**
     * Returns the parsed rescue points, or an empty list when parsing throws
     * XmlPullParserException or IOException, because the list is created empty before the try.
     */
    public ArrayList<GeoPunkt> rettungsPausAssets(Context c){

        RPParser parser = new RPParser();
        InputStream xmlpath;
        ArrayList<GeoPunkt> rp = new ArrayList<>();
        xmlpath = DatenBank.assetFile(XMLFILE2, c);
        try {
            rp = parser.parse(xmlpath);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rp;
    }

    /**
     * Returns an open stream on the named asset, or null if opening fails. Callers must close the
     * stream.
     */
    public static InputStream assetFile(String file, Context c) {
        InputStream in = null;
        try {
            in = c.getAssets().open(file);
            in.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * One ContentValues is reused for all points; each put overwrites the previous point's values
     * for the same four keys, so every insert sees only the current point. insertOrThrow throws on
     * a failed insert instead of returning -1, which stops the loop at that point.
     */
    public void insertRP(Context c) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        rprowid = -1;
        ArrayList<GeoPunkt> rps = rettungsPausAssets(c);
        for (GeoPunkt punkt : rps) {
            cv.put(C_NAME, punkt.getPolternr());
            cv.put(C_BESCHREIB, punkt.getInfo());
            cv.put(C_GPSN, punkt.getGps_x());
            cv.put(C_GPSE, punkt.getGps_y());
            rprowid = db.insertOrThrow(RETTUNGSPUNKTE, null, cv);
        }
        db.close();
    }

    /**
     * Replaces the whole rescue-point table: drop, recreate empty, then refill from the asset, so
     * running it again does not duplicate rows.
     */
    public void refreshRP(Context c){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("drop table if exists " + RETTUNGSPUNKTE);
        db.execSQL(RETTUNGSPUNKTE_ERSTELLEN);
        insertRP(c);
        db.close();
    }

    public static long getRprowid() {
        return rprowid;
    }

    public static void setRprowid(long rprowid) {
        DatenBank.rprowid = rprowid;
    }

    /**
     * Inserts a point and then overwrites its tapindex with the new row id as text. For example, a
     * new row with id 17 ends up with tapindex "17", whatever getTapindex returned.
     */
    public void insertGeoPunkt(GeoPunkt punkt){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        rowid = -1;
        cv.put(C_POLTERNR, punkt.getPolternr());
        cv.put(C_HERKUNFT,punkt.getHerkunft());
        cv.put(C_GPSY, punkt.getGps_y());
        cv.put(C_GPSX, punkt.getGps_x());
        cv.put(C_INFO, punkt.getInfo());
        cv.put(C_TAPINDEX, punkt.getTapindex());
        rowid = db.insertOrThrow(GEOPUNKTE, null, cv);
        //Tapindex auf die neue Zeilen-ID setzen
        final String idval = ""+ rowid;
        ContentValues tapindex = new ContentValues();
        tapindex.put(C_TAPINDEX,idval);
        // updateSome finds the row by _id, so it must run after the insert has produced rowid.
        int c = updateSome(idval, tapindex);
        db.close();
    }

    /**
     * Writes all six fields of the point into the row whose id matches. Returns the number of rows
     * changed: 0 when no row has that id or when an SQLiteException is caught.
     */
    public int updateGeoPunkt(long id, GeoPunkt punkt){
        SQLiteDatabase db = this.getWritableDatabase();
        int cc = 0;
        try{
        ContentValues cv = new ContentValues();
        // For id 5 the clause reads "_id - 5== 0"; SQLite treats == as equality, so only the row
        // with _id 5 matches.
        final String WHERE_CLAUSE = _id + " - " + id + "== 0";
        cv.put(C_POLTERNR, punkt.getPolternr());
        cv.put(C_HERKUNFT,punkt.getHerkunft());
        cv.put(C_GPSY, punkt.getGps_y());
        cv.put(C_GPSX, punkt.getGps_x());
        cv.put(C_INFO, punkt.getInfo());
        cv.put(C_TAPINDEX, punkt.getTapindex());

            cc = db.update(GEOPUNKTE, cv, WHERE_CLAUSE, null);
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        db.close();
        return cc;
    }

    /**
     * rid must be a decimal number: Long.parseLong throws NumberFormatException otherwise, for
     * example on an empty string. For "12" the clause is "_id - 12= 0", which matches only row 12.
     * Only the columns present in newval are changed.
     */
    public int updateSome(String rid, ContentValues newval){

        SQLiteDatabase db = this.getWritableDatabase();
        long id = Long.parseLong(rid);
        final String WHERE_CLAUSE = _id + " - " + id + "= 0";
        int count = db.update(GEOPUNKTE, newval, WHERE_CLAUSE,  null);
        db.close();
        return count;
    }

    /**
     * Changes only the tapindex of the row with this id and returns how many rows changed, 0 on no
     * match or on a caught SQLiteException.
     */
    public int updateTapIndex(int id, String newval){
        SQLiteDatabase db = this.getWritableDatabase();
        int cc = 0;
        try{
            ContentValues cv = new ContentValues();
            final String WHERE_CLAUSE = _id + " - " + id + "== 0";
            cv.put(C_TAPINDEX, newval);
            cc = db.update(GEOPUNKTE, cv, WHERE_CLAUSE, null);
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        db.close();
        return cc;
    }

    /**
     * Overwrites every column of the map-file row with this id. The two flags are stored as the
     * text "1" or "0", which findKartenFilebyId turns back into booleans. Nothing changes when no
     * row has this id, and the log then reports 0.
     */
    public void updateKartenFile(KartenFile kf, long id){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues kv = new ContentValues();
        kv.put(C_KARTENNAME,kf.getName());
        kv.put(C_PFAD,kf.getPfad());
        kv.put(C_SHA1,kf.getSha1());
        kv.put(C_KATEGORIE,kf.getKategorie());
        kv.put(C_URL,kf.getUrl());
        kv.put(C_URLSHA1,kf.getUrlsha1());
        if (kf.isVonIxvevo()){
            kv.put(C_VONINFORST,"1");
        } else {
            kv.put(C_VONINFORST,"0");
        }
        if (kf.isGeeignet()) {
            kv.put(C_GEEIGNET, "1");
        } else {
            kv.put(C_GEEIGNET, "0");
        }

        final String WHERE_CLAUSE = _id + "= ?";

        int count  = db.update(
                KARTENUEB,
                kv,
                WHERE_CLAUSE,
                new String[]{""+ id});
        Log.d(TAG, count + " Kartendateien in Datenbank aktualiisert");
    }

    /**
     * Returns every placed point in ascending id order. The caller owns the Cursor and must close
     * it.
     */
    public Cursor queryPolt() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(
                GEOPUNKTE,
                null,
                null,
                null,
                null,
                null,
                _id+" ASC");
        return cursor;
    }

    /**
     * Builds a KartenFile from the row with this id. Both flags start false from the constructor
     * and become true only when the stored text contains "1", so a null or "0" column leaves them
     * false.
     */
    public KartenFile findKartenFilebyId(long id){
        SQLiteDatabase db = this.getWritableDatabase();
        KartenFile kf = new KartenFile(null,null,null,null,null,false,false);

            Cursor c = db.query(
                    KARTENUEB,
                    null,
                    _id +" = ?",
                    new String[] {""+ id},
                    null,
                    null,
                    _id+" ASC");
            c.moveToFirst();
            kf.setName(c.getString(
                    c.getColumnIndex(C_KARTENNAME)));
            kf.setKategorie(c.getString(
                    c.getColumnIndex(C_KATEGORIE)));
            kf.setPfad(c.getString(
                    c.getColumnIndex(C_PFAD)));
            kf.setSha1(c.getString(
                    c.getColumnIndex(C_SHA1)));
            kf.setUrl(c.getString(
                    c.getColumnIndex(C_URL)));
            kf.setUrlsha1(c.getString(
                    c.getColumnIndex(C_URLSHA1)));
            if (c.getString(
                    c.getColumnIndex(C_VONINFORST)) != null) {
                if (c.getString(
                        c.getColumnIndex(C_VONINFORST)).contains("1")){
                    kf.setVonIxvevo(true);
                }
            }
        if (c.getString(
                c.getColumnIndex(C_GEEIGNET)) != null) {
            if (c.getString(
                    c.getColumnIndex(C_GEEIGNET)).contains("1")) {
                kf.setGeeignet(true);
            }
        }
        c.close();


        return kf;

    }

    /**
     * Returns the lowest id among rows with exactly this file name, or -1 when no row matches.
     */
    public long findKartenidbyName (String fname){
        SQLiteDatabase db = this.getWritableDatabase();

        KartenFile thisone = new KartenFile(null,null,null,null,null,false,false);
        long idneu = -1;

        Cursor c = db.query(
                KARTENUEB,
                null,
                C_KARTENNAME+" = ?",
                new String[] {""+ fname},
                null,
                null,
                _id +" ASC");
        if (c.moveToFirst()) {
            idneu = c.getLong(c.getColumnIndex(_id));
        }
        c.close();
        return idneu;
    }



    /**
     * With rows sorted by ascending id, the last row holds the highest id; an empty table gives 0.
     */
    public long lastid(){

        SQLiteDatabase db = this.getWritableDatabase();

        long did = 0;
        Cursor cursor = db.query(
                GEOPUNKTE,
                null,
                null,
                null,
                null,
                null,
                _id +" ASC");
        if (cursor.moveToLast()){

            did = cursor.getLong(cursor.getColumnIndex(_id));
        }
        cursor.close();
        db.close();
        return did;

    }

    /**
     * id is passed as a bound argument. Returns the number of rows deleted: 0 when no row matches.
     */
    public int deleteGeoPunkt(String id){

        SQLiteDatabase db = this.getWritableDatabase();

        int count = db.delete(
                GEOPUNKTE,
                _id + " = ?",
                new String[]{""+id});
        return count;
    }

   /**
    * Returns the id of the first placed point whose stored coordinates start with the same six
    * characters as the given ones, or 0 when none matches. For example, gps_x 48.123456 gives the
    * pattern "48.123%".
    */
   public long datensatzAusGP(double gps_x, double gps_y){
        long id = 0;
       SQLiteDatabase db = this.getWritableDatabase();

       //Suche über die ersten 6 Zeichen der Koordinaten
       Object x = ("" + gps_x).subSequence(0,6);
       Object y = ("" + gps_y).subSequence(0,6);

       // Because of the prefix match, several points close together can match; the query has no
       // ordering, so which one comes first is up to SQLite.
       Cursor cursor = db.query(
               GEOPUNKTE,
               null,
               C_GPSX+" LIKE ? AND " + C_GPSY + " LIKE ?",
               new String[]{x+"%",y+"%"},
               null,
               null,
               null);


       if (cursor.moveToFirst()){
           id = cursor.getLong(
                   cursor.getColumnIndex(_id));
       }
       cursor.close();
       db.close();
       return id;
   }

   /**
    * Counts the stored rescue points; getCount on the full table gives the row count, and an empty
    * table keeps the initial 0.
    */
   public int countRP(){
       int count = 0;
       SQLiteDatabase db = this.getWritableDatabase();

       Cursor c = db.query(RETTUNGSPUNKTE,
                null,
                null,
                null,
                null,
                null,
                null);

       if (c.moveToFirst()){
           count = c.getCount();
       }
       c.close();
       return count;
   }

   /**
    * Turns each rescue-point row into a GeoPunkt. The east column goes into gps_x and the north
    * column into gps_y. A null column leaves the field as the constructor set it, here null.
    */
   public ArrayList<GeoPunkt> getRPs(){
       ArrayList<GeoPunkt> punkte = new ArrayList<>();

       GeoPunkt aktuell;

       SQLiteDatabase db = this.getWritableDatabase();

       Cursor c = db.query(RETTUNGSPUNKTE,
               null,
               null,
               null,
               null,
               null,
               null);

       if (c.moveToFirst()){
           while (!c.isAfterLast()){
               aktuell = new GeoPunkt(null,null,null,null,
                       null,null,null);
               if (c.getString(c.getColumnIndex(C_NAME)) != null) {
                   aktuell.setPolternr(c.getString(
                           c.getColumnIndex(C_NAME)));
               }
               if (c.getString(c.getColumnIndex(C_GPSE)) != null) {
                   aktuell.setGps_x(c.getString(
                           c.getColumnIndex(C_GPSE)));
               }
               if (c.getString(c.getColumnIndex(C_GPSN)) != null) {
                   aktuell.setGps_y(c.getString(
                           c.getColumnIndex(C_GPSN)));
               }
               if (c.getString(c.getColumnIndex((C_BESCHREIB))) != null) {
                   aktuell.setInfo(c.getString((c.getColumnIndex(C_BESCHREIB))));
               }
               punkte.add(aktuell);
               c.moveToNext();
           }

       }
       c.close();
       db.close();
        return punkte;
   }

   /**
    * Looks up a placed point by id given as text. When no row matches, it returns a GeoPunkt whose
    * fields are all left null.
    */
   public GeoPunkt getPolter (String plid){

       GeoPunkt aktuell = new GeoPunkt(null,null,null,null,
               null,null,null);

       SQLiteDatabase db = this.getWritableDatabase();

       Cursor c = db.query(GEOPUNKTE,
               null,
               _id+"= ? ",
               new String[] {plid},
               null,
               null,
               _id +" ASC");

       if (c.moveToFirst()){
           if (c.getString(c.getColumnIndex(C_POLTERNR)) != null) {
               aktuell.setPolternr(c.getString(
                       c.getColumnIndex(C_POLTERNR)));
           }
           if (c.getString(c.getColumnIndex(C_GPSX)) != null) {
               aktuell.setGps_x(c.getString(
                       c.getColumnIndex(C_GPSX)));
           }
           if (c.getString(c.getColumnIndex(C_GPSY)) != null) {
               aktuell.setGps_y(c.getString(
                       c.getColumnIndex(C_GPSY)));
           }
           if (c.getString(c.getColumnIndex(C_INFO)) != null) {
               aktuell.setInfo(c.getString(
                       c.getColumnIndex(C_INFO)));
           }
           if (c.getString(c.getColumnIndex(C_TAPINDEX)) != null) {
               aktuell.setTapindex(c.getString(
                       c.getColumnIndex(C_TAPINDEX)));
           }
           if (c.getString(c.getColumnIndex(C_HERKUNFT)) != null) {
               aktuell.setHerkunft(c.getString(
                       c.getColumnIndex(C_HERKUNFT)));
           }
       }
       c.close();
       db.close();
       return aktuell;
   }

    public static long getRowid() {
        return rowid;
    }

    public static void setRowid(long rowid) {
        DatenBank.rowid = rowid;
    }

    /**
     * True when the Geopunkte table has at least one row. The decision rests only on getCount, not
     * on the move to the last row.
     */
    public boolean hatGeoPunkte(){
        boolean haspaknte = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(
                GEOPUNKTE,
                null,
                null,
                null,
                null,
                null,
                null);
        cursor.moveToLast();
        if (cursor.getCount() > 0){
            haspaknte = true;
            cursor.close();
            db.close();
        } else {
            haspaknte = false;
            cursor.close();
            db.close();
        }

        return haspaknte;
    }

    /**
     * Searches the whole external storage root for .map files. At the top level a file is skipped
     * when a sibling with ".part" appended exists, for example "karte.map.part" next to
     * "karte.map", or when its length is 0. Files found inside subdirectories go through walk,
     * which applies neither check.
     */
    public ArrayList<String> getmapfiles() {

        ArrayList<String> mapfiles = new ArrayList<>();

        String considerPath = "";
        File rootDir = Environment.getExternalStorageDirectory();
        File[] allFiles = rootDir.listFiles();
        // listFiles returns null when the directory cannot be read; an empty list is returned
        // then.
        if (allFiles == null) return mapfiles;
        for (File file : allFiles) {
            if (file.isDirectory() == true) {
                walk(mapfiles, file);
            } else {

                if (file.getName().endsWith(".map") == true) {

                    // eine zugehoerige .part-Datei zeigt einen laufenden Download an
                    String partialFilePath = file.getAbsolutePath().concat(".part");
                    File pff = new File(partialFilePath);
                    if (pff.exists()){
                        Log.d(TAG, "download noch nicht abgeschlossen");
                    } else {
                        if (file.length() > 0) {
                            considerPath = file.getAbsolutePath();
                            if (!mapfiles.contains(considerPath)) {
                                mapfiles.add(considerPath);
                            }
                        }

                    }

                }
            }
        }
        return mapfiles;
    }

    /**
     * Searches four places: the storage root (top level only), the Downloads folder, the map
     * folder and the wood-data folder (the last three recursively). The lists are only
     * concatenated, so a path found in two places, such as a map folder lying under Downloads,
     * appears twice.
     */
    public ArrayList<String> getmapfilesfast(){

        ArrayList<String> mapfiles = new ArrayList<>();

        ArrayList<String> inRoot = getmapfilesinRoot(
                Environment.getExternalStorageDirectory());

        ArrayList<String> inDownloads = getmapfilesinDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

        ArrayList<String> inKartenordner = getmapfilesinDirectory(KartenActivity.kartenordner());

        ArrayList<String> inHolzdatenOrdner = getmapfilesinDirectory(datencsv());

        mapfiles.addAll(inRoot);
        mapfiles.addAll(inDownloads);
        mapfiles.addAll(inKartenordner);
        mapfiles.addAll(inHolzdatenOrdner);

        return mapfiles;
    }

    /**
     * Same four places and the same order as getmapfilesfast, but matching .gpx names; duplicates
     * across the places are kept as well.
     */
    public ArrayList<String> getgpxfilesfast(){
        ArrayList<String> gpxfiles = new ArrayList<>();

        ArrayList<String> inRoot = getgpxfilesinRoot(
                Environment.getExternalStorageDirectory());

        ArrayList<String> inDownloads = getgpxfilesinDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

        ArrayList<String> inKartenordner = getgpxfilesinDirectory(KartenActivity.kartenordner());

        ArrayList<String> inHolzdatenOrdner = getgpxfilesinDirectory(datencsv());

        gpxfiles.addAll(inRoot);
        gpxfiles.addAll(inDownloads);
        gpxfiles.addAll(inKartenordner);
        gpxfiles.addAll(inHolzdatenOrdner);

        return gpxfiles;
    }


   /**
    * Returns the wood-data folder under the storage root and creates it, together with any missing
    * parent folders, on each call. The File is returned whether or not creation succeeded.
    */
   public File datencsv(){
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+
                "WaldFliege - Holzdaten" + File.separator + "Holzdaten");
        folder.mkdirs();
       return folder;
   }

    /**
     * Returns true for any signature and any value of forced; neither argument is read.
     */
    public boolean checksdId (String signature, boolean forced){
        return true;
    }

    /**
     * Looks only at direct entries of root and does not descend; any entry whose name ends in
     * ".map" is added, without checking whether it is a file.
     */
    public ArrayList<String> getmapfilesinRoot(File root){
        ArrayList<String> mapfiles = new ArrayList<>();

        String considerPath;
        File[] allFiles = root.listFiles();
        if (allFiles == null) return mapfiles;
        for (File file : allFiles){
            if (file.getName().endsWith(".map")){
                considerPath = file.getAbsolutePath();
                if (!mapfiles.contains(considerPath)) {
                    mapfiles.add(considerPath);
                }

            }

        }
        return mapfiles;
    }

    /**
     * Like getmapfilesinRoot, but hands every subdirectory to walk, so the whole tree below dir is
     * searched. Unlike getmapfiles, it does not check for a .part file or an empty file.
     */
    public ArrayList<String> getmapfilesinDirectory(File dir){

        ArrayList<String> mapfiles = new ArrayList<>();

        String considerPath;
        File[] allFiles = dir.listFiles();
        if (allFiles == null) return mapfiles;
        for (File file : allFiles) {
            if (file.isDirectory() == true) {
                walk(mapfiles, file);
            } else {
                if (file.getName().endsWith(".map") == true) {
                    considerPath = file.getAbsolutePath();
                    if (!mapfiles.contains(considerPath)) {
                        mapfiles.add(considerPath);
                    }
                }
            }
        }
        return mapfiles;
    }

    /**
     * Looks only at the direct entries of root for names ending in ".gpx" and does not search
     * subdirectories.
     */
    public ArrayList<String> getgpxfilesinRoot(File root){
        ArrayList<String> gpxfiles = new ArrayList<>();

        String considerPath;
        File[] allFiles = root.listFiles();
        if (allFiles == null) return gpxfiles;
        for (File file : allFiles){
            if (file.getName().endsWith(".gpx")){
                considerPath = file.getAbsolutePath();
                if (!gpxfiles.contains(considerPath)) {
                    gpxfiles.add(considerPath);

                }

            }

        }
        return gpxfiles;
    }

    /**
     * Searches the whole tree below dir for .gpx files, using walkgpx for subdirectories.
     */
    public ArrayList<String> getgpxfilesinDirectory(File dir){

        ArrayList<String> gpxfiles = new ArrayList<>();

        String considerPath;
        File[] allFiles = dir.listFiles();
        if (allFiles == null) return gpxfiles;
        for (File file : allFiles) {
            if (file.isDirectory() == true) {
                walkgpx(gpxfiles, file);
            } else {

                if (file.getName().endsWith(".gpx") == true) {

                    considerPath = file.getAbsolutePath();

                    if (!gpxfiles.contains(considerPath)) {
                        gpxfiles.add(considerPath);
                    }
                }
            }
        }
        return gpxfiles;
    }



    /**
     * Returns true only in the MEDIA_MOUNTED state. A read-only mount or missing media returns
     * false.
     */
    public static boolean checkExternalStorage() {

        boolean extStorageReadable = false;

        String state = Environment.getExternalStorageState();

        // nur ein beschreibbar eingehaengter Speicher zaehlt
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            extStorageReadable = true; // We can read and write the media
        }

        return extStorageReadable;
    }


    /**
     * Recursively adds every .map file below d to mapfiles, which the caller owns. The contains
     * check keeps each path once per list, at the cost of a linear search per hit. Unreadable
     * directories, where listFiles returns null, are skipped.
     */
    public void walk(ArrayList<String> mapfiles, File d) {

        File[] content = d.listFiles();
        if (content != null) {
            for (File entry : content) {
                if (entry.isDirectory()) {
                    walk(mapfiles, entry);
                } else {
                    if (entry.getName().endsWith(".map")) {
                        String pth = entry.getAbsolutePath();
                        if (!mapfiles.contains(pth)) {
                            mapfiles.add(pth);
                        }

                    }
                }
            }
        }

    }

    /**
     * Same walk as walk but for .gpx names. Paths already in gpxfiles are not added again.
     */
    public void walkgpx(ArrayList<String> gpxfiles, File d) {

        File[] content = d.listFiles();
        if (content != null) {
            for (File entry : content) {
                if (entry.isDirectory()) {
                    walkgpx(gpxfiles, entry);
                } else {

                    if (entry.getName().endsWith(".gpx")) {
                        String gpxpth = entry.getAbsolutePath();
                        if (!gpxfiles.contains(gpxpth)) {
                            gpxfiles.add(gpxpth);
                        }

                    }
                }
            }
        }

    }

    /**
     * Returns the map-file rows of one category in ascending id order. getCount makes the query
     * run so the log shows the count. The Cursor comes back already on its first row, or past the
     * end when there is none, and the caller must close it.
     */
    public Cursor queryFiles(String kategorie) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(
                KARTENUEB,
                null,
                C_KATEGORIE+" = ?",
                new String[] {kategorie},
                null,
                null,
                _id+" ASC");

        Log.d(TAG,"Cursor ist " + cursor.getCount() + "lang");

        cursor.moveToFirst();


        return cursor;
    }

}
