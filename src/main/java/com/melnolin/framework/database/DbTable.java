/*
 * Holds one row of a table described in TableSchemas and turns it into SQL text, JSON, a map or a
 * log line. The constructor looks up the column names and types by table name. The fill methods
 * and setValue load values keyed by column name, and the SQL builders read those values back in
 * schema order. The first column acts as the row key: setValue mirrors its value into currentKey,
 * which the update and delete builders use in their where clauses.
 */
package com.melnolin.framework.database;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;

import com.melnolin.framework.tool.LogUtil;

import org.json.JSONObject;

/**
 * 数据库表操作映射类
 * 
 */
public class DbTable implements Serializable {
	public String tableName;
	public String[] columns;
	public String[] columnTypes;
	public HashMap<String, String> values = null;
	/**
	 * Updated by setValue whenever the first schema column is set; writing to values directly
	 * leaves it unchanged.
	 */
	public String currentKey;

	/**
	 * 构造函数，根据名称查找构造对应表格映射
	 * 
	 * @param name
	 *            名称
	 */
	public DbTable(String name) {
		Object[][] rs = TableSchemas.SCHEMAS;
		this.values = new HashMap<String, String>();
		int i = 0;
		while (i < rs.length) {
			String tablename = (String) rs[i][0];
			// The loop does not stop at a match, so if two schema rows share a name the later one
			// wins; with no match, columns stays null and any method reading columns throws
			// NullPointerException.
			if (tablename.trim().equals(name)) {
				this.tableName = tablename;
				this.columns = (String[]) rs[i][1];
				this.columnTypes = (String[]) rs[i][2];
			}
			i++;
		}
	}

	/**
	 * SQL特殊字符转义
	 * 
	 * @param value
	 *            目标字符串
	 * @return 转义后字符串
	 */
	private String escape(String value) {
		// Doubles single quotes, so O'Neil becomes O''Neil inside a quoted SQL literal.
		return (value == null ? value : value.replaceAll("'", "''"));
	}

	/**
	 * 生成SQL字面值，空值转为null
	 * 
	 * @param value
	 *            目标字符串
	 * @return SQL字面值
	 */
	private String literal(String value) {
		// Both a Java null and the text null in any letter case become an unquoted SQL null.
		if (value == null || value.equalsIgnoreCase("null")) {
			return "null";
		}
		return "'" + escape(value) + "'";
	}

	/**
	 * 复制数据库表映射对象
	 * 
	 * @return 数据库表映射对象
	 */
	public DbTable copy() {
		// The schema is looked up again by name and only schema columns are copied, so any extra
		// keys in values are dropped.
		DbTable copy = new DbTable(this.tableName);
		for (int i = 0; i < this.columns.length; i++) {
			copy.setValue(this.columns[i], this.getValue(this.columns[i]));
		}
		return copy;
	}

	/**
	 * 从JSON加载数据
	 * 
	 * @param json
	 *            JSON对象
	 * @return 成功或失败标志
	 */
	public Boolean fillFromJson(JSONObject json) {
		if (json == null) {
			return false;
		}
		for (int i = 0; i < this.columns.length; i++) {
			String strValue = "";
			try {
				// A missing key throws here; the field is then stored as an empty string rather
				// than skipped.
				strValue = json.getString(this.columns[i]);
			} catch (Exception e) {
				LogUtil.error("fillWithJSON:", this.tableName + ":JSON缺失，忽略了数据字段:"
						+ this.columns[i]);
			}
			this.setValue(this.columns[i], strValue);
		}

		return true;
	}

	/**
	 * 根据字段获取值
	 * 
	 * @param key
	 *            字段
	 * @return 字段匹配的值
	 */
	public String getValue(String key) {
		return (String) this.values.get(key);
	}

	/**
	 * 获取数据库中条件下的所有数据
	 * 
	 * @param columnName
	 *            字段名称
	 * @param value
	 *            字段值
	 * @return
	 */
	public String selectWhere(String columnName, String value) {
		// select column1 from table1 where column1 = 'value'
		String sql = "select " + columnName + " from " + tableName + " where "
				+ columnName + " = '" + escape(value) + "'";
		return sql;
	}

	/**
	 * 从Cursor对象填充数据
	 * 
	 * @param cursor
	 *            Cursor对象
	 */
	public void fillFromCursor(Cursor cursor) {
		for (int i = 0; i < this.columns.length; i++) {
			int ii = cursor.getColumnIndex(this.columns[i]);
			if (ii >= 0) {
				setValue(columns[i], cursor.getString(ii));
			}
		}
	}

	/**
	 * 从映射对象中填充数据
	 * 
	 * @param map
	 *            映射对象
	 */
	public void fillFromMap(HashMap<String, String> map) {
		for (int i = 0; i < this.columns.length; i++) {
			setValue(columns[i], (String) map.get(columns[i]));
		}
	}

	/**
	 * 设置映射键值对
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return
	 */
	public Boolean setValue(String key, String value) {
		this.values.put(key, value);
		// Setting the first schema column also moves currentKey, which later update and delete
		// statements match on.
		if (key.equals(this.columns[0])) {
			currentKey = value;
		}
		return true;
	}

	/**
	 * 获取查询所有行SQL
	 * 
	 * @return 查询语句
	 */
	public String selectAllSql() {
		String sql = "select * from " + this.tableName;
		return sql;
	}

	/**
	 * 获取删除所有行SQL
	 * 
	 * @return 删除语句
	 */
	public String deleteAllSql() {
		String sql = "delete from " + this.tableName;
		return sql;
	}

	/**
	 * 克隆对象
	 * 
	 * @see copy()
	 */
	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * 获取插入行SQL
	 * 
	 * @return 插入语句
	 */
	public String insertSql() {
		// Only the first column passes through literal(), so it can be SQL null; later columns are
		// always quoted, and a Java null there is concatenated as the quoted text null.
		String sql = "insert into " + this.tableName + " values( "
				+ literal((String) (this.values.get(columns[0]))) + " ,";
		for (int i = 1; i < this.columns.length; i++) {
			sql += ("'" + escape((String) (this.values.get(columns[i]))) + "'");
			if (i < this.columns.length - 1) {
				sql += ",";
			}
		}
		sql += ")";
		return sql;
	}

	/**
	 * 获取插入日志行SQL
	 * 
	 * @return 插入语句
	 */
	public String insertLogSql() {
		String sql = "insert into "
				+ this.tableName
				+ " (logversion, version, ua, os, cn1, cn2, ip, web, brand, model, did, province, city, isp, uid, sessionid, timestamp, type, sid, bid, ltype, lid) values( ";

		// Starts at index 1, so the id column is left out and SQLite assigns the integer primary
		// key; the values line up with the fixed column list only when columns are those of
		// infolog.
		for (int i = 1; i < this.columns.length; i++) {
			sql += ("'" + escape((String) (this.values.get(columns[i]))) + "'");
			if (i < this.columns.length - 1) {
				sql += ",";
			}
		}
		sql += ")";
		return sql;
	}

	/**
	 * 获取更新行SQL
	 * 
	 * @return 更新语句
	 */
	public String updateSql() {
		String sql = "update " + this.tableName + " set ";
		for (int i = 0; i < this.columns.length; i++) {
			sql += (columns[i] + " = '" + escape((String) (this.values
					.get(columns[i]))) + "'");
			if (i < this.columns.length - 1) {
				sql += ",";
			}
		}
		// currentKey holds the latest first-column value, so an update that changes the key
		// matches rows on the new key, not the old one.
		sql += (" where " + columns[0] + "= '" + escape(this.currentKey) + "'");
		return sql;
	}

	/**
	 * 获取按值删除记录SQL
	 * 
	 * @return 删除语句
	 */
	public String deleteByKeySql() {
		String sql = "delete from " + this.tableName + " where " + columns[0]
				+ " = '" + escape(this.currentKey) + "'";
		return sql;
	}

	/**
	 * 获取删除索引ID记录SQL
	 * 
	 * @return 删除语句
	 */
	public String deleteByIdSql() {
		// The column is fixed as id whatever the schema, and the key goes through literal(), so a
		// null key gives where id = null.
		String sql = "delete from " + this.tableName + " where id = "
				+ literal((String) (this.currentKey));
		return sql;
	}

	/**
	 * 生成JSON格式数据
	 * 
	 * @return JSON格式内容
	 */
	public String toJson() {
		// Values are inserted without escaping, and the trailing comma is cut before the closing
		// brace; columns key and value holding a and b give {"key" : "a","value" : "b"}.
		String json = "{";
		for (int i = 0; i < this.columns.length; i++) {
			json += ("\"" + columns[i] + "\" : \""
					+ (String) (this.values.get(columns[i])) + "\",");
		}
		return json.substring(0, json.length() - 1) + "}";
	}

	/**
	 * 生成映射表格式数据
	 * 
	 * @return 映射表格式对象
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < this.columns.length; i++) {
			map.put(columns[i], this.values.get(columns[i]));
		}
		return map;
	}

	/**
	 * 生成创建表结构SQL
	 * 
	 * @return 创建表结构语句
	 */
	public String createTableSql() {
		String sql = "create table IF NOT EXISTS " + this.tableName + "(";
		for (int i = 0; i < this.columns.length; i++) {
			sql += (columns[i] + " " + columnTypes[i] + ",");
		}
		// For infoglobal this yields create table IF NOT EXISTS infoglobal(key char primary
		// key,value char).
		sql = sql.substring(0, sql.length() - 1) + ")";
		return sql;
	}

	/**
	 * 生成日志格式数据
	 * 
	 * @return 日志格式内容
	 */
	public String toLogLine() {
		StringBuilder sb = new StringBuilder();
		// Each later column is prefixed with a slash and a null becomes a dash, so values 1.0,
		// null and x give /1.0/-/x.
		for (int i = 1; i < columns.length; i++) { // 将第一列ID值移除
			String s = this.values.get(columns[i]);
			if (s == null) {
				s = "-";
			}
			sb.append("/").append(s);
		}
		return sb.toString();
	}

	/**
	 * 重载Object方法，扩展打印输出信息
	 */
	@Override
	public String toString() {
		String rs = getClass().getSimpleName() + "[";
		for (int i = 0; i < this.columns.length; i++) {
			rs += (this.columns[i] + "=" + (String) (this.values
					.get(this.columns[i])) + ",");
		}
		rs += "]";
		return rs;
	}
}
