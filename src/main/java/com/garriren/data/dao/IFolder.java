package com.garriren.data.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One folder of the library: where its songs lie on disk, when it was last scanned, how many songs
 * it holds and which of them was played last.
 */
@DatabaseTable(tableName = "IFolder")
public class IFolder {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;
	@DatabaseField
	private String path;
	@DatabaseField
	private Date lastSync;
	@DatabaseField
	private int songQuantity;

	/**
	 * A foreign reference, so a loaded folder has only the song id filled in.
	 */
	@DatabaseField(foreign = true)
	private ISong lastSong;

	public IFolder() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getLastSync() {
		return lastSync;
	}

	public void setLastSync(Date lastSync) {
		this.lastSync = lastSync;
	}

	public int getSongQuantity() {
		return songQuantity;
	}

	public void setSongQuantity(int songQuantity) {
		this.songQuantity = songQuantity;
	}

	public ISong getLastSong() {
		return lastSong;
	}

	public void setLastSong(ISong lastSong) {
		this.lastSong = lastSong;
	}
}
