/*
 * Draws time-synced lyrics as a scrolling Android view, highlights the sung part of the current
 * line karaoke-style, and lets the user tap or drag the lyrics to seek. Each LyricData update
 * arrives through onLyricDataChanged and is copied into fields by readLyricInfo. LyricHelper then
 * splits it into width-fitted sentences, which are turned into a target sentence index, a vertical
 * scrollOffset and a highlight width before a redraw is posted. onDraw lays the sentences out
 * around baselineY from those values. Touch events move targetSentenceIndex directly and, on
 * release, report the start time of the dragged-to line through SeekToCallback. Sizes, colors and
 * margins live in the static MyLyricPreference fields, which updateTextSizes rewrites and every
 * instance shares.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnolin.framework.tool.LogUtil;
import com.melnolin.lyrics.LyricData;
import com.melnolin.lyrics.LyricHelper;
import com.melnolin.lyrics.LyricHelper.LyricSentence;
import com.melnolin.lyrics.LyricListener;
import com.melnolin.lyrics.LyricWord;
import com.melnolin.lyrics.LyricsInfo;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.DrawableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The view must be sized before updates are accepted, because applyLyricData drops data while the
 * view is narrower than both margins together.
 */
public class VCPlayLyricPage extends View implements LyricListener {
	private LyricClick lyricClickListener;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Counts the rows that fit in half the view height minus the highlighted text size, as set by
	 * updateMeasurements; it sizes the window of drawn sentences.
	 */
	private int halfVisibleLines;
	private boolean hasLyrics;
	private boolean isDrawing;//正在绘制歌词
	private long currentTimeMs;//当前播放时间
	private ArrayList<LyricsInfo> lyricLines;//歌词行列表
	private int lineCount;//歌词行数
	/**
	 * Indexes lyric lines, not wrapped sentences; getSeekTime overwrites it during drags.
	 */
	private int currentLineIndex;//当前歌词行序
	private LyricsInfo currentLine;//当前歌词行
	private float lineProgress;//当前歌词行进度
	private String currentLineText;//当前歌词行文本
	private LyricWord lyricWordSource;//当前歌词行单词
	private int wordLimit;//当前歌词单词数
	private float timeScale;
	private List<LyricSentence> sentences;
	/**
	 * Indexes the sentences list and names the sentence drawn at the baseline; after clamping it
	 * lies in 0..sentenceCount-1.
	 */
	private int targetSentenceIndex;//目标文本行
	private int sentenceCount;//Number of lines of text
	private boolean isDragging;
	private int dragStartIndex;
	private float dragStartY;
	/**
	 * Holds the pixel width of the sung part of the current line, as computed by
	 * measureCurrentLineWidth.
	 */
	private float topOffset;
	private float baselineY;//Base line
	private final long lineDurationMs = 1500;//Expected time of each row
	/**
	 * Is subtracted from every row's y. A value of lineHeight puts the target sentence exactly on
	 * baselineY, and smaller values push all rows down.
	 */
	private float scrollOffset = 0.0F;
	/**
	 * Gives the x distance from the sentence start at which karaoke drawing switches from sung to
	 * unsung text; after a drag it is set to viewWidth so the whole sentence shows as sung.
	 */
	private float highlightWidth = 0.0F;
	private LyricData lyricData;
	private int multiLineSpacingDp = 15;
	private String loadingText = "正在获取歌词中...";
	private LyricMode defaultMode;
	private LyricMode lyricMode;
	/**
	 * Holds the last scrollOffset that led to a redraw, compared against in applyLyricData.
	 */
	private float lastScrollPosition;
	private List<LyricsInfo> lastLyricLines;
	/**
	 * Starts at -1 so the first drawLyrics call always computes the visible window.
	 */
	private int lastTargetIndex;
	/**
	 * Bounds the range of sentence indices drawn by drawLyrics; it is recomputed only when the
	 * target sentence changes.
	 */
	int firstVisibleIndex;
	int lastVisibleIndex;
	/**
	 * Points at one of the text paints, chosen per sentence by selectPaint; it is not a Paint
	 * object of its own.
	 */
	private Paint activePaint;
	private Paint normalPaint;
	private Paint highlightPaint;
	private Paint nearPaint;
	private Paint dimPaint;
	/**
	 * These blurred stroke paints are laid under the fill text when an outline color is set; the
	 * color passed to each draw call replaces theirs.
	 */
	private Paint outlinePaint;
	private Paint shadowPaint;
	private Paint timeLabelPaint;
	private SeekToCallback seekCallback;
	/**
	 * Hold gesture timestamps and coordinates; event times are stored as float milliseconds, and
	 * -1 means not yet set.
	 */
	private float downTime;
	private float upTime;
	private float moveTime;
	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	private float upX;
	private float upY;
	private Typeface typeface;//字形
	
	public VCPlayLyricPage(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.halfVisibleLines = 0;
		this.hasLyrics = false;
		this.isDrawing = false;
		this.currentTimeMs = 0;
		this.lyricLines = null;
		this.lineCount = 0;
		this.currentLineIndex = 0;
		this.currentLine = null;
		this.lineProgress = 0;
		this.currentLineText = "";
		this.lyricWordSource = null;
		this.wordLimit = 0;
		this.timeScale = 0;
		this.sentences = null;
		this.targetSentenceIndex = 0;
		this.sentenceCount = 0;
		this.isDragging = false;
		this.dragStartIndex = 0;
		this.dragStartY = 0;
		this.topOffset = 0;
		this.baselineY = 0;
		
		// defaultMode is set to single-line mode here and is not reassigned anywhere else in this
		// class.
		this.defaultMode = LyricMode.SINGLE_LINE_MODE;
		this.lyricMode = defaultMode;
		this.lastScrollPosition = 0;
		this.lastLyricLines = null;
		this.lastTargetIndex = -1;
		this.firstVisibleIndex = 0;
		this.lastVisibleIndex = 0;
		this.activePaint = null;
		this.normalPaint = null;
		this.highlightPaint = null;
		this.nearPaint = null;
		this.dimPaint = null;
		this.outlinePaint = null;
		this.shadowPaint = null;
		this.timeLabelPaint = null;
		this.seekCallback = null;
		this.downTime = -1;
		this.upTime = -1;
		this.moveTime = -1;
		this.downX = -1;
		this.downY = -1;
		this.moveX = -1;
		this.moveY = -1;
		this.upX = -1;
		this.upY = -1;
		
		// Sizes must be computed before the paints are built, because initPaints reads the text
		// sizes that updateTextSizes writes into MyLyricPreference.
		this.updateTextSizes();
		this.initPaints();
		
	}
	
	/**
	 * Returns the x where a row of the given measured width starts. Alignment 0 uses the left
	 * margin, and 1 centres the row (viewWidth 1080 and width 400 give 340). Alignment 2 places
	 * the row's right end marginLeft pixels from the right edge, and any other value gives 0.
	 */
	private float computeAlignOffset(String sentence, int width) {
		float startX = 0.0F;
		int space = this.viewWidth - width;
		switch (MyLyricPreference.alignment) {
			case 0:
				startX = (float) MyLyricPreference.marginLeft;
				break;
			case 1:
				startX = (float) (space >> 1);
				break;
			case 2:
				startX = (float) (space - MyLyricPreference.marginLeft);
		}
		return startX;
	}
	
	/**
	 * Counts the sentences of one lyric line, assuming the list is ordered by line index, since it
	 * stops at the first greater index. Line indices 0,0,1,1,1,2 with lineIndex 1 give 3, and an
	 * empty list gives 0.
	 */
	private int countSentencesForLine(List<LyricSentence> sentenceList, int lineIndex) {
		int count = 0;
		for (int i = 0; i < sentenceList.size(); ++i) {
			if (sentenceList.get(i).getLineIndex() == lineIndex) {
				++count;
			}
			if (sentenceList.get(i).getLineIndex() > lineIndex) {
				break;
			}
		}
		return count;
	}
	
	/**
	 * Wraps the lines held in lyricData into sentences that fit the width between the margins,
	 * measured with dimPaint (1080 - 40 - 40 = 1000 px).
	 */
	private List<LyricSentence> buildSentences(Collection<LyricsInfo> lyricSrc) {
		LyricHelper lyricHelper = new LyricHelper();
		int space = this.viewWidth - MyLyricPreference.marginLeft - MyLyricPreference.marginRight;
		return lyricHelper.splitSentences(this.lyricData, space, this.dimPaint);
	}
	
	/**
	 * Maps a live drag: each full lineHeight dragged moves the target one sentence, with downward
	 * drags going to earlier sentences, and the remainder becomes scrollOffset so rows follow the
	 * finger. With lineHeight 50, dragStartIndex 10 and a drag of +120, the target is 10 - 2 = 8
	 * and scrollOffset is 50 - 20 = 30. At either end the index is clamped and the offset reset to
	 * lineHeight.
	 */
	private void updateScrollPosition(final float startY, final float currentY) {
		// The int cast applies to the drag distance before the division, so the division is
		// integer and truncates toward zero.
		this.targetSentenceIndex = this.dragStartIndex - (int) (currentY - startY) / MyLyricPreference.lineHeight;
		this.scrollOffset = MyLyricPreference.lineHeight - (currentY - startY) % (float) MyLyricPreference.lineHeight;
		if (this.targetSentenceIndex <= 0) {
			this.targetSentenceIndex = 0;
			this.scrollOffset = (float) MyLyricPreference.lineHeight;
		} else if (this.targetSentenceIndex >= this.sentenceCount - 1) {
			this.targetSentenceIndex = this.sentenceCount - 1;
			this.scrollOffset = (float) MyLyricPreference.lineHeight;
		}
	}
	
	/**
	 * Chooses the paint by distance in lyric lines: the current line gets highlightPaint, lines up
	 * to two away get nearPaint, and the rest get normalPaint. The chosen paint's size is then
	 * reset to the scaled 18 size, replacing what setupPaint gave it, so highlightPaint keeps that
	 * size for later measurements.
	 */
	private void selectPaint(int lineIndex) {
		if (lineIndex == this.currentLineIndex) {
			this.activePaint = this.highlightPaint;
		} else if (lineIndex >= this.currentLineIndex - 2 && lineIndex <= this.currentLineIndex + 2) {
			this.activePaint = this.nearPaint;
		} else {
			this.activePaint = this.normalPaint;
		}
		this.activePaint.setTextSize((float) ((int) DrawableUtil.getScaledSize(getContext(), 18.0F)));
	}
	
	/**
	 * Runs only while dragging. It draws a guide line across the width half the highlighted text
	 * height above baselineY, plus the time of currentTimeMs at both edges; onTouchEvent sets that
	 * time to the start of the dragged-to line.
	 */
	private void drawTimeLine(Canvas canvas) {
		if (this.isDragging) {
			float y = (float) this.baselineY - (MyLyricPreference.highlightTextSize >> 1);
			canvas.drawLine(0.0F, y, (float) this.viewWidth, y + 1.0F, this.timeLabelPaint);
			String time = DrawableUtil.formatMillis(this.currentTimeMs);
			canvas.drawText(time, 0.0F, y, this.timeLabelPaint);
			canvas.drawText(time, this.viewWidth - this.timeLabelPaint.measureText(time), y, this.timeLabelPaint);
		}
	}
	
	/**
	 * Draws only the outline layers, picking color and size by distance from the current line. A
	 * tier whose outline color is -1 draws nothing here, and the caller draws the fill text.
	 */
	private void drawLineText(Canvas canvas, int lineIndex, String text, float x, float y) {
		if (lineIndex == this.currentLineIndex) {
			if (MyLyricPreference.highlightOutlineColor != -1) {
				drawOutlineLayer(canvas, MyLyricPreference.highlightOutlineColor, MyLyricPreference.highlightTextSize, text, x, y);
				drawFillLayer(canvas, MyLyricPreference.highlightOutlineColor, MyLyricPreference.highlightTextSize, text, x, y);
			}
		} else if (lineIndex >= this.currentLineIndex - 2 && lineIndex <= this.currentLineIndex + 2) {
			if (MyLyricPreference.dimOutlineColor != -1) {
				drawOutlineLayer(canvas, MyLyricPreference.dimOutlineColor, MyLyricPreference.textSize, text, x, y);
				drawFillLayer(canvas, MyLyricPreference.dimOutlineColor, MyLyricPreference.textSize, text, x, y);
			}
		} else if (MyLyricPreference.normalOutlineColor != -1) {
			drawOutlineLayer(canvas, MyLyricPreference.normalOutlineColor, MyLyricPreference.textSize, text, x, y);
			drawFillLayer(canvas, MyLyricPreference.normalOutlineColor, MyLyricPreference.textSize, text, x, y);
		}
	}
	
	/**
	 * Draws outline layers in the caller's color only when both the highlight and normal outline
	 * colors differ from -1; the dim outline setting is not consulted here.
	 */
	private void drawOutlinedText(Canvas canvas, int color, int outlinePaintSize, String text, float x, float y) {
		if (MyLyricPreference.highlightOutlineColor != -1 && MyLyricPreference.normalOutlineColor != -1) {
			drawOutlineLayer(canvas, color, outlinePaintSize, text, x, y);
			drawFillLayer(canvas, color, outlinePaintSize, text, x, y);
		}
	}
	
	/**
	 * A null typeface resets the paint to the default typeface.
	 */
	private void setupPaint(Paint paint, int paintColor, int paintSize) {
		paint.setAntiAlias(true);
		paint.setColor(paintColor);
		paint.setTextSize((float) paintSize);
		if (this.typeface != null) {
			paint.setTypeface(this.typeface);
		} else {
			paint.setTypeface(null);
		}
	}
	
	/**
	 * Compares with List.equals, so a different list with equal contents counts as unchanged. The
	 * first call always reports a change, and each change stores the new list for the next
	 * comparison.
	 */
	private boolean hasLyricsChanged(List<LyricsInfo> lyricsInfoList) {
		boolean changed;
		if (this.lastLyricLines != null && lyricsInfoList.equals(this.lastLyricLines)) {
			changed = false;
		} else {
			this.lastLyricLines = lyricsInfoList;
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Can be called again: each init reuses an existing Paint and only reapplies colors and sizes,
	 * except the outline and shadow paints, which are configured only when first created.
	 */
	public void initPaints() {
		this.initTimePaint();
		this.initNormalPaint();
		this.initNearPaint();
		this.initHighlightPaint();
		this.initDimPaint();
		this.initOutlinePaints();
	}
	
	/**
	 * Any Exception or Error from applying the update is printed and does not reach the caller;
	 * fields already set before the failure stay set.
	 */
	@Override
	public void onLyricDataChanged(LyricData data) {
		try {
			this.applyLyricData(data);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sizes are recomputed before measurements because baselineY and halfVisibleLines read the
	 * values updateTextSizes writes. postInvalidate allows this to run off the UI thread.
	 */
	private void refreshLayout() {
		this.updateTextSizes();
		this.updateMeasurements();
		this.postInvalidate();
	}
	
	/**
	 * Maps the drag on release or cancel like updateScrollPosition, except that the leftover
	 * distance rounds to the nearest sentence. With lineHeight 50, dragStartIndex 10 and a drag of
	 * +130: 10 - 2 = 8, remainder 30, round(0.6) = 1, so the target is 7. A drag of -130 gives 12,
	 * remainder -30, round(-0.6) = -1, so the target is 13. Clamping resets scrollOffset to
	 * lineHeight; otherwise it keeps the signed remainder.
	 */
	private void snapScrollPosition(final float startY, final float currentY) {
		this.targetSentenceIndex = this.dragStartIndex - (int) (currentY - startY) / MyLyricPreference.lineHeight;
		this.scrollOffset = (currentY - startY) % MyLyricPreference.lineHeight;
		this.targetSentenceIndex = (this.targetSentenceIndex)
			- Math.round(this.scrollOffset / MyLyricPreference.lineHeight);
		if (this.targetSentenceIndex >= this.sentenceCount - 1) {
			this.targetSentenceIndex = this.sentenceCount - 1;
			this.scrollOffset = MyLyricPreference.lineHeight;
		} else if (this.targetSentenceIndex <= 0) {
			this.targetSentenceIndex = 0;
			this.scrollOffset = MyLyricPreference.lineHeight;
		}
	}
	
	/**
	 * Draws the sentences in the visible window around targetSentenceIndex at y = baselineY +
	 * (index + 1 - target) * lineHeight - scrollOffset. With baselineY 500, lineHeight 50, target
	 * 8 and scrollOffset 50, sentence 8 lands at 500, 9 at 550 and 7 at 450. Only the time line is
	 * drawn when sentences is null or the target is out of range.
	 */
	private void drawLyrics(Canvas canvas) {
		
		this.drawTimeLine(canvas);
		if (this.sentences != null && this.targetSentenceIndex >= 0 && this.targetSentenceIndex <= this.sentenceCount - 1) {
			// While this flag is set, applyLyricData skips updates, so fields do not change
			// mid-loop.
			this.isDrawing = true;
			if (this.targetSentenceIndex != this.lastTargetIndex) {
				// The window reaches two sentences further above the target than below it; indices
				// outside the list simply match no sentence.
				this.firstVisibleIndex = this.targetSentenceIndex - this.halfVisibleLines - 2;
				this.lastVisibleIndex = this.targetSentenceIndex + this.halfVisibleLines + 1;
				this.lastTargetIndex = this.targetSentenceIndex;
			}
			
			// When the target is more than halfVisibleLines ahead of the current line index, the
			// window is stretched to the last sentence.
			if (this.targetSentenceIndex - this.currentLineIndex > this.halfVisibleLines) {
				this.lastVisibleIndex = this.sentenceCount - 1;
			}
			
			for (LyricSentence sentence : this.sentences) {
				if (sentence != null) {
					
					int sentenceIndex = sentence.getIndex();
					int lineIndex = sentence.getLineIndex();
					int txtWidth;
					if (this.firstVisibleIndex <= sentenceIndex && sentenceIndex <= this.lastVisibleIndex) {
						this.selectPaint(lineIndex);
						// dimPaint takes the active size so the unsung karaoke part lines up with
						// the sung part drawn in activePaint.
						this.dimPaint.setTextSize(this.activePaint.getTextSize());
						String targetPainTxt = sentence.getText();
						txtWidth = (int) this.activePaint.measureText(targetPainTxt);
						float absPosY;
						float startX = this.computeAlignOffset(targetPainTxt, txtWidth);
						float startY = baselineY + (sentenceIndex + 1 - this.targetSentenceIndex) * MyLyricPreference.lineHeight;
						
						absPosY = startY - this.scrollOffset;
						// Only sentences of the current lyric line get the karaoke treatment;
						// other lines go through drawLineText.
						if (lineIndex == this.currentLineIndex) {
							if (MyLyricPreference.karaokeMode) {
								// The target sentence is drawn twice under two clips split at x =
								// startX + highlightWidth: the left in activePaint as sung, the
								// right in dimPaint as unsung.
								if (sentenceIndex == this.targetSentenceIndex) {
									// 已唱部分
									canvas.save();
									canvas.clipRect(startX, absPosY + MyLyricPreference.lineSpacing, this.highlightWidth + startX, startY - this.scrollOffset - MyLyricPreference.lineHeight);
									this.drawOutlinedText(canvas, MyLyricPreference.highlightOutlineColor, MyLyricPreference.highlightTextSize, targetPainTxt, startX, absPosY);
									canvas.drawText(targetPainTxt, startX, absPosY, this.activePaint);
									canvas.restore();
									// 未唱部分
									canvas.save();
									canvas.clipRect(this.highlightWidth + startX, absPosY + MyLyricPreference.lineSpacing, (float) this.viewWidth, startY - this.scrollOffset - MyLyricPreference.lineHeight);
									this.drawOutlinedText(canvas, MyLyricPreference.dimOutlineColor, MyLyricPreference.highlightTextSize, targetPainTxt, startX, absPosY);
									canvas.drawText(targetPainTxt, startX, absPosY, this.dimPaint);
									canvas.restore();
								} else if (sentenceIndex < this.targetSentenceIndex) {
									this.drawOutlinedText(canvas, MyLyricPreference.highlightOutlineColor, MyLyricPreference.highlightTextSize, targetPainTxt, startX, absPosY);
									canvas.drawText(targetPainTxt, startX, absPosY, this.activePaint);
								} else if (sentenceIndex > this.targetSentenceIndex) {
									this.drawOutlinedText(canvas, MyLyricPreference.dimOutlineColor, MyLyricPreference.highlightTextSize, targetPainTxt, startX, absPosY);
									canvas.drawText(targetPainTxt, startX, absPosY, this.dimPaint);
								}
							} else {
								// Without karaoke mode the whole current line is highlighted at
								// once.
								this.drawOutlinedText(canvas, MyLyricPreference.highlightOutlineColor, MyLyricPreference.highlightTextSize, targetPainTxt, startX, absPosY);
								canvas.drawText(targetPainTxt, startX, absPosY, this.activePaint);
							}
						} else {
							// The outline is drawn first, then the fill on top in the paint
							// selectPaint chose.
							this.drawLineText(canvas, lineIndex, sentence.getText(), startX, absPosY);
							canvas.drawText(targetPainTxt, startX, absPosY, this.activePaint);
						}
					}
				}
				
			}
			
			this.isDrawing = false;
			
		}
		
	}
	
	/**
	 * Applies the int argument as the text size of the blurred stroke, not as its stroke width.
	 * Nothing is drawn before initOutlinePaint has run.
	 */
	private void drawOutlineLayer(Canvas canvas, int color, int strokeWidth, String text, float x, float y) {
		if (this.outlinePaint != null) {
			this.outlinePaint.setColor(color);
			this.outlinePaint.setTextSize((float) strokeWidth);
			canvas.drawText(text, x, y, this.outlinePaint);
		}
		
	}
	
	/**
	 * Drops updates until the view is at least as wide as both margins; a view still at width 0
	 * gives 0 - 80 = -80, and the data is ignored. Null clears the data so onDraw shows the
	 * loading text. Non-null data is ignored during a drag or a draw, so the dragged position is
	 * not overwritten.
	 */
	private void applyLyricData(LyricData lyricData) {
		if ((this.viewWidth - (MyLyricPreference.marginLeft + MyLyricPreference.marginRight)) >= 0) {
			if (lyricData == null) {
				this.lyricData = null;
				this.postInvalidate();
			} else if (!this.isDragging && !this.isDrawing) {
				this.lyricData = lyricData;
				this.loadLyricData();
				this.hasLyrics = true;
				this.scrollOffset = this.computeProgressOffset();
				// Redraws unless the offset moved backward with the same target, or, outside
				// karaoke mode and off the first sentence, neither offset nor target changed.
				// lastTargetIndex is updated by drawLyrics, not here.
				if ((!(this.lastScrollPosition > this.scrollOffset) || this.lastTargetIndex != this.targetSentenceIndex) && (this.lastScrollPosition != this.scrollOffset || this.lastTargetIndex != this.targetSentenceIndex || MyLyricPreference.karaokeMode || this.targetSentenceIndex == 0)) {
					this.lastScrollPosition = this.scrollOffset;
					this.postInvalidate();
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LogUtil.debug("LyricView", "widthMeasureSpec: " + widthMeasureSpec + ", heightMeasureSpec: " + heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		LogUtil.debug("LyricView", "w: " + w + ", h: " + h);
		this.updateMeasurements();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LogUtil.debug("LyricView", "left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);
	}
	
	/**
	 * Puts baselineY near the vertical centre. Because + binds tighter than >>, a height of 400
	 * and textSize 54 give (454 >> 1) - 3 = 224. Multi-line mode lifts it by 10 density-scaled
	 * pixels. The measured width and height are only logged.
	 */
	private void updateMeasurements() {
		int widthMeasureSpec = this.getMeasuredWidth();
		int heightMeasureSpec = this.getMeasuredHeight();
		LogUtil.debug("LyricView", "init widthMeasureSpec: " + widthMeasureSpec + ", init heightMeasureSpec: " + heightMeasureSpec);
		if (this.lyricMode == LyricMode.MUTI_LINE_MODE) {
			this.baselineY = (float) ((this.viewHeight + MyLyricPreference.textSize >> 1) - 3) - 10 * ConfigManager.getInstance().screenDensity;
		} else {
			this.baselineY = (float) ((this.viewHeight + MyLyricPreference.textSize >> 1) - 3);
		}
		
		int s = (this.viewHeight + MyLyricPreference.textSize >> 1) - 3;
		LogUtil.debug("LyricView", "offsetStart: " + this.baselineY);
		LogUtil.debug("LyricView", "s" + s + "");
		// For example, height 400, highlightTextSize 57 and lineHeight 108 give (343 >> 1) / 108 =
		// 1 row on each side.
		this.halfVisibleLines = (this.viewHeight - MyLyricPreference.highlightTextSize >> 1) / MyLyricPreference.lineHeight;
	}
	
	/**
	 * Draws a second outline pass with the solid-blur stroke paint; as in drawOutlineLayer, the
	 * int argument becomes the text size.
	 */
	private void drawFillLayer(Canvas canvas, int color, int strokeWidth, String text, float x, float y) {
		if (this.shadowPaint != null) {
			this.shadowPaint.setColor(color);
			this.shadowPaint.setTextSize((float) strokeWidth);
			canvas.drawText(text, x, y, this.shadowPaint);
		}
		
	}
	
	/**
	 * Order matters: buildSentenceList reads the line list and current-line fields that
	 * readLyricInfo has just copied.
	 */
	private void loadLyricData() {
		this.readLyricInfo();
		this.buildSentenceList();
	}
	
	/**
	 * Copies a snapshot of playback state from lyricData. If the data has no lines, every field
	 * keeps its previous value. currentLineText is refreshed only when a current line exists.
	 */
	private void readLyricInfo() {
		if (this.lyricData.getLines() == null) {
			LogUtil.debug("LyricView", "func: getLyricData, there is no valid sentences");
		} else {
			// The list is cast to ArrayList, so getLines must return one.
			this.lyricLines = (ArrayList<LyricsInfo>) this.lyricData.getLines();
			this.currentTimeMs = this.lyricData.getCurrentTime();
			this.lineCount = this.lyricData.getLineCount();
			this.currentLineIndex = this.lyricData.getCurrentLineIndex();
			this.lineProgress = this.lyricData.getLineProgress();
			this.currentLine = this.lyricData.getCurrentLine();
			this.lyricWordSource = this.lyricData.getCurrentWord();
			this.timeScale = this.lyricData.getWordProgress();
			if (this.currentLine != null) {
				this.currentLineText = this.currentLine.getText();
			}
			
			this.wordLimit = this.lyricData.getCurrentWordIndex();
		}
		
	}

	/**
	 * Re-splits only when the line list differs from the last one, and an empty or null split
	 * keeps the previous sentences. The sung width is then recomputed on every update and turned
	 * into the target sentence and, in karaoke mode, the split point inside it.
	 */
	private void buildSentenceList() {
		if (this.hasLyricsChanged(this.lyricLines)) {
			List<LyricSentence> sentences = this.buildSentences(this.lyricLines);
			if (sentences != null && sentences.size() != 0) {
				this.sentences = sentences;
				this.sentenceCount = this.sentences.size();
			}
		}

		this.topOffset = this.measureCurrentLineWidth();
		if (this.sentences != null && this.sentences.size() != 0) {
			this.targetSentenceIndex = this.computeTargetIndex();
			if (MyLyricPreference.karaokeMode) {
				this.highlightWidth = this.computeScrollOffsetPx();
			}

		}
	}

	private void initTimePaint() {
		if (this.timeLabelPaint == null) {
			this.timeLabelPaint = new Paint();
		}

		this.timeLabelPaint.setAntiAlias(true);
		this.timeLabelPaint.setColor(MyLyricPreference.highlightColor);
	}

	private void initDimPaint() {
		if (this.dimPaint == null) {
			this.dimPaint = new Paint();
		}

		this.setupPaint(this.dimPaint, MyLyricPreference.dimColor, MyLyricPreference.highlightTextSize);
	}

	private void initNormalPaint() {
		if (this.normalPaint == null) {
			this.normalPaint = new Paint();
		}

		this.setupPaint(this.normalPaint, MyLyricPreference.normalColor, MyLyricPreference.textSize);
		this.activePaint = this.normalPaint;
		this.activePaint.setTextSize((float) ((int) DrawableUtil.getScaledSize(this.getContext(), 18.0F)));
	}

	private void initHighlightPaint() {
		if (this.highlightPaint == null) {
			this.highlightPaint = new Paint();
		}

		this.setupPaint(this.highlightPaint, MyLyricPreference.highlightColor, MyLyricPreference.highlightTextSize);
	}

	private void initNearPaint() {
		if (this.nearPaint == null) {
			this.nearPaint = new Paint();
		}

		this.setupPaint(this.nearPaint, MyLyricPreference.dimColor, MyLyricPreference.textSize);
	}

	private void initOutlinePaints() {
		this.initOutlinePaint();
		this.initShadowPaint();
	}

	private void initOutlinePaint() {
		if (this.outlinePaint == null) {
			this.outlinePaint = new Paint();
			BlurMaskFilter r = new BlurMaskFilter(3.0F, Blur.NORMAL);
			this.outlinePaint.setStyle(Style.STROKE);
			this.outlinePaint.setStrokeJoin(Join.ROUND);
			this.outlinePaint.setStrokeCap(Cap.ROUND);
			this.outlinePaint.setMaskFilter(r);
			this.outlinePaint.setAntiAlias(true);
			this.outlinePaint.setStrokeWidth(this.outlinePaint.getStrokeWidth() + 5.0F);
			this.outlinePaint.setAlpha(245);
		}

	}

	private void initShadowPaint() {
		if (this.shadowPaint == null) {
			this.shadowPaint = new Paint();
			BlurMaskFilter r = new BlurMaskFilter(5.0F, Blur.SOLID);
			this.shadowPaint.setStyle(Style.STROKE);
			this.shadowPaint.setStrokeJoin(Join.ROUND);
			this.shadowPaint.setStrokeCap(Cap.ROUND);
			this.shadowPaint.setMaskFilter(r);
			this.shadowPaint.setAntiAlias(true);
			this.shadowPaint.setStrokeWidth(this.shadowPaint.getStrokeWidth() + 2.0F);
			this.shadowPaint.setAlpha(245);
		}

	}

	/**
	 * Measures the sung part of the current line with highlightPaint: the full text when fewer
	 * than 10 ms of the line remain, otherwise the finished words plus the current word scaled by
	 * its progress. Words "ab", "cd", "ef" with wordLimit 2 and progress 0.5 give width("abcd") +
	 * 0.5 * width("ef"). The result is 0 when there is no current line or the current word is null
	 * or empty.
	 */
	private float measureCurrentLineWidth() {
		return this.currentLine != null && !"".equals(this.currentLine) && this.lyricWordSource != null && !"".equals(this.lyricWordSource.getText())
			? (this.currentLine.getStartTime() + this.currentLine.getDuration() - this.currentTimeMs < 10L
			? this.highlightPaint.measureText(this.currentLine.getText())
			: this.highlightPaint.measureText(this.joinLyricWords(this.currentLine, this.wordLimit)) + this.highlightPaint.measureText(this.lyricWordSource.getText()) * this.timeScale)
			: 0.0F;
	}

	/**
	 * Turns the line-wide sung width into a width within the target sentence by subtracting the
	 * widths of the wrapped sentences before it. Sentences of 300, 300 and 200 px with topOffset
	 * 450 and the second as target give 450 - 300 = 150. The guard stops subtracting once an index
	 * reaches the last sentence.
	 */
	private float computeScrollOffsetPx() {
		float currentPx = this.topOffset;
		int lineStartIndex = this.findCurrentLineStartIndex();
		int k = this.targetSentenceIndex - lineStartIndex;

		for (int sentenceCount = 0; sentenceCount < k; ++sentenceCount) {
			if (sentenceCount + lineStartIndex < this.sentenceCount - 1) {
				currentPx -= this.highlightPaint.measureText(this.sentences.get(sentenceCount + lineStartIndex).getText());
			}
		}
		return currentPx;
	}

	/**
	 * Scrolls through the rows of the current line at 1500 ms per row. With 2 rows, lineHeight 50,
	 * a 3000 ms budget and a 6000 ms line at 1500 ms in, the result is 1500 / 3000 * 100 = 50,
	 * minus 50 for one passed row when the target is the line's second sentence, which gives 0. A
	 * line shorter than the budget uses lineProgress times the total height. The first sentence
	 * always gets lineHeight, and without a valid current line the result is 0.
	 */
	private float computeProgressOffset() {
		float i = 0.0F;
		if (this.currentLine != null && this.currentLineIndex >= 0 && this.currentLineIndex <= this.lineCount - 1) {
			int sentenceCount = this.countSentencesForLine(this.sentences, this.currentLineIndex);
			int i1 = MyLyricPreference.lineHeight * sentenceCount;
			long durationMs = sentenceCount * this.lineDurationMs;
			if (this.targetSentenceIndex == 0) {
				return (float) MyLyricPreference.lineHeight;
			}
			if (this.currentLine.getDuration() < durationMs) {
				i = (float) this.lineProgress * (float) i1;
			} else {
				long timeDiffMs = this.currentTimeMs - this.currentLine.getStartTime();
				// Before the line start or once the budget is used up, the full height is taken.
				if (timeDiffMs < durationMs && timeDiffMs >= 0L) {
					i = (float) timeDiffMs / (float) durationMs * (float) i1;
				} else {
					i = (float) i1;
				}
			}
			i -= (float) (this.targetSentenceIndex - this.findCurrentLineStartIndex()) * (float) MyLyricPreference.lineHeight;
		}
		return i;
	}

	/**
	 * Returns the index of the first sentence belonging to currentLineIndex, or 0 when none
	 * matches; sentences must not be null.
	 */
	private int findCurrentLineStartIndex() {
		Iterator<LyricSentence> iterator = this.sentences.iterator();
		LyricSentence sentence;
		do {
			if (!iterator.hasNext()) {
				return 0;
			}

			sentence = iterator.next();
		} while (sentence.getLineIndex() != this.currentLineIndex);

		return sentence.getIndex();
	}

	/**
	 * Also moves currentLineIndex to the line of the target sentence, so during a drag the
	 * highlight follows the dragged-to line. Returns that line's start time, or 0 when the lines
	 * are missing or the index is past their end.
	 */
	private long getSeekTime() {
		if (this.targetSentenceIndex >= 0 && this.targetSentenceIndex < this.sentences.size()) {
			this.currentLineIndex = this.sentences.get(this.targetSentenceIndex).getLineIndex();
		}

		return this.lyricLines != null && this.currentLineIndex <= this.lyricLines.size() - 1 ? this.lyricLines.get(this.currentLineIndex).getStartTime() : 0L;
	}

	/**
	 * Concatenates the first wordLimitCount words of the line; a limit of 0 or less gives an empty
	 * string, and a limit past the word count gives all words.
	 */
	public String joinLyricWords(LyricsInfo lyricLine, int wordLimitCount) {
		String temp = "";
		int wordCount = 0;
		for (LyricWord sentence : lyricLine.getLines()) {
			if (wordCount >= wordLimitCount) {
				break;
			}
			temp += sentence.getText();
			++wordCount;
		}
		return temp;
	}

	
	/**
	 * Writes the shared static sizes used by every instance. If getScaledSize returns 54 for 18,
	 * single-line mode spaces rows by 54 for a lineHeight of 108, while multi-line mode uses 15 dp
	 * of spacing instead.
	 */
	private void updateTextSizes() {

		float mainSize = DrawableUtil.getScaledSize(getContext(), 18.0F);
		MyLyricPreference.textSize = (int) mainSize;
		float auxSize = 1.0F * mainSize;
		if (this.lyricMode == LyricMode.MUTI_LINE_MODE) {
			MyLyricPreference.lineSpacing = (int) ((float) multiLineSpacingDp * ConfigManager.getInstance().screenDensity);
		} else {
			MyLyricPreference.lineSpacing = (int) auxSize;
		}

		MyLyricPreference.highlightTextSize = (int) DrawableUtil.getScaledSize(getContext(), 19.0F);
		MyLyricPreference.lineHeight = MyLyricPreference.textSize + MyLyricPreference.lineSpacing;
	}

	/**
	 * Finds which wrapped sentence of the current line holds the sung position. A one-sentence
	 * line returns its start, and a sung width beyond the whole line text returns the index just
	 * after the line's sentences. Otherwise widths accumulate until they reach topOffset:
	 * sentences of 300, 300 and 200 px with topOffset 450 stop at the second, giving start + 1. If
	 * the line runs past the list end, the last index is used.
	 */
	private int computeTargetIndex() {
		int startIndex = this.findCurrentLineStartIndex();
		int sentenceCount = this.countSentencesForLine(this.sentences, this.currentLineIndex);
		if (sentenceCount == 1) {
			return startIndex;
		} else {
			float w = 0.0F;
			if (this.topOffset > this.dimPaint.measureText(this.currentLineText)) {
				return sentenceCount + startIndex;
			} else if (sentenceCount + startIndex <= this.sentenceCount - 1) {

				int i;
				for (i = 0; i < sentenceCount; ++i) {
					w += this.dimPaint.measureText((this.sentences.get(i + startIndex)).getText());
					if (w >= this.topOffset) {
						break;
					}
				}

				return i + startIndex;
			} else {
				return this.sentenceCount - 1;
			}
		}
	}

	/**
	 * The listener receives taps detected in onTouchEvent; null disables them.
	 */
	public void setLyricClickListener(LyricClick click) {
		this.lyricClickListener = click;
	}

	/**
	 * Both branches rebuild sizes and measurements; since defaultMode only ever holds single-line
	 * mode here, passing false also leaves single-line mode in place.
	 */
	public synchronized void setSingleLineMode(boolean isSingleLineMode) {
		if (isSingleLineMode) {
			this.lyricMode = LyricMode.SINGLE_LINE_MODE;
			this.refreshLayout();
		} else {
			this.lyricMode = this.defaultMode;
			this.refreshLayout();
		}
	}

	/**
	 * Fills the background, then draws the lyrics once data has been applied, or centred loading
	 * text at baselineY while there is no data. If data is present but hasLyrics is still false,
	 * only the background is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(-1744830464);
		if (this.hasLyrics && this.lyricData != null) {
			this.drawLyrics(canvas);
		} else if (this.lyricData == null) {
			Paint p = new Paint();
			float len;
			int x;
			p.setAntiAlias(true);
			p.setColor(MyLyricPreference.highlightColor);
			p.setTextSize((float) ((int) DrawableUtil.getScaledSize(this.getContext(), 18.0F)));
			len = p.measureText(this.loadingText);
			// For example, a width of 1080 and text 400 px wide give x = 340.
			x = (int) ((float) this.viewWidth - len) >> 1;
			canvas.drawText(this.loadingText, x, this.baselineY, p);
		}

	}

	/**
	 * Without lyrics, events get the default handling; otherwise every event is consumed, with
	 * actions 0 to 3 being down, up, move and cancel. A release within 150 ms and 20 px of the
	 * press counts as a tap. A release after at least 150 ms with more than 10 px of vertical
	 * travel snaps to a sentence and reports its line start to the seek callback.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.hasLyrics) {
			return super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
				case 0:
					this.dragStartIndex = this.targetSentenceIndex;
					this.isDragging = true;
					this.dragStartY = event.getY();
					this.downTime = (float) event.getEventTime();
					this.downX = event.getX();
					this.downY = event.getY();
					break;
				case 1:
					this.upTime = (float) event.getEventTime();
					// moveY takes the release position so the travel tests below measure up to it.
					this.moveY = event.getY();
					this.upX = event.getX();
					this.upY = event.getY();
					if (this.lyricClickListener != null && (float) (this.upTime - this.downTime) < 150.0F && (float) Math.abs(this.upX - this.downX) < 20.0F && (float) Math.abs(this.upY - this.downY) < 20.0F) {
						this.lyricClickListener.onLyricClick();
					} else if ((float) (this.upTime - this.downTime) >= 150.0F && (float) Math.abs(this.moveY - this.downY) > 10.0F) {
						this.snapScrollPosition(this.dragStartY, event.getY());
						if (this.seekCallback != null) {
							this.seekCallback.onSeekTo((int) this.getSeekTime());
						}
					}

					this.dragStartY = 0.0F;
					this.isDragging = false;
					break;
				case 2:
					this.updateScrollPosition(this.dragStartY, event.getY());
					this.moveTime = (float) event.getEventTime();
					this.moveY = event.getY();
					break;
				case 3:
					this.snapScrollPosition(this.dragStartY, event.getY());
					if (this.seekCallback != null && (float) (this.moveTime - this.downTime) >= 150.0F && (float) Math.abs(this.moveY - this.downY) > 10.0F) {
						this.seekCallback.onSeekTo((int) this.getSeekTime());
					}

					this.isDragging = false;
			}

			// Once the gesture counts as a drag, the time label jumps to the dragged-to line, the
			// karaoke split shows fully sung, and a redraw is posted.
			if ((float) (this.moveTime - this.downTime) >= 150.0F && (float) Math.abs(this.moveY - this.downY) > 10.0F) {
				if (MyLyricPreference.karaokeMode) {
					this.highlightWidth = (float) this.viewWidth;
				}

				if (this.sentences != null) {
					this.currentTimeMs = this.getSeekTime();
				}

				this.postInvalidate();
			}

			return true;
		}
	}

	public static interface LyricClick {

		/**
		 * 歌词点击事件
		 */
		public void onLyricClick();
	}

	/**
	 * Single-line mode spaces rows by one text height; multi-line mode uses a density-scaled
	 * spacing and a higher baseline.
	 */
	public static enum LyricMode {
		SINGLE_LINE_MODE, MUTI_LINE_MODE;

		private LyricMode() {
		}
	}

	/**
	 * Holds static settings shared by every instance; updateTextSizes overwrites several of them
	 * at construction, so those initializers only hold until then.
	 */
	public static class MyLyricPreference {
		// 对齐方式：0 左对齐，1 居中，2 右对齐
		public static int alignment = 1;

		// 字体
		public static int textSize = 18; // 字体大小
		static int highlightTextSize = 19; // 字体大小（高亮行）
		// 滚动
		public static boolean karaokeMode = true; // 卡拉OK效果
		// 配色方案（轮廓颜色为 -1 时不绘制轮廓）
		public static int normalColor = -789517; // 文字填充颜色（普通）
		public static int normalOutlineColor = -1; // 文字轮廓颜色（普通）
		// 特殊颜色（高亮行）
		public static int highlightColor = -16068101; // 字体填充颜色（高亮线）
		public static int highlightOutlineColor = -1; // 字体轮廓颜色（高亮线条）
		// 字体配色方案
		public static int dimColor = -789517; // 字体填充颜色（暗行）
		public static int dimOutlineColor = -1; // 字体外框颜色（暗行）

		static int lineSpacing = 18; // 行间距
		/**
		 * Computed once at class load from the initial values (36); updateTextSizes replaces it.
		 */
		static int lineHeight = MyLyricPreference.lineSpacing + MyLyricPreference.textSize; // 行高

		// 边距
		static int marginLeft = 40; // 左侧边距
		static int marginRight = 40; // 右边距

		static boolean forceWordMode = false;

		public MyLyricPreference() {
		}
	}

	/**
	 * Receives the start time of the line chosen by dragging, as returned by getSeekTime and cast
	 * to int.
	 */
	public static interface SeekToCallback {

		/**
		 * 
		 * @param targetTime 定位到指定时间
		 */
		public void onSeekTo(int targetTime);
	}
}
