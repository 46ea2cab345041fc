/*
 * Wraps the ORMLite DAO for IFolder in a process-wide singleton that turns SQLExceptions into
 * logged fallbacks: an empty list, null, false or -1. createInstance must run before getInstance,
 * which otherwise returns null, and each createInstance call replaces the previous instance.
 */
package com.garriren.data.dal;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.garriren.data.DatabaseHelper;
import com.garriren.data.dao.IFolder;

import java.sql.SQLException;
import java.util.ArrayList;

public class IFolderDAL {
    private static IFolderDAL instance;
    private Dao<IFolder, Integer> objDao = null;

    protected IFolderDAL(Context context) {
        // Obtains the helper from ORMLite's OpenHelperManager; if the DAO cannot be fetched,
        // objDao stays null.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            this.objDao = databaseHelper.getIFolderDao();
        } catch (SQLException e) {
            Log.d("DAL", "Can't get dao!");
        }
    }

    public static IFolderDAL getInstance() {
        return instance;
    }
    public static void createInstance(Context context){
        instance = new IFolderDAL(context);
    }


    public ArrayList<IFolder> readAll() {
        try {
            // Copies the query result into a new ArrayList; on failure callers get an empty list
            // rather than an exception.
            return new ArrayList<>(objDao.queryForAll());
        } catch (SQLException e) {
            Log.d("DAL", "Can't read table!");
            Log.d("errr", e.toString());

            return new ArrayList<IFolder>();
        }
    }

    public IFolder readByID(int id) {
        try {
            return objDao.queryForId(id);
        } catch (SQLException e) {
            Log.d("DAL", "Can't read a folder!");
            return null;
        }
    }

    public boolean deleteByID(int id) {
        try {
            objDao.deleteById(id);
            return true;
        } catch (SQLException e) {
            Log.d("DAL", "Can't delete folder!");
            return false;
        }
    }

    /**
     * Returns the folder's id after the insert, or -1 for a null folder or a failed insert.
     */
    public int create(IFolder folder) {
        if (folder == null)
            return -1;
        try {
            objDao.create(folder);
            return folder.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't create!");
            return -1;
        }
    }


    /**
     * Returns the folder's own id on success, whatever the number of rows changed.
     */
    public int update(IFolder folder) {
        if (folder == null)
            return -1;
        try {
            objDao.update(folder);
            return folder.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't update!");
            return -1;
        }
    }

    /**
     * Reloads the folder's fields from its stored row; a failure returns -1.
     */
    public int refresh(IFolder folder) {
        if (folder == null)
            return -1;
        try {
            objDao.refresh(folder);
            return folder.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't update!");
            return -1;
        }
    }

}
