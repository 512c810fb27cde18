/*
 * A mutable holder for one column's metadata, plus an optional list of its values.
 */
package com.zl.ksassist.db;

import java.util.List;

/**
 * One column of a table (as PRAGMA table_info gives it) and, when read, its values.
 */
public class TypeData {
	/**
	 * The column's position in the table, counting from 0.
	 */
	private int cid;
	/**
	 * The column's name, the name field of table_info. The type field holds its declared type.
	 */
	private String typeName;
	private String type;
	/**
	 * 1 when the column is declared NOT NULL, otherwise 0.
	 */
	private int notnull;
	private String defaultvalue;
	/**
	 * 0 when the column is not part of the primary key, otherwise its 1-based place in the key.
	 */
	private int pk;
	private List<String> typeValue;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNotnull() {
		return notnull;
	}

	public void setNotnull(int notnull) {
		this.notnull = notnull;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public List<String> getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(List<String> typeValue) {
		this.typeValue = typeValue;
	}
}
