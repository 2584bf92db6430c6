/*
 * Provides a single shared event bus: callers register listeners by type and code, post events
 * into a blocking queue, and one background thread started by start3 drains it. For each dequeued
 * event the thread looks up the listeners stored under the event's type, makes a fresh copy per
 * listener, and delivers it when the codes match. Delivery runs inline on the main thread or is
 * handed to MainThreadPoster otherwise. The bus also holds the ViewRegistry so views can look each
 * other up by id.
 */
package com.melnolin.framework.ui;

import android.os.Looper;

import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.tool.LogUtil;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 视图事件总线
 */
public class UIEventBus {
	public static final String TAG = UIEventBus.class.getSimpleName();
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	static UIEventBus _this = new UIEventBus();
	private ViewRegistry registry = null;
	public static UIEventBus getInstance(){
		return _this;
	}
	
	public VCBase findView(int viewId){
		// Returns null until setRegistry has been called or when no registered view has this id.
		return registry==null?null:registry.findView(viewId);
	}
	
	public ViewRegistry getRegistry() {
		return registry;
	}

	public void setRegistry(ViewRegistry registry) {
		this.registry = registry;
	}

	/** 相当于一个BroadcastReceiver。每个UIEvent中只要某个参数匹配listener中指定的就发送消息到指定的地方，消息不复杂相当于只用一个code常量作为标识号 **/
	boolean started = false;
	LinkedBlockingQueue<UIEvent> eventQueue = new LinkedBlockingQueue<UIEvent>(); //阻塞队列去实现BroadCastReceiver的功能。向队列中投UIEvent
	/**
	 * Maps each event type to its listener records; each record is a UIEvent whose data field
	 * holds the EventListener.
	 */
	HashMap<Integer, CopyOnWriteArrayList<UIEvent>> listenersByType = new HashMap<Integer, CopyOnWriteArrayList<UIEvent>>();  //监听事件分类

	/**
	 * 注册监听器：type与code匹配的事件会交付给listener
	 * @param listener：事件监听器
	 * @param type：事件分类
	 * @param code：事件细类，-1表示匹配所有code
	 * @param tag：监听器的标记，用来辅助调试
	 */
	public void register(EventListener listener, int type, int code, String tag) {
		CopyOnWriteArrayList<UIEvent> listeners;
		// A type that is absent or mapped to null gets a fresh list, so later posts of that type
		// find an entry.
		if (!listenersByType.containsKey(type) ||
				(listeners = listenersByType.get(type)) == null) { /* 这个判断很重要，若hm根本没分类type */
			listeners = new CopyOnWriteArrayList<UIEvent>();
			listenersByType.put(type, listeners);
		}
		if (listeners == null) {
			return;
		}

		// Duplicate registrations are ignored only when type, code and the same listener instance
		// all match; the same listener under another code is added again.
		for (UIEvent u : listeners) {
			if (u.type==type && u.code==code && (EventListener)u.data == listener) { /* 若已经有了就不用加了 */
				return;
			}
		}

		UIEvent ui = new UIEvent();
		ui.type = type;
		ui.code = code;
		ui.tag = tag;
		ui.data = listener;
		listeners.add(ui);
	}
	
	/**
	 * @param event：事件黑盒
	 */
	public void post(UIEvent event) {
		try {
			// The queue is unbounded, so put does not wait for space and the event is only queued
			// here; nothing is delivered until start3 has started the dispatch thread.
			eventQueue.put(event);
		} catch (InterruptedException e) {
			LogUtil.error(TAG, "ec put err! impossible");
			e.printStackTrace();
		}
	}

	/* ECI分发开始 */
	@SuppressWarnings("unchecked")
	public void start3() {
		// The flag makes repeat calls no-ops, so only one dispatch thread is started.
		if(started)return;
		started = true;
		LogUtil.info(TAG, "UEC is starting!");
		new Thread() {
			@Override
			public void run() {
				while (true) {
					UIEvent event;
					try {
						// An interruption or any other exception here ends the loop and the
						// thread, after which queued events are no longer delivered.
						event = eventQueue.take(); /* 阻塞直到有事件 */
						LogUtil.info(TAG, event.tag+"-->"+event);
					} catch (Exception e) {
						LogUtil.error(TAG, "ec take err! impossible, UEC exit!");
						e.printStackTrace();
						break;
					}

					// Events whose type has no registered listeners are dropped.
					if (listenersByType.containsKey(event.type)) {
						CopyOnWriteArrayList<UIEvent> listeners = listenersByType.get(event.type);
						if(listeners!=null)
						for (final UIEvent listener : listeners) {
							// A copy is made for every listener record of the type, including ones
							// that do not match, so each delivered listener gets its own instance.
							final UIEvent copy = event.copy();
							if (event.matches(listener)) { /* 若匹配监听器则... */
								// The check tests the thread running this loop; when it is not the
								// main thread, delivery is posted to the main thread through
								// MainThreadPoster.
								if (Looper.myLooper()==Looper.getMainLooper()) { /* 接受调用Looper在主线程里 */
									((EventListener)listener.data).onEvent(copy); /* 把事件的数据交付给监听器*/
								} else {                         /* 接收调用Looper不在主线程里，转到主线程交付 */
									MainThreadPoster.getInstance().post(new Runnable(){
										@Override
										public void run(){
											LogUtil.info(TAG, listener.tag+"<--"+copy);
											((EventListener)listener.data).onEvent(copy); /* 把事件的数据交付给监听器*/
										}
									});

								}
								
							}
						}
					}

				}
			}
		}.start(); 
	}
}
