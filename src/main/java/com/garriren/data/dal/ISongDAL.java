/*
 * Wraps the ORMLite DAO for ISong in a singleton whose create, read, update and delete calls log
 * failures and return fallbacks, and adds a query for the songs of one folder. createInstance must
 * run before getInstance, and each call replaces any earlier instance.
 */
package com.garriren.data.dal;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garriren.data.DatabaseHelper;
import com.garriren.data.dao.IFolder;
import com.garriren.data.dao.ISong;

import java.sql.SQLException;
import java.util.ArrayList;

public class ISongDAL {
    private static ISongDAL instance;
    private Dao<ISong, Integer> objDao = null;

    protected ISongDAL(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            this.objDao = databaseHelper.getISongDao();
        } catch (SQLException e) {
            Log.d("DAL", "Can't get dao!");
        }
    }

    public static ISongDAL getInstance() {
        return instance;
    }
    public static void createInstance(Context context){
        instance = new ISongDAL(context);
    }

    public ArrayList<ISong> readAll() {
        try {
            return new ArrayList<>(objDao.queryForAll());
        } catch (SQLException e) {
            Log.d("DAL", "Can't read table!");
            return new ArrayList<ISong>();
        }
    }

    /**
     * Builds a query for songs whose iFolder_id column equals the folder's id; the builder is made
     * outside the try, and only eq and query are covered by the catch, which prints the stack
     * trace and returns an empty list.
     */
    public ArrayList<ISong> readAllByFolder(IFolder folder){
        QueryBuilder<ISong, Integer> queryBuilder = objDao.queryBuilder();
        Where<ISong, Integer> where = queryBuilder.where();
        try {
            where.eq("iFolder_id", folder.getId());
            return new ArrayList<>(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<ISong>();
        }

    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public ISong readByID(int id) {
        try {
            return objDao.queryForId(id);
        } catch (SQLException e) {
            Log.d("DAL", "Can't read a song!");
            return null;
        }
    }

    /**
     * Returns true even when no row had the id, because the count from deleteById is ignored.
     */
    public boolean deleteByID(int id) {
        try {
            objDao.deleteById(id);
            return true;
        } catch (SQLException e) {
            Log.d("DAL", "Can't delete!");
            return false;
        }
    }

    /**
     * Returns the song's id after the insert, or -1 for null input or a failed insert.
     */
    public int create(ISong iSong) {
        if (iSong == null)
            return -1;
        try {
            objDao.create(iSong);
            return iSong.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't create!");
            return -1;
        }
    }


    public int update(ISong iSong) {
        if (iSong == null)
            return -1;
        try {
            objDao.update(iSong);
            return iSong.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't update!");
            return -1;
        }
    }

    /**
     * Overwrites the song's fields with the stored values and returns its id; returns -1 on null
     * input or failure.
     */
    public int refresh(ISong iSong) {
        if (iSong == null)
            return -1;
        try {
            objDao.refresh(iSong);
            return iSong.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't update!");
            return -1;
        }
    }

}
