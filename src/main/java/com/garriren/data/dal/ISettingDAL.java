/*
 * Gives singleton access to the settings table, where each ISetting row is keyed by one of the
 * SETTING_ ids and holds an integer or boolean value. readByID creates missing settings on demand:
 * for the ids it handles, it inserts a row with a default value and returns it, so later reads
 * find the stored row. The other methods return -1, false or an empty list when a database call
 * fails. createInstance must run before getInstance.
 */
package com.garriren.data.dal;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.garriren.data.DatabaseHelper;
import com.garriren.data.dao.ISetting;

import java.sql.SQLException;
import java.util.ArrayList;

public class ISettingDAL {
    private static ISettingDAL instance;
    private Dao<ISetting, Integer> objDao = null;

    /**
     * Row ids in the settings table; each setting is a single row.
     */
    public static final byte SETTING_RECORDED_FOLDER = 1;
    public static final byte SETTING_REPEAT_MODE = 2;
    public static final byte SETTING_RESTORE_LAST = 3;
    public static final byte SETTING_SHUFFLE_ON = 4;
    public static final byte SETTING_LAST_FOLDER = 5;
    public static final byte SETTING_HIDE_RECORD = 6;
    public static final byte SETTING_FW_DURATION = 7;

    /**
     * Values stored in the SETTING_REPEAT_MODE row.
     */
    public static final byte REPEAT_MODE_OFF = 0;
    public static final byte REPEAT_MODE_ONE = 1;
    public static final byte REPEAT_MODE_ALL = 2;

    protected ISettingDAL(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            this.objDao = databaseHelper.getiSettingDao();
        } catch (SQLException e) {
            Log.d("DAL", "Can't get dao!");
        }
    }

    public static ISettingDAL getInstance() {
        return instance;
    }

    public static void createInstance(Context context) {
        instance = new ISettingDAL(context);
    }


    public ArrayList<ISetting> readAll() {
        try {
            return new ArrayList<>(objDao.queryForAll());
        } catch (SQLException e) {
            Log.d("DAL", "Can't read table!");
            return new ArrayList<ISetting>();
        }
    }

    /**
     * A SQLException from the lookup is swallowed and handled the same as a missing row.
     */
    public ISetting readByID(int id) {
        ISetting iSetting = null;
        try {
            iSetting = objDao.queryForId(id);
        } catch (SQLException e) {
        }
        // Defaults are repeat off, shuffle off, restore last on, hide record off, last folder 0
        // and forward duration 10; ids without a branch, such as SETTING_RECORDED_FOLDER, return
        // null. Example: readByID(7) on an empty table builds a setting with integer value 10,
        // inserts it and returns it; the next readByID(7) returns that stored row.
        if (iSetting == null) {
            if (SETTING_REPEAT_MODE == id) {
                iSetting = new ISetting();
                iSetting.setId(SETTING_REPEAT_MODE);
                iSetting.setIntegerValue(REPEAT_MODE_OFF);
                // The default is returned even if create fails and returns -1; the row is then
                // still missing, so the next read builds it again.
                create(iSetting);
            } else if (SETTING_SHUFFLE_ON == id) {
                iSetting = new ISetting();
                iSetting.setId(SETTING_SHUFFLE_ON);
                iSetting.setBooleanValue(false);
                create(iSetting);
            } else if (SETTING_RESTORE_LAST == id) {
                iSetting = new ISetting();
                iSetting.setId(SETTING_RESTORE_LAST);
                iSetting.setBooleanValue(true);
                create(iSetting);
            } else if (SETTING_HIDE_RECORD == id) {
                iSetting = new ISetting();
                iSetting.setId(SETTING_HIDE_RECORD);
                iSetting.setBooleanValue(false);
                create(iSetting);
            } else if(SETTING_LAST_FOLDER == id){
                iSetting = new ISetting();
                iSetting.setId(SETTING_LAST_FOLDER);
                iSetting.setIntegerValue(0);
                create(iSetting);
            }
            else if(SETTING_FW_DURATION == id){
                iSetting = new ISetting();
                iSetting.setId(SETTING_FW_DURATION);
                iSetting.setIntegerValue(10);
                create(iSetting);
            }
        }
        return iSetting;
    }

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
     * Returns the setting's id, which for the defaults above is the SETTING_ constant, or -1 on
     * null input or failure.
     */
    public int create(ISetting iSetting) {
        if (iSetting == null)
            return -1;
        try {
            objDao.create(iSetting);
            return iSetting.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't create!");
            return -1;
        }
    }


    /**
     * Returns the id on success, whatever the number of rows changed; -1 on null or failure.
     */
    public int update(ISetting iSetting) {
        if (iSetting == null)
            return -1;
        try {
            objDao.update(iSetting);
            return iSetting.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't update!");
            return -1;
        }
    }

    public int refresh(ISetting iSetting) {
        if (iSetting == null)
            return -1;
        try {
            objDao.refresh(iSetting);
            return iSetting.getId();
        } catch (SQLException e) {
            Log.d("DAL", "Can't update!");
            return -1;
        }
    }

}
