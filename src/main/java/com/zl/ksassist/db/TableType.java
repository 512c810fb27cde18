/*
 * A mutable holder that describes one table when two schemas are compared: its name, the SQL that
 * creates it, its columns as TypeData and whether the table is new or changed.
 */
package com.zl.ksassist.db;

import java.util.List;

/**
 * A table, its CREATE statement and its columns; type 0 is a new table, 1 a changed one.
 */
public class TableType {
	private String tableName;
	private String sql;
	private List<TypeData> typeList;
	private int type;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<TypeData> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<TypeData> typeList) {
		this.typeList = typeList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
