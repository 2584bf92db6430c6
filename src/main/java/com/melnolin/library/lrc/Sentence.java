/*
 * Holds one timed lyric line: its text, its start and end times, and an index, where -1 means that
 * time or index is not set. isInTime treats an unset bound as open, and SentenceComparator orders
 * lines by start time.
 */
package com.melnolin.library.lrc;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 句子
 */
public class Sentence implements Serializable {

	private static final long serialVersionUID = -7463622619946509670L;
	private long mStartTime = -1;   // 开始时间
	private long mEndTime = -1;     // 结束时间
	private String mContent = "";   // 本句内容
	/**
	 * Stays -1 until setIndex is called; only toString and getIndex read it.
	 */
	private int index = -1;

	public Sentence(long startTime) {
		this("", startTime, -1);
	}

	public Sentence(String content) {
		this(content, -1, -1);
	}

	public Sentence(String content, long startTime) {
		this(content, startTime, -1);
	}

	public Sentence(String content, long startTime, long endTime) {
		this.mContent = content;
		this.mStartTime = startTime;
		this.mEndTime = endTime;
	}

	/**
	 * 获取本句内容
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * 获取本句持续时间 end - start + 1
	 */
	public long getDuring() {
		// Both ends count, so start 1000 and end 1999 give 1000.
		return mEndTime - mStartTime + 1;
	}

	/**
	 * 获取本句结束时间
	 */
	public long getEndTime() {
		return mEndTime;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 获取本句开始时间
	 */
	public long getStartTime() {
		return mStartTime;
	}

	/**
	 * 查看指定时间是否在本句产生事件内
	 * 
	 * @param time
	 *            时间, 负数时总是返回true
	 * @return 在本句时间内返回true 否则返回false
	 */
	public boolean isInTime(long time) {
		boolean startFlag = true;
		boolean endFlag = true;
		// A negative query time skips both checks, so the result is true.
		if (time >= 0) {
			startFlag = mStartTime == -1 || time >= mStartTime;
			// With start 1000 and end -1, time 5000 gives true, while time 500 fails startFlag and
			// gives false.
			endFlag = mEndTime == -1 || time <= mEndTime;
		}
		return startFlag && endFlag;
	}

	/**
	 * 设置本句内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		this.mContent = content;
	}

	/**
	 * 设置本句结束时间
	 * 
	 * @param endTime
	 */
	public void setEndTime(long endTime) {
		this.mEndTime = endTime;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 设置本句开始时间
	 * 
	 * @param startTime
	 */
	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("index:" + index);
		sb.append("|");
		sb.append(mStartTime + "(" + mContent + ")" + mEndTime);
		sb.append("}");
		return sb.toString();
	}

	public static class SentenceComparator implements Comparator<Sentence> {

		@Override
		public int compare(Sentence lhs, Sentence rhs) {
			// Negative when lhs starts earlier, so sorting is ascending by start time: starts 500
			// and 1200 give -700.
			return (int)(lhs.getStartTime() - rhs.getStartTime());
		}

	}

}
