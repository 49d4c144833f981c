package etc.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper
{
  private static final String TAG = "DataBaseHelper";

  private static final int DATABASE_VERSION = 1;

  /**
   * The copy and the existence check build paths from this fixed prefix, while the helper opens
   * the name through SQLiteOpenHelper. Both must point at the same file for the copied data to be
   * used.
   */
  private static String DATA_PATH_PREFIX = "/data/data/";
  private static String DATABASES_DIR = "/databases/";

  /**
   * One helper and one open database per process, shared by every caller of getInstance.
   */
  private static AssetDatabaseHelper instance;
  private static SQLiteDatabase database; // Database object
  private Context context; // Used to access application assets and resources

  /**
   * Constructor
   * Takes and keeps a reference of the passed context in order to access to the
   * application assets and resources.
   */
  private AssetDatabaseHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
    this.context = context;
    WallpaperUtils.logDebug(TAG, "Create or Open database : " + name);
  }

  /**
   * True only when the file exists and opens read-only without an SQLiteException.
   */
  public static boolean existsOnDisk(Context ctx, String DATABASE_NAME)
  {
    boolean result = true;
    SQLiteDatabase checkDB = null;
    try
    {
      // Connect to the database
      String path = getDatabasePath(ctx, DATABASE_NAME);
      File f = new File(path);
      if (false == f.exists())
        return false;

      WallpaperUtils.logInfo(TAG, "Trying to conntect to : " + path);
      checkDB = SQLiteDatabase.openDatabase(path, null,
          SQLiteDatabase.OPEN_READONLY);

      // This database is opened in OPEN_READONLY mode and therefore;
      // if the database does not exists, it will throw an exception.
      WallpaperUtils.logInfo(TAG, "Database " + DATABASE_NAME + " found!");
      checkDB.close();
    }
    catch(SQLiteException e)
    {
      WallpaperUtils.logInfo(TAG, "Database " + DATABASE_NAME + " does not exists!");
    }

    // checkDB is assigned only after openDatabase returns, so it stays null on any failure.
    result = (checkDB == null) ? false : true;
    return result;
  }

  /**
   * Creates a empty database on the system and rewrites it with your own database.
   * */
  private static void copyAssetDatabase(Context ctx, String DATABASE_NAME)
      throws IOException
  {
    //Open your local db as the input stream
    InputStream myInput = null;

    try
    {
      WallpaperUtils.logInfo(TAG,
          "get Original file " + ctx.getAssets() + DATABASE_NAME);
      myInput = ctx.getAssets().open(DATABASE_NAME);
    }
    catch(Exception e)
    {
      WallpaperUtils.logInfo(TAG, "original DB file error");
      throw new IOException("original DB file error", e);
    }

    WallpaperUtils.logInfo(TAG, "myInput - " + myInput);

    String localDirPath = DATA_PATH_PREFIX + ctx.getPackageName() + DATABASES_DIR;

    //Open the empty db as the output stream
    File file = new File(localDirPath );

    if (false == file.exists()) 
    {
      WallpaperUtils.logInfo(TAG, "there are no file - " + localDirPath);
      new File(localDirPath ).mkdir();
    }
    else
    {
      WallpaperUtils.logInfo(TAG, "thare are exist file - " + localDirPath);
    }

    String outFileName = getDatabasePath(ctx, DATABASE_NAME);

    WallpaperUtils.logInfo(TAG, "Trying to copy local DB to : " + outFileName);

    OutputStream myOutput = null;
    try
    {
      // Overwrites any file already at the target path.
      myOutput = new FileOutputStream(outFileName);
      WallpaperUtils.logInfo(TAG, "Prepared OutputStream");

      //transfer byte to inputfile to outputfile
      byte[] buffer = new byte[1024];
      int length;

      while ((length = myInput.read(buffer))>0){
        myOutput.write(buffer, 0, length);
      }

      myOutput.flush();
    }
    finally
    {
      //Close the streams
      try
      {
        if (myOutput != null)
          myOutput.close();
      }
      finally
      {
        myInput.close();
      }
    }

    WallpaperUtils.logInfo(TAG, "DB ("+DATABASE_NAME+") copied!");
  }

  /**
   * Creates a empty database on the system and rewrites it with your own database.
   * */
  private void copyFromAssets(String DATABASE_NAME) throws IOException
  {
    copyAssetDatabase(context, DATABASE_NAME);
  }

  private static String getDatabasePath(Context ctx, String DATABASE_NAME)
  {
    return DATA_PATH_PREFIX + ctx.getPackageName() + DATABASES_DIR + DATABASE_NAME;
  }

  private String getDatabasePathFor(String DATABASE_NAME)
  {
    return getDatabasePath(context, DATABASE_NAME);
  }

  /**
   * Access point for database instance.
   * 
   * @param ctx    Context
   * @param DATABASE_NAME Name of the database to open
   * @return   AssetDatabaseHelper instance
   */
  public final static AssetDatabaseHelper getInstance(Context ctx, String DATABASE_NAME)
  {
    // The name counts only on the first call; later calls return that first instance whatever name
    // they pass. The null check is not locked, so the first call must not race with another.
    initialize(ctx, DATABASE_NAME);
    return instance;
  }

  /**
   * Initialize database. Will copy all and create from that.
   * 
   * @param context  Context
   */
  private static void initialize(Context context, String DATABASE_NAME)
  {
    // The copy has to run before the helper opens the file. getWritableDatabase creates an empty
    // database when none exists, and on the next start existsOnDisk would find it and skip the
    // copy.
    if(instance == null)
    {
      // Check if database already exists
      boolean exists = existsOnDisk(context, DATABASE_NAME);

      // Copy if not
      boolean copyFailed = false;
      if(exists == false)
      {
        try
        {
          copyAssetDatabase(context, DATABASE_NAME);
        }
        catch(IOException e)
        {
          // A failed copy is logged and its partial file removed. The helper is still built below,
          // in memory and without the asset's contents, so the next start copies again.
          copyFailed = true;
          new File(getDatabasePath(context, DATABASE_NAME)).delete();
          WallpaperUtils.logError(TAG, "Database " + DATABASE_NAME + " does not exists and there is no Original Version in Asset dir");
        }
      }

      // Create new helper instance
      instance = new AssetDatabaseHelper(context, copyFailed ? null : DATABASE_NAME, null, DATABASE_VERSION);
      // A copied file whose user version is 0 goes through onCreate, which only logs, and is then
      // marked version 1.
      database = instance.getWritableDatabase();
    }
  }

  /**
   * Checks the given name, which need not be the one this instance was opened with.
   */
  public boolean databaseExists(String DATABASE_NAME)
  {
    return existsOnDisk(context, DATABASE_NAME);
  }

  /**
   * @return Database of the helper instance or null if instance is clean
   */
  public SQLiteDatabase getDatabase()
  {
    // Null until getInstance has run once.
    return database;
  }

  /**
   * Not used, but you could upgrade the database with ALTER
   * scripts.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // The schema comes entirely from the asset; nothing is created here.
    WallpaperUtils.logError(TAG, "onCreate : nothing to do");
  }

  /**
   * Not used, but you could upgrade the database with ALTER
   * scripts
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Raising DATABASE_VERSION leaves existing files unchanged apart from the stored version
    // number.
    WallpaperUtils.logError(TAG, "onUpgrade : nothing to do" + oldVersion + "__" + newVersion);
  }
}
