/*
 * Gives the app read-write access to a SQLite database that ships in its assets. open() first
 * tries the file at DB_PATH and, if that fails, copies the asset into the databases directory and
 * tries again. The constructor must run before checkdb or open, because it sets the static
 * DB_PATH. Once open, the public database field is shared by updateFavorite and executeSearch,
 * which run the query strings declared here. onCreate and onUpgrade do nothing, so the schema
 * comes only from the copied file.
 */
package com.garrora.corona;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChapterDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "ketab.sqlite";
    private static final int DB_VERSION = 3;
    /**
     * Static and reassigned by every constructor call; checkdb and open both read it.
     */
    public static String DB_PATH;
    public static final String TABLE_CHAPTER = "chapter_table";
    public static String QUERY_SELECT_CHAPTER_ID = "SELECT * FROM 'chapter_table' WHERE chapterId = ?;";
    public static String QUERY_SELECT_DATABASE = "SELECT * FROM 'chapter_table';";
    public static String QUERY_SEARCH_TEXT = "SELECT * FROM 'chapter_table' WHERE text LIKE ?;";
    public static String QUERY_SEARCH_FAVORITE = "SELECT * FROM 'chapter_table' WHERE favorite = 1;";
    private final Context context;
    public SQLiteDatabase database;

    public ChapterDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        DB_PATH = context.getDatabasePath(DB_NAME).getPath();
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Writes the asset named DB_NAME to the database path in 1024-byte chunks, creating the parent
     * directory first; a file already at that path is overwritten.
     */
    public void copydatabase() throws IOException {
        File databaseFilePath = context.getDatabasePath(DB_NAME);
        File outFile = new File(databaseFilePath.getParent());
        if (!outFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outFile.mkdirs();
        }
        OutputStream myOutput = new FileOutputStream(databaseFilePath);

        byte[] buffer = new byte[1024];
        int length;
        InputStream myInput = context.getAssets().open(DB_NAME);
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myInput.close();
        myOutput.flush();
        myOutput.close();
    }

    /**
     * Opens the file read-write only as a probe and closes it at once; an open failure is logged
     * and gives false instead of propagating.
     */
    public boolean checkdb() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        } catch (SQLException e) {
            e.printStackTrace();

        }
        if (db != null) {
            db.close();
            return true;
        } else
            return false;
    }

    public void open() {

        if (checkdb()) {
            database = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            try {
                copydatabase();
                open();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        database.close();
    }

    public void updateFavorite(int chapterId, int favorite) {
        database.execSQL("UPDATE 'chapter_table' SET favorite = " + favorite + " WHERE chapterID = " + chapterId + ";");
    }

    /**
     * The first argument is the SQL and the optional second is its single bind value; with no
     * arguments or more than two it returns null. For example, executeSearch(QUERY_SEARCH_TEXT,
     * "%abc%") binds the pattern to the one ? in the LIKE clause.
     */
    public Cursor executeSearch(String... query) {
        Cursor cursor = null;
        if (query.length == 1) {
            cursor = database.rawQuery(query[0], null);
        }else if (query.length == 2){
            cursor = database.rawQuery(query[0], new String[]{String.valueOf(query[1])});
        }
        return cursor;
    }


}
