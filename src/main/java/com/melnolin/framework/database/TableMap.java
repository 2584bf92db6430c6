/*
 * Maps API codes to local table names through the TABLES rows. Each row holds the code, the table
 * name, and two optional codes for the left and right sides of a relation. findRow does the
 * lookup, and findTable, getLeftKey and getRightKey each read one field of the row it returns. For
 * example, code 302 maps to relartistsong with left key 101 and right key 102, which themselves
 * map to infosong and infoartist. Several codes share the table infomap.
 */
package com.melnolin.framework.database;

/**
 * 数据库表结构映射
 * 
 */
public class TableMap {

	// API编号/数据库表名/关键索引/附加索引
	public static Object[][] TABLES = { 
			// 对象定义
			{ "101", "infosong", null, null },
			{ "102", "infoartist", null, null },
			{ "103", "infoalbum", null, null },
			{ "104", "gedan", null, null },
			{ "105", "inforec", null, null },
			{ "106", "inforank", null, null },
			{ "107", "inforadio", null, null },
			{ "108", "infofolder", null, null },
			{ "109", "infopodsong", null, null },
			{ "110", "infohistory", null, null },
			{ "111", "infolyric", null, null },
			{ "112", "infouser", null, null },
			{ "113", "infoglobal", null, null },
			{ "114", "infosprec", null, null },
			{ "115", "infolocalstyle", null, null },
			{ "116", "infodlist", null, null },
			{ "190", "infomap", null, null },
			{ "130", "infomap", null, null },
			{ "191", "infomap", null, null },
			{ "120", "infoselect", null, null },
			{ "117", "infohot", null, null },
			{ "118", "infomessage", null, null },
			{ "ret", "infomap", null, null },
			{ "count", "infomap", null, null },
			{ "data", "infomap", null, null },
			{ "123", "infomap", null, null },
			{ "city", "infocity", null, null },
			{ "cityarea", "infocityarea", null, null },
			{ "message", "infomap", null, null },
			{ "iplookup", "iplookup", null, null },
			{ "122", "inforadiotype", null, null }, 
			{ "125", "infosongnum", null, null}, // 每个歌手对应的歌曲数量
			{ "126", "infoalbumnum", null, null }, // 每个歌手对应的专辑数量
			 
			// 关系定义
			{ "302", "relartistsong", "101", "102" },
			{ "312", "relartistalbum", "103", "102" },
			{ "303", "relalbumsong", "101", "103" },
			{ "304", "relgedansong", "101", "104" },
			{ "351", "relrecsong", "101", "105" },
			{ "352", "relrecartist", "102", "105" },
			{ "353", "relrecalbum", "103", "105" },
			{ "354", "relrecradio", "107", "105" },
			{ "355", "relrecgedan", "104", "105" },
			{ "306", "relranksong", "101", "106" },
			{ "307", "relradiosong", "101", "107" },
			{ "308", "relfoldersong", "101", "108" },
			{ "309", "relsprecsong", "101", "114" },
			{ "3151", "rellocalrank", "106", null }, // 本地排行榜关系表
			{ "322", "relradiotyperadio", "107", "122" },
            { "382", "relfolderuser", "108", "112" },
            { "318", "relcollectsong", "101", null }
	};

	/**
	 * 根据API编号查找数据库表结构
	 * 
	 * @param key
	 *            API编号
	 * @return 表结构对象
	 */
	public static DbTable findTable(String key) {
		Object[] table = findRow(key);
		// A new DbTable is built on every call, so callers never share row state through this
		// method.
		return (table == null ? null : new DbTable((String) table[1]));
	}

	/**
	 * 根据API编号查找该表第一个字段对应的API名称
	 * 
	 * @param key
	 *            API编号
	 * @return 左键
	 */
	public static String getLeftKey(String key) {
		Object[] table = findRow(key);
		// Null when the code is unknown or when the row has no left key, as for object rows such
		// as 101.
		return (table == null ? null : (String) table[2]);
	}

	/**
	 * 根据API编号查找该表第二个字段对应的API名称
	 * 
	 * @param key
	 *            API编号
	 * @return 右键
	 */
	public static String getRightKey(String key) {
		Object[] table = findRow(key);
		// Rows 3151 and 318 have no right key, so they also give null here.
		return (table == null ? null : (String) table[3]);
	}

	/**
	 * 查找API编号对应的表行索引
	 * 
	 * @param key
	 *            API编号
	 * @return 表行索引
	 */
	private static Object[] findRow(String key) {
		// The argument is trimmed but matched case-sensitively, and a null key throws
		// NullPointerException.
		key = key.trim();
		for (int i = 0; i < TABLES.length; i++) {
			// The first matching row wins, so rows listed earlier take precedence.
			if (((String) TABLES[i][0]).equals(key))
				return TABLES[i];
		}
		return null;
	}

}
