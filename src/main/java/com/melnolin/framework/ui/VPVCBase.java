/*
 * A ViewPager that acts as a registered view controller and as a placeholder container. When
 * attach runs, it fetches the registered view sharing its id, adds it as a child when the pager is
 * still empty, attaches it, and then recursively attaches controller views nested inside it.
 * setLayoutRes inflates a layout into the pager and then calls init. Event, data-change and
 * release callbacks are empty hooks for subclasses to override.
 */
package com.melnolin.framework.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VPVCBase extends ViewPager implements VCBase {

	String tokens[] = { "30468d0d", "303922ab", "20e59915", "40169273",
			"3015afe5", "305e217a" };
	/**
	 * Assigned only by the single-argument constructor; inflateLayout depends on it.
	 */
	public Context context = null;
	public int viewType;
	public int viewCode;
	public String viewLabel;
	public int layoutRes = -1;
	public String tagName = "VPVCBase";
	private boolean active = true;
	protected UIEventBus bus = UIEventBus.getInstance();

	public VPVCBase(Context context) {
		super(context);
		this.context = context;
	}

	public VPVCBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void inflateLayout() {
		// Inflation and the init call both happen only for a positive resource id, so the default
		// -1 leaves the pager empty.
		if (layoutRes > 0) {
			// Attaching to root places the inflated views directly inside this pager before init
			// runs.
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
			// A matched controller is attached without recursing into it, since its own attach
			// walks its subtree; other ViewGroups are searched further down.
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
		// The lookup key is this pager's own id, so the placeholder's id must equal the id of the
		// registered view to host.
		VCBase view = bus.findView(getId());//通过当前VCBase父节点的id找到这个VCBase的View对象
		if(view!=null){
			VCBase vcView = (VCBase) view;
			// Checking for an empty pager keeps repeated attach calls from adding the same view
			// twice.
			if(getChildCount()==0){
				addView((View) vcView);//将这个VCBase添加进当前VP中
			}
			vcView.attach();
			// Sets the hosted view's active flag to false once its attach has completed.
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
