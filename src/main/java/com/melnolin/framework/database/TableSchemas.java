/*
 * Defines the local tables as rows of three entries: the table name, an array of column names and
 * a parallel array of SQLite column types. DbTable finds a row by its trimmed name and uses the
 * arrays to build create, insert, update and delete statements, pairing names and types by index
 * in createTableSql. The first column of each row serves as the row key for DbTable's key-based
 * statements, whether or not its type declares a primary key. OmDatabaseHelper turns nine of these
 * rows into tables when the database file is first created.
 */
package com.melnolin.framework.database;

/**
 * Renaming or reordering columns changes the SQL that DbTable builds. insertSql relies on schema
 * order matching the table's column order, and insertLogSql expects the infolog columns after id
 * to match its fixed column list. Because create table IF NOT EXISTS leaves existing tables
 * unchanged, an edited schema does not alter a table already present in om.db.
 */
public class TableSchemas {
	// 数据库定义
	public static Object[][] SCHEMAS = {
			///////////////////////////////////////////////////////////////////////////////////////////////
			// 本地库表定义
			{ "infomessage", // 消息表
					new String[] { "id", "mtype", "stype", "ua", "title", "content", "id_or_url", "level" },
					new String[] { "char primary key", "char", "char", "char", "char", "char", "char", "varchar" } },
					
			{ "infohot", // 网络搜索等热词
                    new String[] { "content" },
                    new String[] { "char" } },
            { "infoscore", // 音乐评分
                    new String[] { "songid", "score" },
                    new String[] { "char primary key", "char" } },
			///////////////////////////////////////////////////////////////////////////////////////////////
			// 服务器远程接口返回数据存储定义
			{ "infoalbum", // 专辑表
					new String[] { "albumid", "albumname", "albumstyle", "singerid", "singername", "corp", "pubtime",
							"description", "md5" },
					new String[] { "char primary key", "char", "char", "char", "char", "char", "char",
							"varchar", "varchar" } },
			{ "infolocalalbum", // 本地专辑表
					new String[] { "albumid",
							"albumname", "singerid", "singername", "songcount" },
					new String[] { "char primary key", "char", "char", "char", "integer" } },
            { "infoartist", // 歌手表
                    new String[] { "singerid", "singername", "area", "style", "description", "songnum", "albumnum", "md5" },
                    new String[] { "char primary key", "char", "char", "char", "varchar", "char", "char", "varchar" } },
			{ "infolocalartist", // 本地歌手表
					new String[] { "singerid",
							"singername", "albumcount", "songcount" }, new String[] { "char primary key", "char",
							"integer", "integer" } },
			{ "infofolder", // 用户歌单表
					new String[] { "folderid", "foldername", "description", "position", "songnum", "addtime" },
					new String[] { "integer", "char", "varchar", "varchar", "varchar", "integer" } },
			{ "infolocalfolder", // 本地文件夹表
					new String[] { "localfolderid", "localfoldername", "path", "songcount" },
					new String[] { "char primary key", "char", "varchar", "integer" } },
			{ "gedan", // 系统分类歌单（推荐歌单）表
					new String[] { "gedanid", "gedanname", "gedantype", "addtime", "description" },
					new String[] { "char primary key", "char", "char", "char", "varchar" } },
			{ "infoglobal", // 用户相关数据，比如用户ID
					new String[] { "key", "value" }, new String[] { "char primary key", "char" } },
			{ "infohistory", // 搜索关键词历史表
					new String[] { "content", "time" }, new String[] { "char primary key", "char" } },
			{ "infolocalstyle", // 本地分类表
					new String[] { "localstyleid", "localstylename", "position" },
					new String[] { "integer primary key", "char", "char" } },
			{ "infolyric", // 歌词表
					new String[] { "id",
							"content" }, new String[] { "char primary key", "text" } },
			{ "infomap", // 服务器返回记录普通测试表
					new String[] { "pname", "pvalue" }, new String[] { "char", "char" } },
			{ "infopodsong", // 私人音乐电台列表
					new String[] { "songid", "songname", "singerid", "singername", "albumid", "albumname", "pubtime",
							"songstyle" },
					new String[] { "char primary key", "char", "char", "char", "char", "char", "char",
							"char" } },
			{ "inforadio", // 本地电台（系统/用户）表
					new String[] { "radioid", "radioname", "description", "position" },
					new String[] { "char primary key", "char", "varchar", "char" } },
			{ "inforank", // 系统排行榜表
					new String[] { "rankid", "rankname", "description", "position", "songnum" },
					new String[] { "char primary key", "char", "varchar", "char", "varchar" } },
			{ "inforec", // 系统推荐表
					new String[] { "recommendid", "recommendname", "description" },
					new String[] { "char primary key", "char", "varchar", "char" } },
			{ "infoselect", // 选择类型表
					new String[] { "itemtype", "itemcode", "itemname" },
					new String[] { "char", "char", "char" } },
			{ "infosong", // 歌曲网络信息表
					new String[] { "songid", "songname", "singerid", "singername", "albumid", "albumname", "pubtime",
							"songstyle", "md5", "status" },
					new String[] { "char primary key", "char", "char", "char", "char", "char",
							"char", "char", "varchar", "varchar" } },
			{ "infolocalsong", // 歌曲本地信息表
					new String[] { "songid", "songname", "singerid", "singername", "albumid", "albumname", "pubtime",
							"songstyle", "md5", "status", "foldername", "duration", "size", "path" },
					new String[] { "char primary key", "char", "char", "char", "char", "char",
							"char", "char", "varchar", "varchar", "varchar", "integer", "integer",
							"varchar" } },
			{ "inforecentlisten", // 最近收听（播放）歌曲表
					new String[] { "songid", "songname", "singerid", "singername", "albumid", "albumname", "time",
							"songstyle", "status" },
					new String[] { "char primary key", "char", "char", "char", "char", "char",
							"varchar", "char", "char" } },
			{ "infosprec", // 专题模式表
					new String[] { "specialrecid", "specialrecname", "position", "publishtime", "description" },
					new String[] { "integer primary key", "char", "char", "char", "varchar" } },
			{ "infouser", // 用户信息表
					new String[] { "userid", "username", "type", "pd", "url" },
					new String[] { "char primary key", "char", "char", "char", "varchar" } },
			
			 
			///////////////////////////////////////////////////////////////////////////////////////////////
			// 日志存储定义
			{ "infolog", // 日志记录
					new String[] { "id", "logversion", "version", "ua", "os", "cn1", "cn2", "ip", "web", "brand",
							"model", "did", "province", "city", "isp", "uid", "sessionid", "timestamp",
							"type", "sid", "bid", "ltype", "lid" },
					new String[] { "integer primary key", "char", "char", "char", "char", "char",
							"char", "char", "char", "char", "char", "char", "char", "char", "char",
							"char", "char", "char", "char", "char", "char", "char", "char" } },

			///////////////////////////////////////////////////////////////////////////////////////////////
			// 其他
			{ "iplookup", // IP查询
					new String[] { "ret", "start", "end", "country", "province", "city", "district", "isp",
							"type", "desc" },
					new String[] { "char", "char", "char", "char", "char", "char", "char", "char",
							"char", "varchar" } },
			{ "infosongresource", // 资源信息表
					new String[] { "resourceid", "songid", "userid", "songname", "songdesc", "duration", "len", "size",
							"path", "url", "format", "flag", "complete", "quality", "valid",
							"singerid", "singername", "albumid", "albumname", "pubtime", "songstyle",
							"md5", "status", },
					new String[] { "integer primary key", "integer", "char", "char", "char", "char", "char", "char",
							"varchar", "varchar", "char", "char", "char", "char", "char",
							"char", "char", "char", "char", "char", "char", "char", "char" } },
			{ "infodownloadtask", // 下载信息表
					new String[] { "taskid", "resourceid", "state", "proirity", "type" },
					new String[] { "integer primary key", "integer", "char", "char", "char" } },
			{ "infocity", new String[] { "citynum", "cityname", "cityarea" },
					new String[] { "char primary key", "char", "char" } },
			{ "infocityarea", new String[] { "cityareanum", "cityareaname" },
					new String[] { "char primary key", "char" } },
			{ "infosongnum", // 每个歌手对应的歌曲数量
					new String[] { "singerid", "singersongcount" },
					new String[] { "char primary key", "char" } },
			{ "infoalbumnum", // 每个歌手对应的专辑数量
					new String[] { "singerid", "singeralbumcount" },
					new String[] { "char primary key", "char" } },
			
			///////////////////////////////////////////////////////////////////////////////////////////////
			// 服务器关系表（所有关系表单独维护）
			{ "relalbumsong", // 歌曲专辑关系表
					new String[] { "albumid", "songid", "position" }, new String[] { "char", "char", "char" } },
			{ "relartistalbum", // 歌手专辑关系表
					new String[] { "singerid", "albumid", "position" }, new String[] { "char", "char", "char" } },
			{ "relartistsong", // 歌手歌曲关系表
					new String[] { "singerid", "songid", "position" }, new String[] { "char", "char", "char" } },
			{ "reldlsong", // 下载歌曲关系表
					new String[] { "songid", "songname", "state", "progress" },
					new String[] { "char primary key", "char", "char", "char" } },
			{ "relfoldersong", // 文件夹歌曲关系表
					new String[] { "position", "folderid", "songid" },
					new String[] { "integer primary key", "char", "char" } },
			{ "relgedansong", // 歌单歌曲关系表
					new String[] { "gedanid", "songid", "position" }, new String[] { "char", "char", "char" } },
			{ "rellocalitem", // 本地分类音乐关系表
					new String[] { "localstyleid", "itemid", "position" }, new String[] { "char", "char", "char" } },
			{ "relradiosong", // 电台歌曲关系表
					new String[] { "radioid", "songid", "position" }, new String[] { "char", "char", "char" } },
			{ "relranksong", // 排行榜歌曲关系表
					new String[] { "rankid", "songid", "position", "change" },
					new String[] { "char", "char", "char", "char" } },
			{ "relrecalbum", // 推荐专辑关系表
					new String[] { "recommendid", "albumid", "reason", "position" },
					new String[] { "char", "char", "char", "char" } },
			{ "relrecartist", // 推荐歌手关系表
					new String[] { "recommendid", "singerid", "reason", "position" },
					new String[] { "char", "char", "char", "char" } },
			{ "relrecgedan", // 推荐歌单关系表
					new String[] { "recommendid", "gedanid", "reason", "position" },
					new String[] { "char", "char", "char", "char" } },
			{ "relrecentity", // 推荐艺人关系表
					new String[] { "recommendid", "entityid", "reason" }, new String[] { "char", "char", "char" } },
			{ "relrecradio", // 推荐电台关系表
					new String[] { "recommendid", "radioid", "reason", "position" },
					new String[] { "char", "char", "char", "char" } },
			{ "relrecsong", // 推荐歌曲关系表
					new String[] { "recommendid", "songid", "reason", "position" },
					new String[] { "char", "char", "char", "char" } },
			{ "relsonglyric", // 歌曲歌词关系表
					new String[] { "songid", "content", "type" }, new String[] { "char primary key", "text", "char" } },
			{ "relsprecsong", // 专题模式歌曲关系表
					new String[] { "specialrecid", "songid", "position" }, new String[] { "char", "char", "char" } },
			{ "relfolderuser", // 歌单和用户关系表
					new String[] { "uid", "folderid" }, new String[] { "char", "char" } },
			{ "rellocalfoldersong", // 本地歌曲 和 文件夹 关系表(不改变数据库结构"char"用"varchar"代替)
					new String[] { "songid", "localfolderid", "localfoldername", "path" },
					new String[] { "varchar", "varchar", "varchar", "varchar" } },
					
			{ "inforadiotype", new String[] { "radiotypeid", "radiotypename" }, new String[] { "char", "varchar" } },// 电台类型表

			{ "relradiotyperadio", new String[] { "radiotypeid", "radioid", "position" },
					new String[] { "char", "char", "char" } },
					
			{ "relcollectsong", // 歌曲收藏列表
					new String[] { "collectid", "songid", "position" }, new String[] { "char", "char", "char" } }

	};

}
