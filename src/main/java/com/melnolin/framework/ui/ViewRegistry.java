/*
 * Builds every view controller listed in a table and subscribes them to UIEventBus. viewTable rows
 * hold id, type, code, class, an instance slot filled here, and an optional layout resource.
 * bindingTable rows hold a view id, event type and code. init must run createViews before
 * bindEvents because binding finds listeners through the instances stored in viewTable.
 */
package com.melnolin.framework.ui;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * 视图注册中心
 */
public class ViewRegistry {
	public static final String TAG = ViewRegistry.class.getSimpleName();
	public static int counter = 0;
	public Context context;
	public Object [][] viewTable = new Object[0][]; /* 视图注册表 */
	public Object [][] bindingTable = new Object[0][]; /* 视图事件绑定表 */
	public Object [][] dataTable = new Object[0][]; /* 视图的数据装配表 */
	public VCBase findView(int viewId){
		VCBase view = null;
		for(int i=0;i<viewTable.length;i++){
			// Compares against column 0 and returns the first row with that id, or null when none
			// matches.
			if(viewId == (Integer)viewTable[i][0]){
				view = (VCBase)viewTable[i][4];
				break;
			}
		}
		return view;
	}
	
	public void releaseAll(){
		for(int i=0;i<viewTable.length;i++){
			VCBase view = (VCBase)viewTable[i][4];
			// Rows whose instance slot is empty are skipped.
			if(view!=null)view.release();
		}
	}
	
	public void init(Context context
			, Object[][] viewTable, Object[][] bindingTable, Object[][] dataTable){
		this.context = context;
		this.viewTable = viewTable;
		this.bindingTable = bindingTable;
		this.dataTable = dataTable;

		createViews();
		bindEvents();
	}

	/** 创建视图注册表内所有视图 **/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void createViews(){
		for(int i=0;i<viewTable.length;i++){ /* 遍历视图注册表 */
			Class clazz = (Class<?>) viewTable[i][3]; /* 通过反射将视图类实例化 */
			try {
				// Each view class needs a public constructor taking only a Context; the instance
				// goes into column 4 of the same row.
				Constructor c = clazz.getConstructor(Context.class); /* 加上Context参数，而不使用默认的无参构造方法 */
				viewTable[i][4] = c.newInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final VCBase view = (VCBase) viewTable[i][4]; /* 实例化的VC类 */
			// A null layout column means init is called directly; otherwise setLayoutRes inflates
			// and calls init only for a positive id.
			if(viewTable[i][5]!=null){ /* 若注册表中配置了布局资源 */
				view.setLayoutRes((Integer)viewTable[i][5]);
			}else{
				view.init();
			}
			view.setViewType((Integer)viewTable[i][1]);
			view.setViewCode((Integer)viewTable[i][2]);
			// The label is the class's simple name, which bindEvents passes to the bus as the
			// listener tag.
			view.setLabel(clazz.getSimpleName());
		}
	}
	
	/** 将视图注册到UIEventBus **/
	void bindEvents(){
		for(int i=0;i<bindingTable.length;i++){
			// Column 0 must name an id present in viewTable.
			VCBase owner = findView((Integer)bindingTable[i][0]); //owner：要注册为事件监听器的视图
			int type = (Integer)bindingTable[i][1];
			int code = (Integer)bindingTable[i][2];
			UIEventBus.getInstance().register((EventListener)owner, type,code, owner.getLabel());
		}
	}
}
