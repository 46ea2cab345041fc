/*
 * An ArrayAdapter that lists IFolder records, showing each folder's path, name, song count and
 * last sync time, and highlighting one selected folder. Each row stores its holder under the
 * R.id.viewHolder tag and its current position under R.id.position, so one shared click listener
 * can tell which folder was tapped. notifyItemSelected records the chosen folder's id and redraws
 * the list. The listener must be set with setAdapterClickListener before rows are first inflated,
 * because it is attached only when a new row is created.
 */
package com.garriren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garriren.R;
import com.garriren.data.dao.IFolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ItemFolder extends ArrayAdapter<IFolder> implements Filterable {

    private Activity context = null;
    private List<IFolder> myArray = null;
    int layoutId;
    /**
     * Holds a folder id, not a position, and is compared against IFolder.getId in getView; it
     * starts at -1, so no row is highlighted until notifyItemSelected runs.
     */
    int selected_item = -1;
    View.OnClickListener onAdapterClk;

    public List<IFolder> getMyArray() {
        return myArray;
    }

    public ItemFolder(Activity context, int layoutId, List<IFolder> arr) {
        super(context, layoutId, arr);
        this.context = context;
        this.layoutId = layoutId;
        this.myArray = arr;
    }

    static class FolderViewHolder {
        TextView text_path;
        TextView text_displayed_name;
        TextView text_song_number;
        TextView text_last_sync;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FolderViewHolder folderViewHolder;
        View rowView = convertView;

        //Locate the views in the row layout to fill data into
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(layoutId, null);

            folderViewHolder = new FolderViewHolder();
            folderViewHolder.text_path = rowView.findViewById(R.id.txt_path);
            folderViewHolder.text_displayed_name = rowView.findViewById(R.id.txt_displayed_name);
            folderViewHolder.text_song_number = rowView.findViewById(R.id.txt_song_number);
            folderViewHolder.text_last_sync = rowView.findViewById(R.id.txt_last_sync);

            rowView.setTag(R.id.viewHolder, folderViewHolder);
            rowView.setOnClickListener(onAdapterClk);
        } else
            folderViewHolder = (FolderViewHolder) rowView.getTag(R.id.viewHolder);

        // Set on every bind, not only on inflation, because a recycled row may now show a
        // different position.
        rowView.setTag(R.id.position, position);

        final IFolder folder = myArray.get(position);

        folderViewHolder.text_path.setText(folder.getPath());
        folderViewHolder.text_displayed_name.setText(folder.getName());
        Date lastSync = folder.getLastSync();
        // Folders never synced show a dash placeholder; the else branch also clears a timestamp
        // left by a recycled row.
        if (lastSync!=null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            folderViewHolder.text_last_sync.setText(dateFormat.format(lastSync));
        }
        else
            folderViewHolder.text_last_sync.setText("    -    ");
        folderViewHolder.text_song_number.setText(String.valueOf(folder.getSongQuantity()));

        //Set item select
        if(selected_item == folder.getId())
            rowView.setBackgroundColor(context.getResources().getColor(R.color.colorItemSelected));
        else
            rowView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));

        return rowView;
    }


    /**
     * Reads the list this adapter keeps, the same one handed to the ArrayAdapter superclass.
     */
    public int getCount() {
        return myArray.size();
    }

    public IFolder getItem(int position) {
        return myArray.get(position);
    }

    public void setAdapterClickListener(View.OnClickListener l) {
        this.onAdapterClk = l;
    }

    public void notifyItemSelected(IFolder folder){
        selected_item = folder.getId();
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

}
