/*
 * Opens the app's SQLite database through ORMLite, creating the setting, folder and song tables on
 * first run and inserting one default folder that points at the public Music directory. Raising
 * DATABASE_VERSION triggers onUpgrade, which drops and recreates all three tables, so stored
 * folders, songs and settings are lost on upgrade. The DAO for each entity is fetched lazily and
 * cached in a field.
 */
package com.garriren.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garriren.R;
import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dao.IFolder;
import com.garriren.data.dao.ISetting;
import com.garriren.data.dao.ISong;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "imyfolderplayer19930101.db";
    private static final int DATABASE_VERSION = 2;

    private Context context;
    private Dao<ISetting, Integer> iSettingDao = null;
    private Dao<IFolder, Integer> iFolderDao = null;
    private Dao<ISong, Integer> iSongDao = null;

    private RuntimeExceptionDao<ISong, Integer> iSongRuntimeExceptionDao = null;

    public DatabaseHelper(Context context) {
        // R.raw.ormlite_config supplies the table configuration to ORMLite.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Any SQLException is rethrown unchecked, so a failed table creation aborts opening the
        // database.
        try {
            TableUtils.createTable(connectionSource, ISetting.class);
            TableUtils.createTable(connectionSource, IFolder.class);
            TableUtils.createTable(connectionSource, ISong.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        //Create default data
        createDefaultData();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Drops songs first, then folders, then settings; the true flag tells ORMLite to
            // ignore errors such as a missing table. onCreate then rebuilds the schema and the
            // default folder.
            TableUtils.dropTable(connectionSource, ISong.class, true);
            TableUtils.dropTable(connectionSource, IFolder.class, true);
            TableUtils.dropTable(connectionSource, ISetting.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<IFolder, Integer> getIFolderDao() throws SQLException {
        // Cached after the first call, so repeated lookups return the same DAO object.
        if (iFolderDao == null) {
            iFolderDao = getDao(IFolder.class);
        }
        return iFolderDao;
    }


    public Dao<ISetting, Integer> getiSettingDao() throws SQLException {
        if (iSettingDao == null) {
            iSettingDao = getDao(ISetting.class);
        }
        return iSettingDao;
    }


    public Dao<ISong, Integer> getISongDao() throws SQLException {
        if (iSongDao == null) {
            iSongDao = getDao(ISong.class);
        }
        return iSongDao;
    }



    public RuntimeExceptionDao<ISong, Integer> getSimpleDataDao() {
        return iSongRuntimeExceptionDao;
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Inserts through IFolderDAL's singleton, so IFolderDAL.createInstance must have run before
     * the database is first created; otherwise getInstance returns null.
     */
    private void createDefaultData(){
        Log.d("Create Default Data", "Run");

        IFolder iFolder = new IFolder();
        iFolder.setLastSong(null);
        iFolder.setLastSync(null);
        iFolder.setSongQuantity(0);
        // The display name is the directory constant itself, and the path is the full public Music
        // directory; count and dates start empty.
        iFolder.setName(Environment.DIRECTORY_MUSIC);
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        iFolder.setPath(dirPath);
        IFolderDAL.getInstance().create(iFolder);
    }
}
