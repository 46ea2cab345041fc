/*
 * ORMLite entity for one song in a folder, holding its tags, file location and playback history.
 * The folder is a foreign reference, stored as the folder id in the iFolder_id column.
 * getBitmapAlbum reads cover art straight from the audio file at path on each call.
 */
package com.garriren.data.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.util.Date;

@DatabaseTable(tableName = "ISong")
public class ISong {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Separate from the generated id; toString prints this value under the label "id".
	 */
	@DatabaseField
	private long index;
	@DatabaseField
	private String title;
	@DatabaseField
	private String album;
	@DatabaseField
	private int duration; //in millisecond
	@DatabaseField
	private String artist;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String path;
	
	@DatabaseField
	private int playCount;
	/**
	 * Milliseconds. MediaController.saveStatus writes it, and play seeks to it when it is above
	 * zero.
	 */
	@DatabaseField
	private int lastPosition; //last position when the song was played before
	@DatabaseField
	private Date lastPlayDate;

	/**
	 * With only foreign = true, ORMLite fills just the folder's id into this object when a song is
	 * read.
	 */
	@DatabaseField(columnName = "iFolder_id", foreign = true)
	private IFolder iFolder;

	boolean is_selected;
	
	public ISong() {
	}
	
	/**
	 * Leaves path unset, so getBitmapAlbum returns null until setPath is called; playCount starts
	 * at 0.
	 */
	public ISong(long index, String title, String album, int duration, String artist, String fileName, IFolder iFolder) {
		super();
		this.index = index;
		this.title = title;
		this.album = album;
		this.duration = duration;
		this.artist = artist;
		this.fileName = fileName;
		this.lastPosition = 0;
		this.lastPlayDate = null;
		this.is_selected = false;
		this.iFolder = iFolder;
	}

    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }

	public String getFilename() {
		return fileName;
	}

	public void setFilename(String fileName) {
		this.fileName = fileName;
	}

	public int getPlaycount() {
		return playCount;
	}

	public void setPlaycount(int playCount) {
		this.playCount = playCount;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Date getLastPlayDate() {
		return lastPlayDate;
	}

	public void setLastPlayDate(Date lastPlayDate) {
		this.lastPlayDate = lastPlayDate;
	}

	public IFolder getIFolder() {
		return iFolder;
	}

	public void setIFolder(IFolder iFolder) {
		this.iFolder = iFolder;
	}
	
	public void setSelected(boolean isSelected) {
		this.is_selected = isSelected;
	}
	
	public boolean isSelected() {
		return is_selected;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


	/**
	 * The path shown is the folder's path, not this song's path field.
	 */
	@Override
	public String toString() {
		if (iFolder != null) {
			return "id: " + index + "  title:" + title + "  album:" + album + "  duration:" + duration + "  artist:" + artist + "  path:"
					+ iFolder.getPath();
		} else {
			return "id: " + index + "  title:" + title + "  album:" + album + "  duration:" + duration + "  artist:" + artist + "  path:None";
		}
	}
	
	/**
	 * Returns null for an empty path, for a file with no embedded picture, and for any exception
	 * while reading. Otherwise it decodes the picture bytes, which can still give null if they are
	 * not an image.
	 */
	public Bitmap getBitmapAlbum() {
		MediaMetadataRetriever mediaMetadataRetriever = null;
		try {
			if (TextUtils.isEmpty(path))
				return null;
			else
				mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(path);
			if (mediaMetadataRetriever.getEmbeddedPicture() != null) {
				return BitmapFactory.decodeStream(new ByteArrayInputStream(mediaMetadataRetriever.getEmbeddedPicture()));
			} else
				return null;
		} catch (Exception e) {
			Log.e("getBitmapAlbum", e.toString());
			return null;
		} finally {
			// release() throws IOException from API 33 on.
			try {
				// The retriever is created only after the path check, so it is null when the
				// method returns early.
				if (mediaMetadataRetriever != null)
					mediaMetadataRetriever.release();
			} catch (java.io.IOException e) {
				Log.e("getBitmapAlbum", e.toString());
			}
		}
	}
	
}
