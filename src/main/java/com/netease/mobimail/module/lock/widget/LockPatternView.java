/*
 * Draws a square 3x3 grid of dots and turns touches into a pattern: onTouchEvent maps each touch
 * point, the batched points of a move included, to a cell through hitCell, and addCell records it
 * in both the pattern list and the drawn grid, first filling in a skipped middle dot. Each added
 * cell, the finished pattern on lift and a cancel are reported to the OnPatternListener, the lists
 * as copies. onDraw paints from the list, the grid and the display mode, and SavedState carries
 * the pattern and the modes over a configuration change.
 */
package com.netease.mobimail.module.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mobimail.StyleableIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid of dots on which the unlock pattern is drawn. It draws the dots and the path,
 * follows the finger from dot to dot, and reports the drawn cells to its OnPatternListener.
 */
public class LockPatternView extends View {

	/**
	 * One dot of the grid. Cells are shared: of(row, column) always gives the same instance.
	 */
	public static class Cell implements Parcelable {
		public static final Parcelable.Creator CREATOR = new CellCreator();

		/**
		 * Filled once in the static block, so of() hands out these nine objects and never
		 * allocates.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					CELLS[i][j] = new Cell(i, j);
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * A cell read from a Parcel is a new object, not one of the nine shared ones; equals and
		 * getValue make it match and map back to them.
		 */
		public Cell(Parcel in) {
			row = in.readInt();
			column = in.readInt();
		}

		/**
		 * There is no range check: a row or column outside 0 to 2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * The cell as it is kept in a recorded pattern.
		 */
		public Cell getValue() {
			// Looks up the shared object, so a cell built from a Parcel becomes the one of()
			// returns.
			return of(row, column);
		}

		@Override
		public boolean equals(Object o) {
			// Compares coordinates, not identity, so a parceled cell equals its shared one.
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			// Gives 0 to 8 in reading order, different for every cell; row 1, column 2 gives 5.
			return row * 3 + column;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(row);
			dest.writeInt(column);
		}
	}

	/**
	 * The drawn pattern and the view's modes, kept over a configuration change.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		/**
		 * The cells as text from PatternUtils.patternToString, turned back with stringToPattern on
		 * restore.
		 */
		final String pattern;
		/**
		 * The DisplayMode ordinal; restoring indexes values() with it, so it follows the enum's
		 * declaration order.
		 */
		final int displayMode;
		final boolean inStealthMode;
		final boolean tactileFeedbackEnabled;

		SavedState(Parcelable superState, String pattern, int displayMode, boolean inStealthMode,
				boolean tactileFeedbackEnabled) {
			super(superState);
			this.pattern = pattern;
			this.displayMode = displayMode;
			this.inStealthMode = inStealthMode;
			this.tactileFeedbackEnabled = tactileFeedbackEnabled;
		}

		/**
		 * Reads in the order writeToParcel writes: pattern, mode, stealth flag, feedback flag, the
		 * booleans as 1 or 0.
		 */
		public SavedState(Parcel in) {
			super(in);
			pattern = in.readString();
			displayMode = in.readInt();
			inStealthMode = in.readInt() != 0;
			tactileFeedbackEnabled = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(pattern);
			dest.writeInt(displayMode);
			dest.writeInt(inStealthMode ? 1 : 0);
			dest.writeInt(tactileFeedbackEnabled ? 1 : 0);
		}
	}

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Cells in the order they were joined; at most 9, since a cell joins only once.
	 */
	private final ArrayList pattern = new ArrayList(9);
	/**
	 * Mirrors the cells in pattern, for a quick check that a dot is already joined.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private int pathColorDefault = Color.WHITE;
	private int pathColorError = Color.RED;
	private DisplayMode displayMode = DisplayMode.Correct;
	private OnPatternListener onPatternListener;
	private boolean inStealthMode = false;
	private boolean tactileFeedbackEnabled = true;
	/**
	 * True from a down event until its up or cancel; moves outside that span are ignored.
	 */
	private boolean drawing = false;
	private Bitmap dotDefault;
	private Bitmap dotSelected;
	/**
	 * Last touch point, where the path runs on to from the last joined dot while drawing.
	 */
	private float fingerX = -1;
	private float fingerY = -1;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout's colors replace the white and red defaults only where they are set.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.LockPatternView);
		pathColorDefault = a.getColor(StyleableIds.LockPatternView_alp_color_pattern_path_default, pathColorDefault);
		pathColorError = a.getColor(StyleableIds.LockPatternView_alp_color_pattern_path_error, pathColorError);
		a.recycle();
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		onPatternListener = listener;
	}

	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}

	/**
	 * Bitmaps for a free and a joined dot; with null the dots are drawn as circles.
	 */
	public void setCellBitmaps(Bitmap dotDefault, Bitmap dotSelected) {
		this.dotDefault = dotDefault;
		this.dotSelected = dotSelected;
		invalidate();
	}

	/**
	 * Shows the current pattern as correct or wrong.
	 */
	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/**
	 * Removes the pattern and shows the free grid again.
	 */
	public void clearPattern() {
		// Also resets the mode to Correct, so a wrong-colored pattern does not carry over into the
		// next drawing.
		pattern.clear();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				drawn[i][j] = false;
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A square of the smaller measured side: 600 by 800 becomes 600 by 600.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		// Padding comes off before the split into thirds: width 630 with 15 px padding on each
		// side gives cells 200 wide.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// The middle of the column's third; with the numbers above, column 1 lies at 15 + 200 +
		// 100 = 315.
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	/**
	 * The cell whose dot area (the inner 70% of its square) holds the point, or null.
	 */
	private Cell hitCell(float x, float y) {
		float w = cellWidth();
		float h = cellHeight();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// With 200 px cells the point must lie within 70 px of a dot's center on both
				// axes; points in the gaps between these areas hit no cell.
				if (Math.abs(x - centerX(column)) < w * 0.35f && Math.abs(y - centerY(row)) < h * 0.35f)
					return Cell.of(row, column);
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		// A straight line over a free dot between two dots joins that dot as well.
		if (!pattern.isEmpty()) {
			Cell last = (Cell) pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// Only jumps of 0 or 2 rows with 0 or 2 columns have a dot between: (0,0) to (2,2)
			// gives (1,1), (0,0) to (0,2) gives (0,1); (0,0) to (1,2) adds nothing.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int midRow = last.getRow() + dRow / 2;
				int midColumn = last.getColumn() + dColumn / 2;
				// A middle dot that is already joined is passed over, not added twice.
				if (!drawn[midRow][midColumn])
					appendCell(Cell.of(midRow, midColumn));
			}
		}
		appendCell(cell);
	}

	private void appendCell(Cell cell) {
		// The grid and the list change together so they stay in step.
		drawn[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		// The flags make it buzz even when haptic feedback is off for the view or in the system
		// settings, leaving setTactileFeedbackEnabled as the switch.
		if (tactileFeedbackEnabled)
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		// The listener gets a copy, so keeping or changing it leaves the view's own list alone.
		if (onPatternListener != null)
			onPatternListener.onPatternCellAdded(new ArrayList(pattern));
	}

	private void detectCell(float x, float y) {
		Cell cell = hitCell(x, y);
		// Points off every dot and dots already joined are ignored, so resting on a dot adds it
		// once.
		if (cell != null && !drawn[cell.getRow()][cell.getColumn()])
			addCell(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view does not consume the touch, so the events go elsewhere.
		if (!isEnabled())
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a fresh pattern, dropping whatever was shown.
			clearPattern();
			drawing = true;
			if (onPatternListener != null)
				onPatternListener.onPatternStart();
			detectCell(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				// The batched points are checked in order, so a fast swipe still joins every dot
				// it crossed, in the order crossed.
				for (int i = 0; i < event.getHistorySize(); i++)
					detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
				detectCell(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				// A touch that joined no dot reports nothing on lift.
				if (!pattern.isEmpty() && onPatternListener != null)
					onPatternListener.onPatternDetected(new ArrayList(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (drawing) {
				drawing = false;
				// A cancelled gesture drops the pattern instead of reporting it.
				clearPattern();
				if (onPatternListener != null)
					onPatternListener.onPatternCleared();
			}
			break;
		default:
			// Other actions, such as a second finger going down, are consumed without moving the
			// finger point or redrawing.
			return true;
		}
		// Each handled event redraws, so the trailing line follows the finger.
		fingerX = x;
		fingerY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = displayMode == DisplayMode.Wrong;
		int pathColor = wrong ? pathColorError : pathColorDefault;
		// Stealth mode hides the path and the joined dots, but a wrong pattern is shown in either
		// mode.
		boolean showPath = !inStealthMode || wrong;
		// Sizes follow the cell: a 200 px cell gives a 24 px dot radius, a 14.4 px path and a 6 px
		// ring.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;

		if (showPath && !pattern.isEmpty()) {
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				Cell cell = (Cell) pattern.get(i);
				if (i == 0)
					path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				else
					path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
			}
			// While the finger is down the path runs on from the last dot to it.
			if (drawing)
				path.lineTo(fingerX, fingerY);
			pathPaint.setColor(pathColor);
			pathPaint.setStrokeWidth(radius * 0.6f);
			canvas.drawPath(path, pathPaint);
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// In stealth mode a joined dot is drawn as a free one unless the pattern is wrong.
				boolean joined = drawn[row][column] && showPath;
				float cx = centerX(column);
				float cy = centerY(row);
				Bitmap bitmap = joined ? dotSelected : dotDefault;
				if (bitmap != null) {
					// A bitmap is centered on its dot at its own size, not scaled to the cell.
					canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f, null);
				} else {
					// Without bitmaps a joined dot is a filled circle in the path color and a free
					// dot a ring in the default color.
					dotPaint.setColor(joined ? pathColor : pathColorDefault);
					dotPaint.setStyle(joined ? Paint.Style.FILL : Paint.Style.STROKE);
					dotPaint.setStrokeWidth(radius * 0.25f);
					canvas.drawCircle(cx, cy, radius, dotPaint);
				}
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The drawing flag and finger point are not saved, so a gesture in progress is not carried
		// over.
		return new SavedState(super.onSaveInstanceState(), PatternUtils.patternToString(pattern),
				displayMode.ordinal(), inStealthMode, tactileFeedbackEnabled);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Resets the grid and asks for a redraw before the saved cells are put back.
		clearPattern();
		List cells = PatternUtils.stringToPattern(ss.pattern);
		// Cells go back directly, not through appendCell, so restoring makes no buzz and calls no
		// listener.
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = (Cell) cells.get(i);
			drawn[cell.getRow()][cell.getColumn()] = true;
			pattern.add(cell);
		}
		// Replaces the Correct that clearPattern set.
		displayMode = DisplayMode.values()[ss.displayMode];
		inStealthMode = ss.inStealthMode;
		tactileFeedbackEnabled = ss.tactileFeedbackEnabled;
	}
}
