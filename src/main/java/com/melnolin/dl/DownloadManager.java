/*
 * Keeps download tasks in lists and runs at most maxDownloading of them at once. startTask and
 * addTasks reject bad or duplicate resources, append new tasks to allTasks and queue them in
 * waitingTasks. postSchedule then sends a delayed message to DownloadHandler, which starts a
 * ScheduleThread that calls startNextTask to move one waiting task into downloadingTasks and start
 * its Downloader. Downloader events come back through DownloaderEventListener, which fails, pauses
 * or reports the task, and may post another schedule. Every list change builds a new LinkedList
 * and assigns it to the field, so a loop over an earlier reference keeps seeing an unchanged list.
 */
package com.melnolin.dl;

import android.os.Handler;
import android.os.Message;

import com.melnolin.framework.net.NetworkManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks download tasks in four lists: allTasks, waitingTasks, downloadingTasks and stoppedTasks.
 * A task's state: 1 queued, 2 started, 3 or 4 failed, 5 moved to stopped, 6
 * removed.
 */
public class DownloadManager {

	/**
	 * Static, so every manager shares it; startNextTask and isBusy compare the size of
	 * downloadingTasks against it, so with 1 a second task always waits.
	 */
	private static int maxDownloading = 1;  //限制同时下载任务数量

	private DownloadManager.OnTaskAddListener taskAddListener;

	/**
	 * One instance is handed to every downloader this manager starts; its callbacks lock the
	 * manager before they touch the lists.
	 */
	private DownloadManager.DownloaderEventListener downloaderEventListener = new DownloadManager.DownloaderEventListener();

	private static final String TAG = DownloadManager.class.getSimpleName();
	
	/**
	 * Guards start() so onManagerReady fires once.
	 */
	private boolean started = false;
	
	private DownloadManager.OnManagerLisener managerListener = null;

	DownloadManager.OnTaskChangedListener taskChangedListener;
	
	LinkedList<DownloadTask> waitingTasks  = new LinkedList<DownloadTask>();
	
	LinkedList<DownloadTask> downloadingTasks = new LinkedList<DownloadTask>();
	
	LinkedList<DownloadTask> stoppedTasks = new LinkedList<DownloadTask>();
	
	LinkedList<DownloadTask> allTasks = new LinkedList<DownloadTask>();
	
	Handler scheduleHandler;

	public DownloadManager(DownloadManager.OnManagerLisener managerListener) {
		// DownloadHandler uses Handler's no-argument constructor, which binds to the calling
		// thread's Looper, so the manager must be built on a thread that has one.
		scheduleHandler = new DownloadHandler(this);
		this.managerListener = managerListener;
	}
	
	/**
	 * Sets state 4 and priority 0, and the task stays in allTasks. A schedule is posted
	 * afterwards because a download slot may have freed.
	 */
	private void onTasksFailed(int errorCode, DownloadTask... tasks) {
		for(int i=0; i<tasks.length; i++) {
			DownloadTask task = tasks[i];
			// Removing from both lists covers a task that fails while running and one that fails
			// while still waiting; removing a task a list lacks just returns an unchanged copy.
			downloadingTasks = removeFromList(downloadingTasks, task);
			waitingTasks = removeFromList(waitingTasks, task);
			task.setPriority(0);
			task.setState(4);
			task.detachDownloader();
		}
		if(taskChangedListener!=null) {
			taskChangedListener.onTasksChanged(tasks);
			taskChangedListener.onTasksFailed(errorCode, tasks);
		}
		postSchedule();
	}

	/**
	 * Takes the task out of every list and sets state 6. force reaches the listener as its
	 * del flag.
	 */
	private void removeTask(DownloadTask task, boolean force) {
		// The downloader is detached before the lists change, and the downloader itself is not
		// paused here; stopTask does that first.
		task.detachDownloader();
		stoppedTasks = removeFromList(stoppedTasks, task);
		allTasks = removeFromList(allTasks, task);
		downloadingTasks = removeFromList(downloadingTasks, task);
		waitingTasks = removeFromList(waitingTasks, task);
		task.setState(6);
		if(managerListener!=null) {
			managerListener.onTasksRemoved(DownloadManager.this, force, task);
		}
	}

	/**
	 * Moves tasks back to waiting with state 1 and priority 50. The listener hears of it
	 * only when multiTasks is true; callers pass isBusy(), so it is told when the task will have
	 * to wait.
	 */
	private void queueTasks(boolean multiTasks, DownloadTask... tasks) {
		for(int i=0; i<tasks.length; i++) {
			DownloadTask task = tasks[i];
			downloadingTasks = removeFromList(downloadingTasks, task);
			// 50 sits between the 0 that failed or paused tasks get and the 100 that running tasks
			// get.
			int priority = 50;
			task.setPriority(priority);
			task.setState(1);
			// The task goes to the end of the list, but startNextTask picks by minimum, not by
			// position.
			waitingTasks = appendToList(waitingTasks, task);
		}		
		if(taskChangedListener!=null&&multiTasks) {
			taskChangedListener.onTasksChanged(tasks);
		}
	}

	private DownloadTask getMinTask(List<DownloadTask> tasks) {
		// Collections.min throws on an empty collection, so an empty list yields null instead.
		if(tasks.size() == 0) {
			return null;
		}
		return Collections.min(tasks);
	}

	/**
	 * Pauses any downloader with the same del flag that removeTask then passes to the listener,
	 * and drops the task from every list whatever its state.
	 */
	private void stopTask(DownloadTask task, boolean del) {
		Downloader  downloader = task.getDownloader();
		if(downloader!=null) {
			downloader.pause(del);
		}
		removeTask(task, del);
	}

	/**
	 * The listener gets one onTasksQueued call for the whole batch.
	 */
	private void appendTasks(Collection<DownloadTask> tasks) {
		LinkedList<DownloadTask> newList = copyList(allTasks);
		newList.addAll(tasks);
		allTasks = newList;
		if(managerListener!=null) {
			managerListener.onTasksQueued(DownloadManager.this, tasks.toArray(new DownloadTask[0]));
		}
	}

	private void addTask(DownloadTask task) {
		allTasks = appendToList(allTasks, task);
		if(managerListener!=null) {
			managerListener.onTasksQueued(DownloadManager.this, task);
		}
	}

	/**
	 * Unlike onTasksFailed, this sets state 3, sends no error code and posts no schedule.
	 */
	private void markTaskFailed(DownloadTask task){ 
		downloadingTasks = removeFromList(downloadingTasks, task);
		waitingTasks = removeFromList(waitingTasks, task);
		task.setPriority(0);
		task.setState(3);
		task.detachDownloader();
		if(taskChangedListener!=null) {
			taskChangedListener.onTasksChanged(task);
		}
	}

	/**
	 * Sets state 2 and priority 100, and moves the task from waiting to downloading before
	 * its downloader starts.
	 */
	private void markTaskCompleted(DownloadTask task){
		// Reached only from startNextTask; the task moves to downloadingTasks before its
		// downloader starts, so a later schedule already counts its slot as taken.
		waitingTasks = removeFromList(waitingTasks, task);
		task.setPriority(100);

		task.setState(2);
		downloadingTasks = appendToList(downloadingTasks, task);
		if(taskChangedListener!=null) {
			taskChangedListener.onTasksChanged(task);
		}
	}
	
	/**
	 * Reached when the downloader reports error code 0. The task leaves allTasks and goes to the
	 * front of stoppedTasks with state 5.
	 */
	private void pauseTask(DownloadTask task) {
		// addFirst puts the task paused most recently at the front of getStoppedTasks.
		downloadingTasks = removeFromList(downloadingTasks, task);
		task.setState(5);
		task.setPriority(0);
		task.detachDownloader();
		allTasks = removeFromList(allTasks, task);
		LinkedList<DownloadTask> newList = copyList(stoppedTasks);
		newList.addFirst(task);
		stoppedTasks = newList;
		
		if(managerListener!=null) {
			// The listener learns of the move to stoppedTasks through onTaskStarted.
			managerListener.onTaskStarted(DownloadManager.this, task);
		}
		postSchedule();
	}
	
	private void postSchedule() {
		// Dropping pending messages before the 100 ms send merges calls that arrive close together
		// into one scheduling run: a run posted at 0 ms and again at 40 ms fires once, near 140
		// ms.
		scheduleHandler.removeMessages(1);
		scheduleHandler.sendEmptyMessageDelayed(1, 100L);	
	}
	
	private void notifyAddResult(int result) {
		if(taskAddListener!=null) {
			taskAddListener.onAddResult(result);
		}
	}
	
	/**
	 * Acts only on state 1, which marks the task failed, or 2, which pauses its downloader.
	 * A task with count 2 must have a downloader here.
	 */
	private void cancelTask(DownloadTask task) {
		// States other than 1 and 2 are left unchanged.
		if(task.getState()==1) {
			this.markTaskFailed(task);
		} else if(task.getState()==2) {
			Downloader downloader = task.getDownloader();
			// Only the downloader is paused here; the task's lists change later, when the
			// downloader reports an event to DownloaderEventListener.
			downloader.pause(false);
		}
		
	}
	
	final synchronized void startNextTask() {
		// Both checks use the current lists: with maxDownloading 1 and one task downloading, the
		// run returns at once.
		if(downloadingTasks.size() >= maxDownloading||waitingTasks.size()==0) {
			return;
		}
		for(DownloadTask task = getMinTask(waitingTasks); task!=null;) {
			if(task.getState()==1) {
				markTaskCompleted(task);
				Downloader downloader = task.getDownloader();
				if(downloader!=null) {
					downloader.setListener(downloaderEventListener);
					downloader.start2();
				}
				// Each run starts at most one task, so with more free slots the rest fill only on
				// later schedules.
				return;
			}
			// Waiting tasks whose state is not 1 are dropped, and the loop ends once the
			// list is empty.
			waitingTasks = removeFromList(waitingTasks, task);
			task = getMinTask(waitingTasks);
		}
	}
	
	private boolean isBusy() {
		// With maxDownloading 1, no waiting tasks and one running task, this is true; callers use
		// it to decide whether queueTasks notifies.
		return waitingTasks.size()>0||downloadingTasks.size()>=maxDownloading;
	}

	/**
	 * Rejected tasks are removed from the caller's collection, so it must be mutable; a null
	 * collection returns 5, and anything else returns 0 even when every task was rejected.
	 */
	public synchronized int addTasks(Collection<DownloadTask> tasks) {
		if(tasks==null) {
			notifyAddResult(5);
			return 5;
		}

		Collection<DownloadTask> invalidTasks = new ArrayList<DownloadTask>();
		for(DownloadTask task: tasks) {
			if(task==null || task.getResource() == null) {
				invalidTasks.add(task);
				continue;
			} else {
				int resourceId = task.getResource().getResourceId();
				if(resourceId < 0) {
					invalidTasks.add(task);
					continue;
				}
				// The existing task is looked up in allTasks first and then in stoppedTasks.
				DownloadTask available = findByResourceIdAny(resourceId);
				if(available!=null) {
					if(available.getState()==2) {
						invalidTasks.add(task);
						continue;					
					} else if(available.getState()==5) {
						invalidTasks.add(task);
						continue;					
					} else if(available.getState()==1) {
						invalidTasks.add(task);
						continue;					
					} else {
						// An existing task in any other state takes over the new task's downloader
						// and is requeued; the new object is then dropped from the batch.
						available.setDownloader(task.getDownloader());
						queueTasks(isBusy(), available);
						scheduleNow();
						// the existing task was resumed, so the new one is not added again
						invalidTasks.add(task);
					}
				}
			}
		}
		tasks.removeAll(invalidTasks);

		Collection<DownloadTask> enqueueTasks = new ArrayList<DownloadTask>();
		Collection<DownloadTask> startTasks = new ArrayList<DownloadTask>();
		for(DownloadTask task: tasks) {
			enqueueTasks.add(task);
			// Network availability is checked per task; without it the task is failed with -6 but
			// is still appended to allTasks below.
			if(!NetworkManager.getInstance().getSensor().isAvailable()) {
				onTasksFailed(-6, task);
			} else {
				startTasks.add(task);
			}
		}
		// Tasks failed above reach onTasksFailed before the manager listener hears onTasksQueued
		// for them.
		appendTasks(enqueueTasks);

		// isBusy is read before these tasks enter waitingTasks, so with no waiting tasks and a
		// free slot no onTasksChanged is sent for them.
		queueTasks(isBusy(), startTasks.toArray(new DownloadTask[0]));
		scheduleNow();

		notifyAddResult(0);
		return 0;
	}

	/**
	 * Ids are looked up in allTasks and then in stoppedTasks; the return value counts those found,
	 * and a schedule is posted even when none were.
	 */
	public int stopTasks(boolean del, Integer... taskIds) {
		if(taskIds.length == 0) {
			return 0;
		}
		int count = 0;
		for(int i=0; i<taskIds.length; i++) {
			DownloadTask task = findByTaskIdAny(taskIds[i]);
			if(task!=null) {
				stopTask(task, del);
				count ++;
			}
		}
		
		postSchedule();
		return count;
	}
	
	DownloadTask findByResourceId(int resourceId) {
		for(DownloadTask task: copyList(allTasks)) {
			if(task.getResource().getResourceId() == resourceId) {
				return task;
			}
		}
		return null;
	}

	/**
	 * clone is shallow: the new list has its own structure but holds the same task objects.
	 */
	protected LinkedList<DownloadTask> copyList(LinkedList<DownloadTask> list) {
		return (LinkedList<DownloadTask>)list.clone();
	}

	protected LinkedList<DownloadTask> removeFromList(LinkedList<DownloadTask> list, DownloadTask task) {
		LinkedList<DownloadTask> newList = copyList(list);
		// remove drops only the first element equal to the task.
		newList.remove(task);
		return newList;
	}

	public void start() {
		if(!started) {
			if(managerListener!=null) {
				managerListener.onManagerReady(this);	
			}
			started = true;
		}
	}
	
	public void setTaskAddListener(DownloadManager.OnTaskAddListener listener) {
		this.taskAddListener=listener;
	}

	public void setTaskChangedListener(DownloadManager.OnTaskChangedListener listener) {
		this.taskChangedListener=listener;
	}
	
	/**
	 * Duplicates are judged by getTaskId(), the same key that findByTaskId uses.
	 */
	void addToStopped(DownloadTask task) {
		if(task==null) {
			return;
		}
		int taskId = task.getTaskId();
		boolean exists = false;
		for(DownloadTask item: copyList(stoppedTasks)) {
			if(item.getTaskId()  == taskId) {
				exists = true;
				break;
			}
		}
		if(!exists) {
			stoppedTasks = appendToList(stoppedTasks, task);
		}
	}
	
	/**
	 * Replaces the contents wholesale, without the task id check that addToStopped applies.
	 */
	void setStoppedTasks(List<DownloadTask> tasks) {
		LinkedList<DownloadTask> newList = copyList(stoppedTasks);
		newList.clear();
		newList.addAll(tasks);
		stoppedTasks = newList;
	}
	
	public void removeStopped(boolean del) {
		Collection<DownloadTask> removeList = (new ArrayList<DownloadTask>(stoppedTasks));
		for(DownloadTask task: removeList) {
			// stopTask takes each task out of stoppedTasks and every other list and tells the
			// listener per task with the del flag.
			stopTask(task, del);
		}
		LinkedList<DownloadTask> newList = copyList(stoppedTasks);
		newList.clear();
		stoppedTasks = newList;		
	}

	public void processTasks(Integer... taskIds) {
		// Only allTasks is searched, so tasks in stoppedTasks are never cancelled here.
		if(allTasks.size()==0||taskIds.length==0) {
			return;
		}

		for(int i=0; i<taskIds.length; i++){
			DownloadTask task = findByTaskId(taskIds[i]);
			if(task!=null) {
				cancelTask(task);
			}
		}
		postSchedule();
	}
	
	/**
	 * Task ids are compared against getTaskId().
	 */
	DownloadTask findByTaskId(int taskId) {
		for(DownloadTask task: copyList(allTasks)) {
			if(task.getTaskId() == taskId) {
				return task;
			}
		}
		return null;
	}
	
	protected LinkedList<DownloadTask> appendToList(LinkedList<DownloadTask> list, DownloadTask task) {
		LinkedList<DownloadTask> newList = copyList(list);
		newList.add(task);
		return newList;
	}
	
	public synchronized void scheduleNow() {
		postSchedule();
	}
	
	/**
	 * Unlike addTask, this skips a task whose id already exists and notifies no listener.
	 */
	void addToAll(DownloadTask task) {
		if(task==null) {
			return;
		}

		int downloadTaskId = task.getTaskId();
		boolean exists = false;
		for(DownloadTask item: copyList(allTasks)) {
			if(item.getTaskId()==downloadTaskId) {
				exists = true;
				break;
			}
		}
		if(!exists) {
			allTasks = appendToList(allTasks, task);
		}
	}

	/**
	 * Results: 5 for an invalid task or a negative resource id; 3, 1 or 2 when an existing task
	 * has state 2, 5 or 1; 4 when the existing task is requeued with the new downloader; 0
	 * when the task is added.
	 */
	public synchronized int startTask(DownloadTask task) {
		if(task == null || task.getResource() == null) {
			notifyAddResult(5);
			return 5;
		}

		int resourceId = task.getResource().getResourceId();
		if(resourceId < 0) {
			notifyAddResult(5);
			return 5;
		}
		// A task in state 5 lives only in stoppedTasks, which is why that list is searched too.
		DownloadTask available = findByResourceIdAny(resourceId);
		if(available!=null) {
			if(available.getState()==2) {
				notifyAddResult(3);
				return 3;
			} else if(available.getState()==5) {
				notifyAddResult(1);
				return 1;
			} else if(available.getState()==1) {
				notifyAddResult(2);
				return 2;
			} else {
				available.setDownloader(task.getDownloader());
				queueTasks(isBusy(), available);
				scheduleNow();
				notifyAddResult(4);
				return 4;
			}
		} else {
			// The task joins allTasks before the network check, so without network it stays there
			// with state 4 and the result is still 0.
			addTask(task);
			if(!NetworkManager.getInstance().getSensor().isAvailable()) {
				onTasksFailed(-6, task);
				notifyAddResult(0);
				return 0;					
			} else {
				queueTasks(isBusy(), task);
				scheduleNow();
				notifyAddResult(0);
				return 0;
			}
		}
	}
	
	DownloadTask findStoppedByTaskId(int taskId) {
		for(DownloadTask task: copyList(stoppedTasks)) {
			if(task.getTaskId() == taskId) {
				return task;
			}
		}
		return null;
	}
	
	public synchronized void startPending() {
		// Takes tasks in allTasks that are in neither active list, such as those failed with state
		// 3 or 4.
		Collection<DownloadTask> restartList = new ArrayList<DownloadTask>(allTasks);
		restartList.removeAll(downloadingTasks);
		restartList.removeAll(waitingTasks);
		if(restartList.size()>0) {
			// The listener is told when the tasks must wait or when more than one is restarted at
			// once.
			queueTasks(isBusy()||restartList.size()>1, restartList.toArray(new DownloadTask[0]));
		}
		postSchedule();
	}
	
	DownloadTask findStoppedByResourceId(int resourceId) {
		for(DownloadTask task: copyList(stoppedTasks)) {
			if(task.getResource().getResourceId() == resourceId) {
				return task;
			}
		}
		return null;
	}
	
	public void stopAllTasks() {

		if(allTasks.size()==0) {
			return;
		} 

		// This outer loop ends only once downloadingTasks is empty, so each pause(false) must lead
		// to an event that takes its task out of downloadingTasks before pause returns.
		while(true){
			LinkedList<DownloadTask> no = copyList(downloadingTasks);
			DownloadTask task = no.peek();
			downloadingTasks = no;
			if(task==null) {
				while(true){
					no = copyList(waitingTasks);
					task = no.peek();
					waitingTasks = no;
					if(task==null) {
						return;
					} else {
						// Waiting tasks are marked failed with state 3 only after every
						// downloading task has left; markTaskFailed removes each one, so the inner
						// loop ends.
						markTaskFailed(task);
					}
				}
			} else {
				Downloader downloader = task.getDownloader();
				downloader.pause(false);
			}
		}
	}	

	DownloadTask findByResourceIdAny(int resourceId) {
		DownloadTask available = findByResourceId(resourceId);
		if(available==null) {
			available = findStoppedByResourceId(resourceId);
		}
		return available;
	}
	
	public void removeAllTasks() {	
		// Only tasks in allTasks are stopped with del true; tasks held only in stoppedTasks are
		// left as they are.
		for(DownloadTask task: new ArrayList<DownloadTask>(allTasks)) {
			stopTask(task, true);
		}
		LinkedList<DownloadTask> newList = copyList(allTasks);
		newList.clear();
		allTasks = newList;		
	}
	
	DownloadTask findByTaskIdAny(int taskId) {
		DownloadTask available = findByTaskId(taskId);
		if(available==null) {
			available = findStoppedByTaskId(taskId);
		}
		return available;
	}
	
	public Collection<DownloadTask> getStoppedTasks() {
		// Returns a copy, so changes made by the caller do not reach the manager's lists.
		return stoppedTasks==null?new ArrayList<DownloadTask>():new ArrayList<DownloadTask>(stoppedTasks);
	}
	
	public Collection<DownloadTask> getAllTasks() {
		return allTasks==null?new ArrayList<DownloadTask>():new ArrayList<DownloadTask>(allTasks);
	}
	
	/**
	 * Requeues the task unless its state is 2 or 5.
	 */
	public void pauseTaskById(int resId) {
		DownloadTask task = findByTaskIdAny(resId);
		if(task == null||task.getState()==2||task.getState()==5) {
			return;
		}
		// queueTasks also takes the task out of downloadingTasks before appending it to
		// waitingTasks.
		queueTasks(isBusy(), task);
		postSchedule();
	}
	
	public static interface OnManagerLisener {

		public void onManagerReady(DownloadManager manager);
		
		public void onTasksQueued(DownloadManager manager, DownloadTask... tasks);
		
		public void onTasksRemoved(DownloadManager manager, boolean del, DownloadTask... tasks);
		
		public void onTaskStarted(DownloadManager manager, DownloadTask task);

	}
	
	public static interface OnTaskAddListener {
		public void onAddResult(int result);
	}

	public static interface OnTaskChangedListener {
		public void onTasksFailed(int errorCode, DownloadTask... tasks);
		
		public void onTasksChanged(DownloadTask... tasks);
		
		public void onTaskProgress(DownloadTask task);
		
		public void onTaskStopped(DownloadTask task);

		public void onTaskCompleted(DownloadTask task);

	}

	/**
	 * Event types: 0 progress, 1 stopped, 2 completed, 3 error or pause by code, 4 failure; for 3
	 * and 4, data must be an Integer, since unboxing a null throws.
	 */
	class DownloaderEventListener implements Downloader.OnDownloadListener {

		@Override
		public void onTaskEvent(DownloadTask task, int eventType, Object data) {
			synchronized(DownloadManager.this) {
			if(eventType==0) {
				if(taskChangedListener!=null) {
					taskChangedListener.onTaskProgress(task);
				}
			} else if(eventType==3) {
				int errorCode  = (Integer)data;
				// -5 marks the task failed with state 3 and posts no schedule, 0 pauses it into
				// stoppedTasks, and any other code fails it with state 4 and posts a schedule.
				if(errorCode==-5) {
					markTaskFailed(task);
				} else if(errorCode==0) {
					pauseTask(task);
				} else {
					onTasksFailed(errorCode, task);
				}
			} else if(eventType==1) {
				// Types 1 and 2 only forward to the listener and leave the lists and the task's
				// state as they are.
				if(taskChangedListener!=null) {
					taskChangedListener.onTaskStopped(task);
				}
			} else if(eventType==2) {
				if(taskChangedListener!=null) {
					taskChangedListener.onTaskCompleted(task);
				}
			} else if(eventType==4) {
				int errorCode  = (Integer)data;
				onTasksFailed(errorCode, task);
			}
			}
		}
	}

	/**
	 * Runs startNextTask on its own thread, so the manager lock and the downloader start happen
	 * off the Handler's Looper thread.
	 */
	static class ScheduleThread extends Thread {
		final DownloadManager manager;

		ScheduleThread(DownloadManager manager) {
			this.manager = manager;
		}


		public void run() {
			manager.startNextTask();
		}
	}

	static class DownloadHandler extends Handler {
		
		final DownloadManager manager;
	
		DownloadHandler(DownloadManager manager) {
			this.manager = manager;
		}
	
		public void handleMessage(Message msg) {
			if(msg.what==1) {
				// Clears any other queued schedule message, and each handled message starts a new
				// thread.
				removeMessages(1);
				Thread thread = new ScheduleThread(manager);
				thread.setName("download_schedule");
				thread.start();
			}
		}
	}

}
