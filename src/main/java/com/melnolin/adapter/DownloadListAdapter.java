/*
 * Shows a shared list of download tasks in an AccordionListView through DownloadHolder rows.
 * setDownloadTasks supplies the list and removeTask shortens it, and both refresh the view.
 * getView binds each row, attaches or detaches the holder as listener of a song downloader, and
 * pushes a percent progress and state into the holder. It then asks the base class to open only
 * the row whose task id equals selectedPosition.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.dl.DownloadTask;
import com.melnolin.dl.ResourceBase;
import com.melnolin.dl.SongDownloader;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.DownloadHolder;
import com.melnolin.holder.ResultCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accordion list of download tasks. The expanded row is tracked by its task id, not by its list
 * index, so getExpandedPosition has to search for it.
 */
public class DownloadListAdapter extends AccordionAdapter {
	private final static String TAG = DownloadListAdapter.class.getSimpleName();
	// id of the expanded task, -1 when none is expanded
	private int selectedPosition = -1;
	/**
	 * Stored by reference, not copied, so removeTask changes the caller's list as well.
	 */
	private CopyOnWriteArrayList<DownloadTask> downloadTasks=null;
	private AccordionListView listView2=null;
	

	public DownloadListAdapter(Context context, AccordionListView listView) {
		super(context, listView);
		listView2=listView;
	}

	/**
	 * Returns the song name of the task's resource, or null when the position, task or resource is
	 * missing.
	 */
	public String getVisibleView(int position) {
		if(position >= 0 && position<downloadTasks.size()){
			 DownloadTask task=downloadTasks.get(position);
             if (task != null ){
				ResourceBase resource=task.getResource();
				if(resource != null){
					return resource.getSongName();
				}
             }
		}
		
		return null;
		
	}
	
	
    /**
     * Forgetting the stored id makes getView's id comparison match no row after the refresh, so
     * every row renders closed.
     */
    public void clearSelection(){
		selectedPosition = -1;
		notifyDataSetChanged();
	}
    

	@Override
	public void onItemExpanded(View itemView, int position) {
		if(itemView != null) {
			
			DownloadHolder holder = (DownloadHolder)itemView.getTag();
			
			holder.onShow();	
		}
		
		if(position >= 0 && position<downloadTasks.size()){
		     DownloadTask task=downloadTasks.get(position);
			 // Stores the task's id rather than the position, so the open row follows the task
			 // when earlier tasks are removed.
			 selectedPosition = task.getTaskId();
		}
		
	}
	
	
	
	    public void setDownloadTasks(final CopyOnWriteArrayList<DownloadTask> tasks){
	    	downloadTasks=tasks;
	    	this.notifyDataSetChanged();	
		
	}
	
	public String getSingerName(int position) {
		if(position >= 0 && position<downloadTasks.size()){
			 DownloadTask task=downloadTasks.get(position);
            if (task != null ){
				ResourceBase resource=task.getResource();
				if(resource != null){
					return resource.getSongDesc();
				}
            }
		}
		return null;
	}


	@Override
	public void onItemCollapsed(View itemView, int position) {
		if(itemView != null) {
			
			DownloadHolder holder = (DownloadHolder)itemView.getTag();
			
			holder.onHide();
		}
		
		selectedPosition = -1;
		
	}

	
	@Override
	public int getExpandedPosition() {
		// Searches linearly for the stored id and returns -1 when nothing is open or that task has
		// left the list. Example: ids 7, 9, 12 with stored id 9 give 1; after the first task is
		// removed, the same search gives 0.
		int position = -1;
		if(downloadTasks != null){
			int size=downloadTasks.size();
			for (int i = 0; i < size; i++) {
				DownloadTask task=downloadTasks.get(i);
				int id= task.getTaskId();
				if ( id== selectedPosition) {
					position = i;
					break;
				}
			}
			return position;
		}
		return position;
	}


	/**
	 * Returns -1 for a position outside the list, the same value that marks "no task" in getView
	 * and selectedPosition.
	 */
	public int getTaskId(int position) {
int id=-1;
   	 if(position >= 0 && position< downloadTasks.size()){
		 DownloadTask task=downloadTasks.get(position);
		 id=task.getTaskId();
     }
   	return id;
	}
	
	public void removeTask(int position){
		if(position >= 0 && position<downloadTasks.size()){
		   // Removes from the shared list itself. The refresh after the check runs even when the
		   // position was out of range.
		   downloadTasks.remove(position);
		}
		this.notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return downloadTasks == null? 0 : downloadTasks.size();
	}

	@Override
	public Object getItem(int position) {
		if(downloadTasks != null && (position >= 0 && position<downloadTasks.size())){
			return downloadTasks.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadHolder holder=null;
		if(convertView == null) {
			holder = new DownloadHolder(getContext(), this);
			holder.createView();
			convertView = holder.getRootView();
			
			convertView.setTag(holder);
		}
		else {
			
			holder = (DownloadHolder)convertView.getTag();
		}
		
		holder.bind(position);
		// Stays -1 for a position outside the list, which keeps that row closed in the final
		// setExpanded call.
		int id=-1;
		if(position >= 0 && position<downloadTasks.size()){
			DownloadTask task=downloadTasks.get(position);
			id= task.getTaskId();
			ResourceBase resource=task.getResource();
			// A recycled holder must not keep receiving callbacks for a task it no longer shows.
			// For a type 0 task, the holder is attached only when the state is 2 and is detached
			// otherwise.
			if(task.getType() == 0){
				 SongDownloader downloader=(SongDownloader) task.getDownloader();
				 if(task.getState() ==2){
					 if(downloader != null){
					  downloader.setListener(holder);
				     }
				 }else{
					 if(downloader != null){
					  downloader.setListener((ResultCallback)null);
				     }
				   }
					
				}
			if(resource != null){
             	if(resource.getSize() >0){
             		// The length is widened to long before multiplying by 100, so large byte
             		// counts do not overflow int. Example: len 3,000,000 of size 12,000,000 gives
             		// 300,000,000 / 12,000,000 = 25. A size of 0 or less reports 0 and avoids
             		// dividing by zero.
             		holder.onResult((int) (((long) resource.getLen()*100)/resource.getSize()),task.getState(),id);
             	}else{
             		holder.onResult(0, task.getState() ,id);
             	}
             	
         	 }
			  
			}
		// Requires a real id as well as a match, so a recycled view now showing another task, or
		// no task, renders closed.
		setExpanded(id!=-1 && id== selectedPosition, convertView);
		return convertView;
	}

}
