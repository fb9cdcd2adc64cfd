/*
 * Opens crossword.db through one shared helper per application context; the table is created on
 * first open and, when the version number changes, dropped and rebuilt empty.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The puzzles stored on the device: one row of tb_crossword per grid, with the player's progress.
 */
public class CrosswordDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "crossword.db";
    private static final int DATABASE_VERSION = 1;

    private static CrosswordDatabase instance;
    private final Context context;

    private CrosswordDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so concurrent callers share one helper; a new helper is made when none exists
     * yet or when the caller's application context differs from the stored one.
     */
    public static synchronized CrosswordDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new CrosswordDatabase(appContext);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column defaults make a newly inserted grid unlocked (is_unlocked 1), with int_progress
        // and elapsed_time at 0.
        db.execSQL("CREATE TABLE tb_crossword (_id INTEGER PRIMARY KEY AUTOINCREMENT, grid_type TEXT, grid_pack_id INTEGER, "
                + "grid_pack_name TEXT, grid_language TEXT, grid_date TEXT, is_unlocked INTEGER DEFAULT 1, "
                + "int_progress INTEGER DEFAULT 0, last_access TEXT, grid_name TEXT, grid_content TEXT, user_progress TEXT, "
                + "elapsed_time INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored grid along with the player's answers, percent and time,
        // because the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS tb_crossword");
        onCreate(db);
    }
}
