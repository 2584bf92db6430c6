/*
 * Carries one UI event and doubles as the record UIEventBus uses to store a registered listener,
 * in which case data holds the EventListener. Events are grouped by type and refined by code, with
 * eight optional string parameters plus an arbitrary data object. copy gives each listener its own
 * instance, and matches decides delivery by comparing type and code against a listener record.
 */
package com.melnolin.framework.ui;

import java.util.Calendar;

/**
 * 视图事件载体
 * @param type：事件分类
 * @param code：事件细类，监听器的code为-1时匹配所有code
 * @param tag：字符串类型的表徵标记（用来辅助调试）
 * @param data：要传递的数据
 */
public class UIEvent {
	/**
	 * Set once at construction; copy carries the original value over instead of taking a new time.
	 */
	public long timestamp = Calendar.getInstance().getTimeInMillis();	/* Event创建时间 */
	public int type;	/* The event type */
	public int code;	/* The event code */
	public String tag;	/* 用来辅助调试 */
	
	public String param1;
	public String param2;
	public String param3;
	public String param4;
	public String param5;
	public String param6;
	public String param7;
	public String param8;
	
	public Object data; /* 要传递的东西 */
	public UIEvent(){}
	public UIEvent(int type, int code){this.type = type; this.code = code;}

	public UIEvent copy(){
		UIEvent that = new UIEvent();
		that.timestamp = this.timestamp;
		that.type = this.type;
		that.code = this.code;
		// The plus prefix marks copies in log output, so a tag "menu" becomes "+menu" and a copy
		// of that copy becomes "++menu".
		that.tag = "+"+this.tag;

		that.param1 = this.param1;
		that.param2 = this.param2;
		that.param3 = this.param3;
		that.param4 = this.param4;
		that.param5 = this.param5;
		that.param6 = this.param6;
		that.param7 = this.param7;
		that.param8 = this.param8;

		// Only the reference is copied, so every listener's copy shares the same data object.
		that.data = this.data;
		return that;
	}

	public boolean matches(UIEvent other) {
		// The argument is the listener record, so its code of -1 acts as a wildcard: a listener
		// with type 3 and code -1 matches an event with type 3 and code 7, while one with code 5
		// does not.
		return type == other.type && (code == other.code || other.code == -1);
	}

	@Override
	public String toString() {
		// Null parameters and null data are left out, so an event with only type 2, code 4 and
		// param1 "x" prints as eci(type=2,code=4,p1=x).
		return "eci(type="+type+",code="+code
				+(param1==null?"":",p1="+param1)
				+(param2==null?"":",p2="+param2)
				+(param3==null?"":",p3="+param3)
				+(param4==null?"":",p4="+param4)
				+(param5==null?"":",p5="+param5)
				+(param6==null?"":",p6="+param6)
				+(param7==null?"":",p7="+param7)
				+(param8==null?"":",p8="+param8)
				+(data==null?"":",data="+data)
				+")";
	}
}
