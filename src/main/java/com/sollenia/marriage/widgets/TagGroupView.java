/*
 * Lays out text tags as rounded, bordered boxes that flow left to right and wrap into rows. It
 * draws them, reports the tag under a touch-down and paints one tag as selected. setTags and
 * setCellTags rebuild the cell list, copying the view's current padding, minimum size, corner and
 * border values into each Cell, then request a layout. onMeasure sets viewWidth and calls
 * layoutCells, which measures every Cell and gives it bounds. Drawing and hit-testing depend on
 * those bounds, so they work only after a layout pass.
 */
package com.sollenia.marriage.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class TagGroupView extends View
{
	private float paddingLeft, paddingRight, paddingTop, paddingBottom;
	private float horizontalSpacing;
	private float lineSpacing;
	
	public void setTags(String[] tags)
	{
		// A null or empty argument is ignored and the previous tags stay. Empty strings are
		// skipped and index counts only kept tags, so a cell's index equals its position in cells,
		// which setSelectedCell relies on.
		if(tags != null && tags.length != 0)
		{
			cells = new ArrayList<>();
			// Any earlier selection is cleared because the old cells are dropped.
			selectedIndex = -1;
			int index = 0;
			for(String tag : tags)
			{
				if(!TextUtils.isEmpty(tag))
				{
					Cell cell = new Cell(tag);
					cell.index = index;
					cell.minWidth = minCellWidth;
					cell.minHeight = minCellHeight;
					cell.paddingLeft = paddingLeft;
					cell.paddingRight = paddingRight;
					cell.paddingTop = paddingTop;
					cell.paddingBottom = paddingBottom;
					cell.cornerRadius = cornerRadius;
					cell.borderWidth = borderWidth;
					cell.setPaints(textPaint, bgPaint, borderPaint, normalFontMetrics);
					cells.add(cell);
					index++;
				}
			}
			requestLayout();
		}
	}
	
	public void setTags(List<String> tags)
	{
		if(tags != null && tags.size() != 0)
		{
			cells = new ArrayList<>();
			selectedIndex = -1;
			int index = 0;
			for(String tag : tags)
			{
				if(!TextUtils.isEmpty(tag))
				{
					Cell cell = new Cell(tag);
					cell.index = index;
					cell.minWidth = minCellWidth;
					cell.minHeight = minCellHeight;
					cell.paddingLeft = paddingLeft;
					cell.paddingRight = paddingRight;
					cell.paddingTop = paddingTop;
					cell.paddingBottom = paddingBottom;
					cell.cornerRadius = cornerRadius;
					cell.borderWidth = borderWidth;
					cell.setPaints(textPaint, bgPaint, borderPaint, normalFontMetrics);
					cells.add(cell);
					index++;
				}
			}
			requestLayout();
		}
	}
	
	public void setCellTags(List<Cell> tags)
	{
		if(tags != null && tags.size() != 0)
		{
			cells = new ArrayList<>();
			selectedIndex = -1;
			int index = 0;
			for(Cell tag : tags)
			{
				if(!TextUtils.isEmpty(tag.text))
				{
					Cell cell = new Cell(tag.text);
					cell.index = index;
					cell.minWidth = minCellWidth;
					cell.minHeight = minCellHeight;
					cell.paddingLeft = paddingLeft;
					cell.paddingRight = paddingRight;
					cell.paddingTop = paddingTop;
					cell.paddingBottom = paddingBottom;
					cell.cornerRadius = cornerRadius;
					cell.borderWidth = borderWidth;
					// Only the text and paint settings of each given Cell are used, and a null one
					// falls back to the view's default. Its padding, sizes and index are replaced
					// by the view's values.
					TextPaint textPaint1 = tag.textPaint == null ?
							textPaint :
							tag.textPaint;
					Paint bgPaint1 = tag.bgPaint == null ? bgPaint : tag.bgPaint;
					Paint borderPaint1 = tag.borderPaint == null ?
							borderPaint : tag.borderPaint;
					Paint.FontMetrics fontMetrics = tag.fontMetrics == null ? normalFontMetrics : tag.fontMetrics;
					cell.setPaints(textPaint1, bgPaint1, borderPaint1, fontMetrics);
					cells.add(cell);
					index++;
				}
			}
			requestLayout();
		}
	}
	
	private Paint bgPaint, borderPaint;
	private TextPaint textPaint;
	private int textColor;
	private float textSize;
	private int bgColor;
	private int borderColor;
	private float borderWidth;
	
	private Paint.FontMetrics normalFontMetrics;
	private Paint.FontMetrics selectedFontMetrics;
	
	private float cornerRadius;
	private float minCellWidth;
	private float minCellHeight;
	
	private OnTagClickListener tagClickListener;
	
	private int selectedTextColor;
	private Paint selectedBgPaint;
	private Paint selectedBorderPaint;
	private TextPaint selectedTextPaint;
	private int selectedBgColor;
	private int selectedBorderColor;
	
	public void setOnTagClickListener(OnTagClickListener listener)
	{
		tagClickListener = listener;
	}
	
	public interface OnTagClickListener
	{
		void onTagClick(int index, String tag);
	}
	
	private int selectedIndex = -1;
	
	/**
	 * 设置选中标签
	 */
	public void setSelectedCell(int index)
	{
		if(selectedIndex == index)
		{
			return;
		}
		// The previous cell goes back to the view's default paints, dropping any per-cell paints
		// from setCellTags. The new position must exist in cells.
		if(selectedIndex >= 0)
		{
			cells.get(selectedIndex).setPaints(textPaint, bgPaint, borderPaint, normalFontMetrics);
		}
		// Only invalidate follows, because the selected text paint has the same text size as the
		// default one, so the measured size is unchanged.
		cells.get(index).setPaints(selectedTextPaint, selectedBgPaint, selectedBorderPaint, selectedFontMetrics);
		selectedIndex = index;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The listener fires on touch-down with the tag's index and text. It does not change the
		// selection, so callers call setSelectedCell themselves.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Cell cell = findCellAt(event.getX(), event.getY());
			if(cell != null && tagClickListener != null)
			{
				tagClickListener.onTagClick(cell.index, cell.text);
			}
		}
		return super.onTouchEvent(event);
	}
	
	private Cell findCellAt(float x, float y)
	{
		if(cells == null)
		{
			return null;
		}
		for(int i = 0; i < cells.size(); i++)
		{
			// Hit-testing uses innerBounds and returns the first cell in list order that contains
			// the point.
			if(cells.get(i).getInnerBounds().contains(x, y))
			{
				return cells.get(i);
			}
		}
		return null;
	}
	
	private ArrayList<Cell> cells = new ArrayList<>();
	
	/**
	 * Holds one tag's text, paints and geometry. setPaints and setBounds must both have run before
	 * draw.
	 */
	public static class Cell
	{
		private String text;
		public TextPaint textPaint;
		public Paint bgPaint, borderPaint;
		private float cellX, cellY;
		private RectF bounds, innerBounds;
		
		private float minWidth;
		private float minHeight;
		private float paddingLeft, paddingRight, paddingTop, paddingBottom;
		private float cornerRadius;
		private float borderWidth;
		private Paint.FontMetrics fontMetrics;
		public int index;
		
		public Cell(String text)
		{
			this.text = text;
		}
		
		public void setPaints(TextPaint textPaint, Paint bgPaint, Paint borderPaint, Paint.FontMetrics fontMetrics)
		{
			this.textPaint = textPaint;
			this.bgPaint = bgPaint;
			this.borderPaint = borderPaint;
			this.fontMetrics = fontMetrics;
		}
		
		public float measureWidth()
		{
			// Text 40px wide with 12px of side padding gives 52px, which is kept over a 51.2px
			// minimum.
			float width = StaticLayout.getDesiredWidth(text, textPaint) + paddingLeft + paddingRight;
			return Math.max(width, minWidth);
		}
		
		public RectF getInnerBounds()
		{
			return innerBounds;
		}
		
		public void setBounds(RectF bounds)
		{
			this.bounds = bounds;
			// The border stroke is centred on innerBounds, so insetting by half its width keeps
			// the stroke inside bounds, which onDraw clips to. A width of 2 gives a 1px inset on
			// each side.
			innerBounds = new RectF();
			innerBounds.set(
					bounds.left + borderWidth / 2,
					bounds.top + borderWidth / 2,
					bounds.right - borderWidth / 2,
					bounds.bottom - borderWidth / 2
			);
		}
		
		public float measureHeight()
		{
			// Height uses textPaint's own metrics, not the stored fontMetrics. A
			// ceil(descent-ascent) of 38 plus 10+10 padding is 58, which is raised to a 64
			// minimum.
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float height = (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent)
					+ paddingTop + paddingBottom);
			return Math.max(height, minHeight);
		}
		
		public void draw(Canvas canvas)
		{
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
			canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, borderPaint);
			
			// Centres the text box vertically with the stored fontMetrics: bounds 0..64 with top
			// -30 and bottom 8 give (64-8+30)/2 = 43.
			int baseline = (int) (bounds.top + bounds.bottom - fontMetrics.bottom - fontMetrics.top) >> 1;
			// This sets CENTER on a paint that may be shared with other cells, so the x passed is
			// the box's centre.
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, bounds.centerX(), baseline, textPaint);
		}
	}
	
	public TagGroupView(Context context)
	{
		super(context, null);
		readAttributes(null);
	}
	
	public TagGroupView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		readAttributes(attrs);
	}
	
	public TagGroupView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}
	
	private void readAttributes(AttributeSet attrs)
	{
		// Attributes are read by position in the TagGroupView styleable array, so each number must
		// match that array's order. Missing attributes take the given defaults.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TagGroupView);
		horizontalSpacing = ta.getDimension(
				15, UIUtils.dip2px(8f)
		);
		lineSpacing = ta.getDimension(
				16, UIUtils.dip2px(14f)
		);
		paddingLeft = ta.getDimension(
				6, UIUtils.dip2px(6f)
		);
		paddingRight = ta.getDimension(
				8, UIUtils.dip2px(6f)
		);
		paddingTop = ta.getDimension(
				7, UIUtils.dip2px(5f)
		);
		paddingBottom = ta.getDimension(
				5, UIUtils.dip2px(5f)
		);
		textColor = ta.getColor(
				13, 0xff333333
		);
		textSize = ta.getDimension(
				14, UIUtils.dip2px(16f)
		);
		bgColor = ta.getColor(0, 0xffffffff);
		borderColor = ta.getColor(1, 0xffdfe3e6);
		// The default border width is 2px with no dp conversion, unlike the other defaults.
		borderWidth = ta.getDimension(2, 2);
		
		cornerRadius = ta.getDimension(9, UIUtils.dip2px(5f));
		
		minCellWidth = ta.getDimension(4, UIUtils.dip2px(25.6f));
		minCellHeight = ta.getDimension(3, UIUtils.dip2px(32f));
		
		selectedTextColor = ta.getColor(12, 0xffffffff);
		selectedBgColor = ta.getColor(10, 0xff00affd);
		// A default of 0 is a fully transparent color, so a selected tag shows no visible border
		// unless one is set.
		selectedBorderColor = ta.getColor(11, 0);
		
		ta.recycle();
		
		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		normalFontMetrics = textPaint.getFontMetrics();
		
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(bgColor);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		
		selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		selectedTextPaint.setTextSize(textSize);
		selectedTextPaint.setColor(selectedTextColor);
		selectedBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedBgPaint.setColor(selectedBgColor);
		selectedBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedBorderPaint.setColor(selectedBorderColor);
		selectedBorderPaint.setStyle(Paint.Style.STROKE);
		selectedBorderPaint.setStrokeWidth(borderWidth);
		selectedFontMetrics = selectedTextPaint.getFontMetrics();
	}
	
	private int viewWidth;
	
	/* layout state */
	private float cellX, cellY, cellWidth, cellHeight, prevCellX, lastRowY, prevCellWidth;
	private RectF cellRect;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int width, height;
		if(widthMode == MeasureSpec.EXACTLY)
		{
			width = widthSize;
		}
		else if(widthMode == MeasureSpec.AT_MOST)
		{
			width = widthSize;
		}
		else
		{
			// Without a width limit, layout assumes 400px.
			width = 400; // default
		}
		// viewWidth must be set before layoutCells runs, because rows wrap against it.
		viewWidth = width;
		
		if(heightMode == MeasureSpec.EXACTLY)
		{
			// Layout still runs at an exact height so that every cell gets bounds for drawing and
			// touch.
			layoutCells();
			height = heightSize;
		}
		else
		{
			// Otherwise the height is whatever the rows need, even above an AT_MOST limit.
			height = layoutCells();
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		layoutCells();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(cells == null)
		{
			return;
		}
		try
		{
			for(Cell cell : cells)
			{
				canvas.save();
				// Clipping to the cell's bounds, then restoring, keeps each cell's drawing off its
				// neighbours.
				canvas.clipRect(cell.bounds);
				cell.draw(canvas);
				canvas.restore();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void resetCellPositions()
	{
		cellX = 0;
		cellY = 0;
		cellWidth = 0;
		cellHeight = 0;
		prevCellX = 0;
		lastRowY = 0;
		prevCellWidth = 0;
	}
	
	private int layoutCells()
	{
		if(cells == null)
		{
			return 0;
		}
		resetCellPositions();
		for(int i = 0; i < cells.size(); i++)
		{
			Cell cell = cells.get(i);
			cellWidth = cell.measureWidth();
			cellHeight = cell.measureHeight();
			
			// Greedy wrap example: with viewWidth 300, spacing 16 and 120px cells, the second cell
			// fits at x 136 (0+120+120+16=256). The third gives 392 > 300 and moves to x 0 on the
			// next row.
			if(prevCellX + prevCellWidth + cellWidth + horizontalSpacing > viewWidth)
			{
				cellX = 0;
				// Rows advance by the wrapping cell's height plus lineSpacing. If the first cell
				// alone is wider than viewWidth, it takes this branch too and starts one row down.
				cellY += cell.measureHeight() + lineSpacing;
			}
			else
			{
				if(i == 0)
				{
					cellX = prevCellX + prevCellWidth;
				}
				else
				{
					cellX = prevCellX + prevCellWidth + horizontalSpacing;
				}
			}
			cell.cellX = cellWidth;
			cell.cellY = cellHeight;
			
			// A new RectF per cell is needed because setBounds keeps the reference; a shared rect
			// would give every cell the last bounds.
			cellRect = new RectF();
			cellRect.set(cellX, cellY, cellX + cellWidth, cellY + cellHeight);
			cell.setBounds(cellRect);
			
			prevCellWidth = cellWidth;
			prevCellX = cellX;
			lastRowY = cellY;
		}
		
		// Height is the last row's top plus the last cell's height. With 64px cells and 28px line
		// spacing, two rows give 92+64=156, and an empty list gives 0.
		return (int) (lastRowY + cellHeight);
	}
}
