package com.melnolin.framework.ui;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a process-wide list of parameter arrays that is used as a stack whose top is the last
 * element. Every method is static and they all share the single list, so pushes and pops from any
 * caller interleave. Out-of-range or empty reads return null rather than throwing.
 */
public class ParamStack {
	public static final String TAG = ParamStack.class.getSimpleName();
	public static CopyOnWriteArrayList<Object[]> stack = new CopyOnWriteArrayList<Object[]>();
	
	/**
	 * The returned index stays valid for get only until an earlier element is removed; after two
	 * pushes the second returns 1.
	 */
	public static int push(Object params[]){
		stack.add(params);
		return stack.size()-1;//返回新进栈参数的下标
	}
	
	public static Object[] peek(){
		return isEmpty()?null:stack.get(stack.size()-1);//得到最后进栈的参数，但不弹出
	}
	
	public static Object[] get(int index){
		return index<0||index>(stack.size()-1)?null:stack.get(index);
	}
	
	public static int size(){
		return stack==null?0:stack.size();
	}
	
	public static Object[] removeAt(int index){
		// An index below zero or at or past the size, for example 3 on a two-element stack, yields
		// null and leaves the stack untouched.
		return stack.size()==0||index<0||index>(stack.size()-1)?
				null:stack.remove(index);//指定位置出栈
	}
	
	public static Object[] pop(){
		return stack.size()==0?null:stack.remove(stack.size()-1);//得到最后进栈的参数并弹出
	}
	
	public static int clear(){
		int last = stack.size();
		stack.clear();
		return last;//返回清除的数据长度
	}
	
	public static boolean isEmpty(){
		return stack.isEmpty();
	}
}
