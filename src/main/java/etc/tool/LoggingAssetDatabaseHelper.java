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

public class LoggingAssetDatabaseHelper extends SQLiteOpenHelper
{
  /**
   * Same tag as AssetDatabaseHelper, so log lines from the two classes cannot be told apart.
   */
  private static final String TAG = "DataBaseHelper";

  private static final int DATABASE_VERSION = 1;

  /**
   * Existence checks and the copy use this fixed prefix, but the helper opens the name through
   * SQLiteOpenHelper. Both must resolve to the same file, or the copy is never read.
   */
  private static String DATA_PATH_PREFIX = "/data/data/";
  private static String DATABASES_DIR = "/databases/";

  /**
   * Separate from AssetDatabaseHelper's singleton: each class keeps its own helper and database,
   * so one file can be open through both.
   */
  private static LoggingAssetDatabaseHelper instance;
  private static SQLiteDatabase database;

  private Context context; // Used to access application assets and resources

  /**
   * Constructor
   * Takes and keeps a reference of the passed context in order to access to the
   * application assets and resources.
   */
  private LoggingAssetDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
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
      if(false == f.exists())
      {
        return false;
      }

      WallpaperUtils.logInfo(TAG, "Trying to conntect to : " + path);
      // This database is opened in OPEN_READONLY mode and therefore;
      // if the database does not exists, it will throw an exception.
      checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
      WallpaperUtils.logInfo(TAG, "Database " + DATABASE_NAME + " found!");

      checkDB.close();
    }
    catch(SQLiteException e)
    {
      WallpaperUtils.logInfo(TAG, "Database " + DATABASE_NAME + " does not exists!");
    }

    // checkDB is set only once openDatabase succeeds, so any failure leaves it null.
    result = (checkDB == null) ? false : true;
    return result;
  }

  /**
   * Creates a empty database on the system and rewrites it with your own database.
   * */
  private static void copyAssetDatabase(Context ctx, String DATABASE_NAME) throws IOException
  {
    //Open your local db as the input stream
    InputStream myInput = null;

    try
    {
      WallpaperUtils.logInfo(TAG, "get Original file " + ctx.getAssets() + DATABASE_NAME);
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
      // Replaces any file already at the target path.
      myOutput = new FileOutputStream(outFileName);
      WallpaperUtils.logInfo(TAG, "Prepared OutputStream");

      //transfer byte to inputfile to outputfile
      byte[] buffer = new byte[1024];
      int length;
      while((length = myInput.read(buffer)) > 0)
      {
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

    WallpaperUtils.logInfo(TAG, "DB (" + DATABASE_NAME + ") copied!");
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
   * @return   LoggingAssetDatabaseHelper instance
   */
  public final static LoggingAssetDatabaseHelper getInstance(Context ctx, String DATABASE_NAME)
  {
    // Only the first call's name is used; every later call gets that same instance. There is no
    // lock around the null check, so the first call must not run alongside another.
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
    // Copy before the helper opens the file. Opening creates an empty database when none is there,
    // and a later start would then find that file and skip the copy.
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
          // The error is logged and the partial file removed; the helper below is built in memory,
          // without the asset's tables, so the next start copies again.
          copyFailed = true;
          new File(getDatabasePath(context, DATABASE_NAME)).delete();
          WallpaperUtils.logError(TAG, "Database " + DATABASE_NAME + " does not exists and there is no Original Version in Asset dir");
        }
      }

      // Create new helper instance
      WallpaperUtils.logInfo(TAG, "Try to create instance of database (" + DATABASE_NAME + ")");
      instance = new LoggingAssetDatabaseHelper(context, copyFailed ? null : DATABASE_NAME, null, DATABASE_VERSION);
      // A copied file with user version 0 passes through onCreate, which only logs, and is then
      // stamped version 1.
      database = instance.getWritableDatabase();
      WallpaperUtils.logInfo(TAG, "instance of database (" + DATABASE_NAME + ") created !");
    }
  }

  /**
   * Checks whatever name is passed, not necessarily the one this instance was opened with.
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
    // Stays null until getInstance has run once.
    return database;
  }

  /**
   * Not used, but you could upgrade the database with ALTER
   * scripts.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // All tables come from the copied asset; nothing is created here.
    WallpaperUtils.logError(TAG, "onCreate : nothing to do");
  }

  /**
   * Not used, but you could upgrade the database with ALTER
   * scripts
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // With no migration here, raising DATABASE_VERSION only updates the stored version of existing
    // files.
    WallpaperUtils.logError(TAG, "onUpgrade : nothing to do" + oldVersion + "__" + newVersion);
  }
}
