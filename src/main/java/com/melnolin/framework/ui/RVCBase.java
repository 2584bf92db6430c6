/*
 * A RelativeLayout used as a view container linked to UIEventBus. attach gets the view the bus
 * returns for this view's id, adds it as a child only when this layout is empty, attaches it,
 * marks it not initialized and attaches nested containers of the eight listed kinds inside it.
 * setLayoutRes records a layout id and inflates it straight into this layout, followed by the init
 * hook.
 */
package com.melnolin.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * ViewContainer
 */
public class RVCBase extends RelativeLayout implements VCBase {

	 public int pageIndex;  
	 public int pageSize;    
	 public String label;
	 String codes[]={"30468d0d", "303922ab", "20e59915",
						   "40169273","3015afe5",  "305e217a"};
     public Context context=null;
	 /**
	  * -1 means no layout; inflateLayout acts only when the id is positive.
	  */
	 public int layoutResId=-1;
	 public String name ="RVCBase";
	 private boolean initialized = true;
    /**
     * Both constructors set context, which inflateLayout needs.
     */
    public RVCBase(Context context)
    {
	  super(context);
     this.context=context;
    }
    
    public RVCBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
       
    }
    protected  UIEventBus viewManager = UIEventBus.getInstance();


    // attaches nested view containers, searching plain view groups recursively
    public void bindChildViews(ViewGroup parent){  
    	for(int i = 0; i < parent.getChildCount(); i ++){   
    			View child = parent.getChildAt(i);
    			// Each matching container is attached and its children are left alone; other view
    			// groups are searched recursively, and plain views are skipped.
    			if( (child instanceof VFVCBase)||(child instanceof FVCBase)||
    					(child instanceof LVCBase)||(child instanceof RVCBase)||
    					(child instanceof SVCBase)||(child instanceof VPVCBase)||(child instanceof  LVVCBase)
    					||(child instanceof GVCBase)){
    		      	 	((VCBase) child).attach();
    			}else if(child instanceof ViewGroup){   
    				bindChildViews((ViewGroup) child);   
    			}   
     }   
    } 
    
    @Override
    public void onEvent(UIEvent evt)
    {}
    @Override
    public void onDataChanged(int id,int what,int arg0){
    }
    
    @Override
    public void attach(){
    	 VCBase vc = (VCBase)viewManager.findView(this.getId());
    	 // When the lookup gives null, attach does nothing.
    	 if(vc!=null){
    		 VCBase view =  vc;
    		
    		 if(this.getChildCount()==0)
    		  this.addView((View) view);
    	  
    		 ((VCBase) view).attach();
    		 ((VCBase) view).setInitialized(false);
    		 // The found view is cast to ViewGroup for the walk, so it must be a ViewGroup.
    		 bindChildViews((ViewGroup) view); 
    	 }
    }

    @Override
	public void setInitialized(boolean initialized) {
		this.initialized=initialized;
	}
    @Override
    public void init(){
    	
    }

	@Override
	public void release(){
		
	}
 

 public void inflateLayout(){
    	if(this.layoutResId>0){
    		LayoutInflater inflater=LayoutInflater.from(this.context);
    		// attachToRoot true adds the inflated views to this layout before init runs.
    		inflater.inflate(this.layoutResId, this, true);
    		init();
    	}
    }
   
	    @Override
	    public void setLabel(String label){
	    	this.label=label;
	    }
	  
	    @Override
	    public void setViewCode(int code){
	    	this.pageSize=code;
	    }
	
		@Override
		public String getLabel(){
			
			return this.label;
		}
	
	    @Override
	    public void setViewType(int type){
	    	this.pageIndex=type;
	    }
	
	    @Override
	    public void setLayoutRes(int layoutRes){
	    	this.layoutResId=layoutRes;
	    	inflateLayout();	    
	    }

}
