/*
 * A ViewFlipper that acts as a registered view controller and as a placeholder container. When
 * attach runs, it looks up the registered view whose id equals its own id, adds that view as its
 * child, attaches it, then walks the child's descendants to attach nested controller views. Layout
 * inflation goes through setLayoutRes, which also triggers init. The event, data and release
 * callbacks do nothing here and are meant to be overridden.
 */
package com.melnolin.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

public class VFVCBase extends ViewFlipper implements VCBase {

	String tokens[] = { "30468d0d", "303922ab", "20e59915", "40169273",
			"3015afe5", "305e217a" };
	/**
	 * Only the one-argument constructor assigns this field, and inflateLayout uses it.
	 */
	public Context context = null;
	public int viewType;
	public int viewCode;
	public String viewLabel;
	public int layoutRes = -1;
	public String tagName = "VFVCBase";
	private boolean active = true;
	protected UIEventBus bus = UIEventBus.getInstance();

	public VFVCBase(Context context) {
		super(context);
		this.context = context;
	}

	public VFVCBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void inflateLayout() {
		// A value of 0 or less, including the default -1, skips both inflation and init.
		if (layoutRes > 0) {
			// Inflates straight into this container, so the layout's root views become its
			// children before init runs.
			LayoutInflater.from(context).inflate(layoutRes, this, true);
			init();
		}
	}

	@Override
	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
		inflateLayout();
	}

	@Override
	public void onDataChanged(int type, int code, int id) {
	};

	public void bindChildren(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View childView = viewGroup.getChildAt(i);
			// Recognised controller types are attached but not descended into, because their own
			// attach handles their subtrees; any other ViewGroup is searched recursively.
			if ((childView instanceof VFVCBase) 
					|| (childView instanceof FVCBase) 
					|| (childView instanceof LVCBase)
					|| (childView instanceof RVCBase) 
					|| (childView instanceof SVCBase) 
					|| (childView instanceof VPVCBase) 
					|| (childView instanceof LVVCBase) 
					|| (childView instanceof GVCBase) 
			) {
				((VCBase) childView).attach();
			} else if (childView instanceof ViewGroup) {
				bindChildren((ViewGroup) childView);
			}
		}
	}

	@Override
	public void onEvent(UIEvent uiEvent) {

	}

	@Override
	public void setInitialized(boolean active) {
		this.active = active;
	}

	@Override
	public void setViewType(int type) {
		viewType = type;
	}

	@Override
	public void setLabel(String label) {
		this.viewLabel = label;
	}

	@Override
	public void setViewCode(int code) {
		this.viewCode = code;
	}

	@Override
	public void init() {
	}

	@Override
	public void attach() {
		// Uses this container's own id as the registry key, so a placeholder must carry the id of
		// the registered view it should host.
		VCBase view = bus.findView(getId());//通过当前VCBase父节点的id找到这个VCBase的View对象
		if(view!=null){
			VCBase vcView = (VCBase) view;
			// Adding only when empty lets attach run again without adding the registered view a
			// second time.
			if(getChildCount()==0){
				addView((View) vcView);//将这个VCBase添加进当前容器中
			}
			vcView.attach();
			// Writes the hosted view's active flag after its own attach has run.
			vcView.setInitialized(false);
			bindChildren(((ViewGroup) vcView));
		}
	}

	@Override
	public String getLabel() {
		return viewLabel;
	}

	@Override
	public void release() {

	}
	
}
