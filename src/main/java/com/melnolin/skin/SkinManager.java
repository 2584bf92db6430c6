/*
 * Holds the skin in use: five built-in skins with ids 0 to 4, a skins directory taken from
 * DirectoryManager in init, and the Skin that loadSkin last produced. For an id other than 0,
 * loadSkin first tries a package, reading colours and drawables from its JSON, and otherwise
 * builds a theme skin that only recolours THEME_COLOR_KEYS. Id 0 leaves no current skin. init must
 * run first, because previews and packages need skinRoot and context, which stay null until then.
 */
package com.melnolin.skin;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.melnolin.OMApplication;
import com.melnolin.directory.DirectoryManager;
import com.melnolin.directory.DirectoryType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 皮肤管理：内置皮肤列表，加载皮肤包（<皮肤目录>/skin_<id>.zip 解压到 <皮肤目录>/<id>/，
 * 其中 skin.json 描述颜色和图片），记住当前皮肤供 SkinResourceHelper 取用。
 * 没有皮肤包的内置皮肤只换主题色；0 号为默认皮肤，使用应用自带的资源。
 */
public class SkinManager {
	private static String TAG = SkinManager.class.getSimpleName();

	/** 皮肤图片按此密度绘制（160dpi 的倍数） */
	public static float skinDensity = 2.0f;
	/** .9 图的边距缩放：屏幕密度 / 皮肤密度 */
	public static float paddingScale = 1.0f;

	/**
	 * Created eagerly, so getInstance works before init, but without a directory or context.
	 */
	private static SkinManager instance = new SkinManager();

	/** 主题色作用的颜色名 */
	static final String[] THEME_COLOR_KEYS = { "rec_main_title_bg_color", "mymusic_main_title_bg_color",
			"common_lightblue_text_color" };

	private Context context = null;
	private String skinRoot = null;
	/**
	 * The id that applySkin compares against; setSkinId changes it without loading anything.
	 */
	private int skinId = 0;
	private Skin currentSkin = null;
	private List<DefaultSkinInfo> defaultSkins = new ArrayList<DefaultSkinInfo>();

	private SkinManager() {
		// Ids 0 to 4 are the ones createThemeSkin can match; Color.parseColor reads "#AARRGGBB".
		defaultSkins.add(new DefaultSkinInfo(0, "默认", Color.parseColor("#FF2B6CB0")));
		defaultSkins.add(new DefaultSkinInfo(1, "中国红", Color.parseColor("#FFC8372D")));
		defaultSkins.add(new DefaultSkinInfo(2, "清新绿", Color.parseColor("#FF3A9B4A")));
		defaultSkins.add(new DefaultSkinInfo(3, "浪漫紫", Color.parseColor("#FF7B4BB0")));
		defaultSkins.add(new DefaultSkinInfo(4, "经典黑", Color.parseColor("#FF333333")));
	}

	public static SkinManager getInstance() {
		return instance;
	}

	/**
	 * 记下上下文和皮肤目录，按屏幕密度算出边距缩放
	 */
	public static void init(Context context) {
		// Keeps the application context, not the one passed in.
		instance.context = context.getApplicationContext();
		// Example: a screen density of 3.0 with skinDensity 2.0 gives 1.5.
		paddingScale = context.getResources().getDisplayMetrics().density / skinDensity;
		DirectoryManager manager = OMApplication.getInstance().getDirectoryManager();
		// Without a DirectoryManager, skinRoot stays null, and no package or preview can be found.
		instance.skinRoot = manager == null ? null : manager.getPath(DirectoryType.SKIN);
	}

	/**
	 * 按名字取皮肤图片，皮肤里没有时用应用自带的
	 */
	public static Drawable getDrawable(Context context, String name) {
		return SkinResources.getDrawableFromSkin(context, name);
	}

	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}

	public Skin getCurrentSkin() {
		return currentSkin;
	}

	/**
	 * 当前皮肤文件所在目录
	 */
	public String getSkinPath() {
		return currentSkin == null ? null : currentSkin.path;
	}

	public List<DefaultSkinInfo> getDefaultSkins() {
		return defaultSkins;
	}

	/**
	 * 皮肤包里的 preview.png，没有时为 null
	 */
	public Drawable getPreviewDrawable(int id) {
		if (skinRoot == null || context == null) {
			return null;
		}
		// Looks in the unpacked <id> folder only; a zip that has not been unpacked yet has no
		// preview.
		File preview = new File(skinRoot + File.separator + id + File.separator + "preview.png");
		if (!preview.exists()) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(preview.getAbsolutePath()));
	}

	/**
	 * 加载皮肤，成功后成为当前皮肤
	 */
	public synchronized Skin loadSkin(int id) {
		Skin skin = null;
		if (id != 0) {
			// A package wins over the built-in theme with the same id.
			skin = readSkinPackage(id);
			if (skin == null) {
				skin = createThemeSkin(id);
			}
		}
		// The result becomes current even when it is null, for example for id 0 or for an unknown
		// id without a package.
		currentSkin = skin;
		skinId = id;
		return skin;
	}

	/**
	 * 应用皮肤：当前皮肤不是该皮肤时先加载
	 */
	public synchronized void applySkin(int id) {
		// Reloads when the id changes, or when a non-default skin failed to load before. After
		// setSkinId(id), applySkin(id) reloads only if no skin is loaded.
		if (id != skinId || (id != 0 && currentSkin == null)) {
			loadSkin(id);
		}
		skinId = id;
	}

	/**
	 * 内置皮肤：只替换主题色
	 */
	private Skin createThemeSkin(int id) {
		for (DefaultSkinInfo info : defaultSkins) {
			if (info.getId() == id) {
				Skin skin = new Skin();
				skin.skinId = id;
				skin.name = info.getName();
				skin.type = Skin.SkinType.SYSTEM_SKIN;
				skin.colors = new HashMap<String, String[]>();
				// For example, the colour 0xFFC8372D becomes "#FFC8372D"; the normal and the
				// pressed state get the same value.
				String color = String.format("#%08X", info.getColor());
				for (String key : THEME_COLOR_KEYS) {
					skin.colors.put(key, new String[] { color, color });
				}
				return skin;
			}
		}
		return null;
	}

	/**
	 * 读取皮肤包，必要时先解压；没有皮肤包或解析失败时为 null
	 */
	private Skin readSkinPackage(int id) {
		if (skinRoot == null) {
			return null;
		}
		String dir = skinRoot + File.separator + id;
		File description = new File(dir + File.separator + "skin.json");
		try {
			// The zip is unpacked only while skin.json is missing, so an unpacked folder is reused
			// as it is.
			if (!description.exists()) {
				File zip = new File(skinRoot + File.separator + "skin_" + id + ".zip");
				if (!zip.exists()) {
					return null;
				}
				ZipUtils.unzipFolder(zip.getAbsolutePath(), dir);
			}
			// The byte array has the file's size, and the JSON is decoded as UTF-8.
			byte[] bytes = new byte[(int) description.length()];
			FileInputStream in = new FileInputStream(description);
			in.read(bytes);
			in.close();
			JSONObject json = new JSONObject(new String(bytes, "utf-8"));
			Skin skin = new Skin();
			skin.skinId = id;
			skin.path = dir;
			skin.type = Skin.SkinType.NET_SKIN;
			skin.name = json.optString("name");
			skin.author = json.optString("author");
			skin.version = json.optInt("version");
			skin.colors = readEntries(json.optJSONObject("colors"));
			skin.drawables = readEntries(json.optJSONObject("drawables"));
			return skin;
		} catch (Exception e) {
			Log.e(TAG, "load skin " + id + " failed: " + e);
			return null;
		}
	}

	/**
	 * {"name": ["默认", "按下"]}，只有一项时按下态为空
	 */
	private HashMap<String, String[]> readEntries(JSONObject entries) {
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		if (entries != null) {
			Iterator<?> keys = entries.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONArray values = entries.optJSONArray(key);
				if (values != null) {
					// Example: {"a": ["#FF000000", "#FF333333"], "b": "bg.png"} maps a to both
					// values and b to ["bg.png", ""].
					map.put(key, new String[] { values.optString(0), values.optString(1, "") });
				} else {
					map.put(key, new String[] { entries.optString(key), "" });
				}
			}
		}
		return map;
	}

	/**
	 * 内置皮肤的说明：编号、名字和主题色
	 */
	public static class DefaultSkinInfo {
		private int id;
		private String name;
		private int color;

		DefaultSkinInfo(int id, String name, int color) {
			this.id = id;
			this.name = name;
			this.color = color;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getColor() {
			return color;
		}
	}
}
