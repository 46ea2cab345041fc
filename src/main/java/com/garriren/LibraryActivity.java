/*
 * Activity that lists the folders stored in the database and manages them. initializeViews reads
 * the folders once into iFolders, which backs the adapter. Adding a folder through the chooser
 * saves it, appends it and opens DlgFolder to scan it. Tapping a row records selected_folder and
 * opens a context menu whose actions play, show details for or delete that folder.
 */
package com.garriren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garriren.adapter.ItemFolder;
import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dao.IFolder;
import com.garriren.objects.SongHelper;
import com.garriren.utils.DlgActConfirm;
import com.garriren.utils.UserClickHandler;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored folders. Playing a folder hands it to SongHelper and finishes with RESULT_CODE_PLAY
 * and the folder id.
 */
public class LibraryActivity extends AppCompatActivity {
	/**
	 * Holds this activity, so the anonymous listeners can reach it.
	 */
	private Activity activity;
	private ListView           lst_folders;
	/**
	 * The same list object the adapter shows; adds and removes here need notifyDataSetChanged to
	 * appear.
	 */
	private List<IFolder>      iFolders;
	/**
	 * The folder that the context menu and dialogs act on, set by a row tap or by adding a folder.
	 */
	private IFolder            selected_folder = null;
    private ItemFolder itemFolderAdapter;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_lib_title);
        activity = this;

		initializeViews();
	}

    private void initializeViews()
	{
		lst_folders = activity.findViewById(R.id.lst_folders);
		final View empty_play_list = activity.findViewById(R.id.empty_view);
		lst_folders.setEmptyView(empty_play_list);
		// Registering the list lets openContextMenu, called from a row click, show the folder
		// menu.
		activity.registerForContextMenu(lst_folders);
		Button btnAddFolder = activity.findViewById(R.id.btn_add_folder);
		btnAddFolder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Opens a chooser that starts at the external storage root; the chosen path and
				// its last name element become the new folder.
				new ChooserDialog().with(activity)
						.withResources(R.string.dlg_folder_choose_title, R.string.lbl_OK, R.string.lbl_Cancel)
						.withFilter(true, false)
						.withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
						.withChosenListener(new ChooserDialog.Result() {
							@Override
							public void onChoosePath(String path, File pathFile) {
								onPlayFolderSelection(path, pathFile.getName());
							}
						})
						.build()
						.show();
			}
		});

		iFolders = IFolderDAL.getInstance().readAll();
		// A null read is replaced by an empty list, so the adapter and later adds have a list to
		// work on.
		if (iFolders == null)
			iFolders = new ArrayList<IFolder>();

        itemFolderAdapter = new ItemFolder(activity, R.layout.item_folder, iFolders);
        itemFolderAdapter.setAdapterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's view carries its position as an Integer tag under R.id.position, which
                // is used to pick the folder.
                selected_folder = iFolders.get((Integer) view.getTag(R.id.position));
                itemFolderAdapter.notifyItemSelected(selected_folder);
                activity.openContextMenu(view);
            }
        });

        lst_folders.setAdapter(itemFolderAdapter);
	}

	/**
	 * Creates and saves the folder before showing it, then opens DlgFolder with loadFromAbsence
	 * true so its songs are scanned at once.
	 */
	public void onPlayFolderSelection(String folder_path, String display_name)
	{
		// Create IFolder
		IFolder folder = new IFolder();
		folder.setName(display_name);
		folder.setPath(folder_path);

		// Store folder in database
		IFolderDAL.getInstance().create(folder);

		selected_folder = folder;
		iFolders.add(folder);

        if (itemFolderAdapter != null) {
            itemFolderAdapter.notifyDataSetChanged();
        }

		DlgFolder dlg = new DlgFolder(activity, selected_folder, true);
        dlg.setMyOnClickListener(new UserClickHandler() {
            @Override
            public void onClick(int res, String mesg) {
                // RES_OK only refreshes the folder rows; any other code, sent by the dialog's play
                // button, plays the folder.
                if (res == DlgFolder.RES_OK) {
                    itemFolderAdapter.notifyDataSetChanged();
                } else {
                    playSelectedFolder();
                }
            }
        });
        dlg.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
        // The header shows the tapped folder's name when one is selected.
        if (selected_folder != null)
            menu.setHeaderTitle(selected_folder.getName());
        menu.setHeaderIcon(R.drawable.ic_folder);
        activity.getMenuInflater().inflate(R.menu.foldermenu, menu);

        super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_play:
			{
                playSelectedFolder();
				break;
			}

			case R.id.menu_folder_details:
			{
				// Details opens without an automatic scan; the user can press update.
				DlgFolder folder_dlg = new DlgFolder(activity, selected_folder, false);
                folder_dlg.setMyOnClickListener(new UserClickHandler() {
                    @Override
                    public void onClick(int res, String mesg) {
                        if (res == DlgFolder.RES_OK) {
                            itemFolderAdapter.notifyDataSetChanged();
                        } else {
                            playSelectedFolder();
                        }
                    }
                });
                folder_dlg.show();
				break;
			}
			case R.id.menu_folder_del:
			{
				String title = getResources().getString(R.string.dlg_action_confirm_title);
				String mesg  = getResources().getString(R.string.dlg_delete_folder_confirm_msg);
				DlgActConfirm dlg = new DlgActConfirm(activity, title, mesg);
                dlg.setMyOnClickListener(new UserClickHandler() {
                    @Override
                    public void onClick(int res, String mesg) {
                        // Only OK in the confirm dialog deletes the folder.
                        if (DlgActConfirm.RES_OK == res)
                        {
                            // The folder is removed from the list and the database only after
                            // confirmation.
                            iFolders.remove(selected_folder);
                            IFolderDAL.getInstance().deleteByID(selected_folder.getId());
                            itemFolderAdapter.notifyDataSetChanged();
                        }
                    }
                });
                dlg.show();
				break;
			}
			default:
				// Unknown items return false so other handlers can take them.
				return false;
		}
		return true;
	}

	/**
	 * Hands the folder to SongHelper, then returns RESULT_CODE_PLAY to the caller and closes;
	 * selected_folder must be set before this is called.
	 */
	private void playSelectedFolder()
    {
        SongHelper.getInstance().playFolder(selected_folder);

		Intent i = new Intent();
		i.putExtra("folder", selected_folder.getId());
		// The folder id goes in the "folder" extra.
		setResult(MainActivity.RESULT_CODE_PLAY, i);
		finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow just closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
