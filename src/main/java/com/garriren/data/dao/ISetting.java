/*
 * ORMLite entity holding one setting per fixed id. Every value is stored as a string, and the
 * typed accessors convert it to and from int or boolean.
 */
package com.garriren.data.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ISetting")
public class ISetting {

	@DatabaseField(id=true)
	private int id;
	
	@DatabaseField
	private String value;
	
	public ISetting() {
	}

    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
	
	public String getStringValue() {
		return value;
	}
	
	public void setStringValue(String value) {
		this.value = value;
	}
	
	/**
	 * Throws NumberFormatException when the stored text is null or is not an integer.
	 */
	public int getIntegerValue() {
		return Integer.parseInt(value);
	}
	
	public void setIntegerValue(int value) {
		this.value = Integer.toString(value);
	}
	
	public boolean getBooleanValue() {
		return Boolean.parseBoolean(value);
	}
	
	public void setBooleanValue(boolean value) {
		this.value = Boolean.toString(value);
	}
	
}
