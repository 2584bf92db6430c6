/*
 * Scales layout sizes from a reference screen of density 1.5 and 480 px width to the current
 * device. initAdapter reads the device's density and width from ScreenUtil, then fills a map from
 * size keys to pixel values; getWidgetPxValue reads them back rounded. initAdapter must run before
 * any lookup, because the map is only created there.
 */
package com.melnolin.library.utils;

import java.util.HashMap;

public class UIAdapter {
    // 窗口标题的高度
    public final static int TITLE_HEIGHT = 1;
    // 显示星级评分中的每颗星的宽度
    public final static int STAR_ITEM_WIDTH = 2;

    // 以下为初始化后的当前手机的显示参数
    private float currentDesity; // 当前手机的像素密度
    private float currentDensityDpi; // 当前手机的密度值

    private float currentScreenWidth; // 当前手机的屏幕宽
    private float currentScreenWidthDip;// 当前手机的屏幕宽的dip值

    // 以下为控件或其他显示参数的索引列表
    public HashMap<Integer, Float> mWidgetUIParamHashMap;

    // 以下定义原始手机的显示参数为240dpi和480像素屏宽
    private float orignalDensity = 1.5f;
    private int orignalDensityDpi = 240;
    private float orignalScreenWidth = 480;

    /**
     * Reference width in dip: 480 / 1.5 + 0.5 = 320.5.
     */
    private float orignalScreenWidthDip = orignalScreenWidth / orignalDensity + 0.5f;

    // 切记勿将此一方法添加为public，并且要在程序加载时完成其中的初始化
    UIAdapter() {
    }

    /**
     * 将dip值转换为当前手机实际像素的方法，因为手机高不变故不与宽相关，只与密度相关 计算公式：dip*当前手机的密度值
     * 
     * @param iDpValue
     * @return Dppi
     */
    private float getHeightPixelFromDip(int iDpValue) {
        // Heights scale by density only; 48 dip at density 2.0 gives 96 px.
        return iDpValue * currentDesity;
    }

    public static UIAdapter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 将dip值转换为当前手机实际像素的方法，同时与屏幕宽度和像素密度相关 计算公式：dip*当前屏宽的dip值/原始屏宽的dip
     * 值*当前手机的密度值
     * 
     * @param iDpValue
     * @return Dppi
     */
    private float getWidthPixelFromDip(int iDpValue) {
        // Widths also scale by screen width. At density 2.0 and 720 px (360 dip), 106 dip gives
        // 106 * 360 / 320.5 * 2 ≈ 238.1 px.
        return iDpValue * currentScreenWidthDip / orignalScreenWidthDip * currentDesity;
    }

    /**
     * 初始化桌面UI，主要是将UI上各个部分按照实际像素可以直接使用的单位做统一转换。 注意：此一方法为非外部调用，所以并非Public。
     */
    private void initUIParameters() {
        // Reuses the map on repeated calls; the puts overwrite each key's value with one computed
        // from the latest screen values.
        if (mWidgetUIParamHashMap == null) {
            mWidgetUIParamHashMap = new HashMap<Integer, Float>();
        }

        // 将各个部件的高宽放入参数列表中
        mWidgetUIParamHashMap.put(TITLE_HEIGHT, getHeightPixelFromDip(48));
        mWidgetUIParamHashMap.put(STAR_ITEM_WIDTH, getWidthPixelFromDip(106));

    }

    /**
     * 根据参数索引获取当前手机上的高宽像素值 因为直接返回float类型会丢失尾数，为确保取整不出错就在这里做了一个四舍五入
     * 
     * @param resourceID
     * @return round(value)
     */
    public int getWidgetPxValue(int resourceID) {
        // Adding 0.5 before the int cast rounds to nearest, so 238.13 becomes 238 and 96.6 becomes
        // 97. A key never put in the map yields null and throws NullPointerException on unboxing.
        return (int) (mWidgetUIParamHashMap.get(resourceID) + 0.5f);

    }

    /**
     * 读取当前手机的显示参数并计算界面元素的尺寸
     */
    public void initAdapter() {
        // 初始化显示参数
        currentDesity = ScreenUtil.getInstance().getScreenDensity();
        currentDensityDpi = ScreenUtil.getInstance().getScreenDensitydpi();
        currentScreenWidth = ScreenUtil.getInstance().getScreenWidth();
        // Must be computed before initUIParameters, since getWidthPixelFromDip reads it.
        currentScreenWidthDip = currentScreenWidth / currentDesity;

        // 设置UI界面元素的尺寸
        initUIParameters();
    }

    /**
     * The holder defers building the single instance until the first getInstance call.
     */
    private static class SingletonHolder {
        static final UIAdapter INSTANCE = new UIAdapter();
    }
}
