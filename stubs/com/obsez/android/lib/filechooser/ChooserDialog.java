/*
 * Stand-in for com.obsez.android.lib.filechooser's ChooserDialog, which no registry here serves:
 * a small folder chooser with only the members that LibraryActivity calls. It lists the folders
 * under the current one (and ".." to go up), a tap goes into a folder, and OK hands the current
 * folder to the Result listener.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context mContext;
    private int mTitleRes, mOkRes, mCancelRes;
    private boolean mDirOnly, mAllowHidden;
    private File mCurrent;
    private Result mResult;
    private AlertDialog mDialog;
    private ArrayAdapter<String> mAdapter;
    private List<File> mEntries = new ArrayList<>();

    public ChooserDialog with(Context context) {
        mContext = context;
        return this;
    }

    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        mTitleRes = titleRes;
        mOkRes = okRes;
        mCancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        mDirOnly = dirOnly;
        mAllowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        mCurrent = new File(startFile);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        mResult = result;
        return this;
    }

    public ChooserDialog build() {
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped entry always becomes the current folder and is listed again, even a
                // plain file when dirOnly is false, which then lists only "..". The real library
                // hands a tapped file to the listener instead.
                mCurrent = mEntries.get(position);
                list();
            }
        });
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitleRes)
                .setView(listView)
                .setPositiveButton(mOkRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mResult.onChoosePath(mCurrent.getAbsolutePath(), mCurrent);
                    }
                })
                .setNegativeButton(mCancelRes, null)
                .create();
        list();
        return this;
    }

    public ChooserDialog show() {
        mDialog.show();
        return this;
    }

    private void list() {
        mEntries.clear();
        mAdapter.clear();
        if (mCurrent.getParentFile() != null) {
            mEntries.add(mCurrent.getParentFile());
            mAdapter.add("..");
        }
        File[] files = mCurrent.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if ((f.isDirectory() || !mDirOnly) && (mAllowHidden || !f.isHidden())) {
                    mEntries.add(f);
                    mAdapter.add(f.getName());
                }
            }
        }
    }
}
