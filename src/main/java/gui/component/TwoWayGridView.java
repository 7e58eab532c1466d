/*
 * Lays out every adapter item as a child in a grid that scrolls along one axis, and scrolls it by
 * drag and fling. populate rebuilds all children whenever the adapter is set or reports a change.
 * onMeasure then fixes the number of lanes and the cell size, and onLayout uses them to place each
 * child by its index before clamping the scroll offset to the new content length. Taps reach the
 * children until a finger moves past the touch slop along the scroll axis; the grid then drags the
 * offset itself and hands the release velocity to a Scroller, which computeScroll follows frame by
 * frame.
 */
package gui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.soldarix.cia2basis.R;

/**
 * A grid that scrolls in one direction: horizontally it has rows and adds columns (items fill a
 * column top to bottom, then the next one), vertically it has columns and adds rows. Every item
 * of the adapter gets its child view; a tap on a child goes to the OnItemClickListener.
 *
 * Attributes: scrollDirectionLandscape / scrollDirectionPortrait (vertical = 0, horizontal = 1;
 * horizontal when not set), numRows, rowHeight, numColumns, columnWidth, horizontalSpacing,
 * verticalSpacing. Without a number of rows (columns) as many fit as the row height (column width)
 * allows, else one.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	public static final int AUTO_FIT = -1;
	public static final int SCROLL_VERTICAL = 0;
	public static final int SCROLL_HORIZONTAL = 1;

	private ListAdapter adapter;
	/**
	 * Any change or invalidation of the adapter's data rebuilds every child from scratch.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};
	/**
	 * The child's index is used as its adapter position, which holds because populate adds the
	 * children in adapter order.
	 */
	private final OnClickListener childClickListener = new OnClickListener() {
		@Override
		public void onClick(View child) {
			int position = indexOfChild(child);
			if (position >= 0 && adapter != null) {
				performItemClick(child, position, adapter.getItemId(position));
			}
		}
	};

	private final boolean horizontal;
	private final int numRows, numColumns, rowHeight, columnWidth, horizontalSpacing, verticalSpacing;

	// Set by onMeasure
	private int lanes = 1;
	/**
	 * The size of one cell, without spacing; lanes, set in the same pass, is always at least 1
	 * because onLayout divides by it.
	 */
	private int cellWidth, cellHeight;
	/**
	 * The extent of the content along the scroll axis, without padding; getMaxScrollPosition
	 * subtracts the visible length from it.
	 */
	private int contentLength;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop, minimumFlingVelocity, maximumFlingVelocity;
	/**
	 * Coordinates along the scroll axis only: downPosition is where the gesture began and is
	 * compared with touchSlop, and lastPosition is where the previous drag step ended.
	 */
	private float downPosition, lastPosition;
	private boolean dragging;

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayAbsListView);
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The direction is read once, for the orientation at construction time; unset means
		// horizontal and any value other than 1 means vertical.
		horizontal = a.getInt(landscape ? R.styleable.TwoWayAbsListView_scrollDirectionLandscape : R.styleable.TwoWayAbsListView_scrollDirectionPortrait, SCROLL_HORIZONTAL) == SCROLL_HORIZONTAL;
		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayGridView);
		// AUTO_FIT and the 0 defaults mean not set, since onMeasure treats a count or size of 0 or
		// less as unset.
		numRows = a.getInt(R.styleable.TwoWayGridView_numRows, AUTO_FIT);
		numColumns = a.getInt(R.styleable.TwoWayGridView_numColumns, AUTO_FIT);
		rowHeight = a.getDimensionPixelSize(R.styleable.TwoWayGridView_rowHeight, 0);
		columnWidth = a.getDimensionPixelSize(R.styleable.TwoWayGridView_columnWidth, 0);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.TwoWayGridView_horizontalSpacing, 0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.TwoWayGridView_verticalSpacing, 0);
		a.recycle();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Stops a running fling and returns to the start, because the old offset has no meaning
		// for the new data.
		scroller.forceFinished(true);
		scrollTo(0, 0);
		populate();
	}

	/**
	 * Replaces the children by a fresh view of every item.
	 */
	private void populate() {
		// The InLayout variants avoid a layout request per child; a single requestLayout follows
		// once all children are added.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// No convert view is passed, so the adapter builds a new view for each item.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Children without params get WRAP_CONTENT, so they are measured at most the
					// cell size when that size is known.
					lp = generateDefaultLayoutParams();
				}
				child.setOnClickListener(childClickListener);
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();

		// The lanes are the rows of a horizontal grid and the columns of a vertical one.
		int laneCount = horizontal ? numRows : numColumns;
		int laneSize = horizontal ? rowHeight : columnWidth;
		int laneSpacing = horizontal ? verticalSpacing : horizontalSpacing;
		// With an UNSPECIFIED cross axis its size carries no meaning, so lanes cannot be fitted to
		// it.
		boolean crossKnown = (horizontal ? heightMode : widthMode) != MeasureSpec.UNSPECIFIED;
		int crossAvailable = horizontal ? heightSize - paddingHeight : widthSize - paddingWidth;

		if (laneCount > 0) {
			lanes = laneCount;
		} else if (laneSize > 0 && crossKnown) {
			// Counts one spacing per lane but none after the last: 500 px available, 100 px lanes
			// and 20 px spacing give (500+20)/(100+20) = 4 lanes, which take 4*100+3*20 = 460 px.
			lanes = Math.max(1, (crossAvailable + laneSpacing) / (laneSize + laneSpacing));
		} else {
			lanes = 1;
		}
		// Without a lane size the known space, minus the spacings, is split evenly: 460 px in 3
		// lanes with 20 px spacing gives (460-40)/3 = 140; when the space is unknown it is 0 and
		// is filled from the children below.
		int crossCell = laneSize > 0 ? laneSize : (crossKnown ? Math.max(0, (crossAvailable - (lanes - 1) * laneSpacing) / lanes) : 0);
		// The cell size along the scroll axis comes only from the attribute; 0 means the largest
		// child decides it.
		int mainCell = horizontal ? columnWidth : rowHeight;

		cellWidth = horizontal ? mainCell : crossCell;
		cellHeight = horizontal ? crossCell : mainCell;

		int maxChildWidth = 0, maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Children are measured before any cell still at 0 takes the largest child's size, so
			// against a 0 cell they get an UNSPECIFIED spec and pick their own size.
			child.measure(childSpec(lp.width, cellWidth), childSpec(lp.height, cellHeight));
			maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (cellWidth <= 0) cellWidth = maxChildWidth;
		if (cellHeight <= 0) cellHeight = maxChildHeight;

		// Lines along the scroll axis, rounded up: 10 children in 3 lanes give (10+2)/3 = 4 lines,
		// and no children give 0.
		int lines = (getChildCount() + lanes - 1) / lanes;
		int contentWidth, contentHeight;
		if (horizontal) {
			// Spacing lies only between lines, and an empty grid has length 0 instead of minus one
			// spacing.
			contentWidth = lines > 0 ? lines * cellWidth + (lines - 1) * horizontalSpacing : 0;
			contentHeight = lanes * cellHeight + (lanes - 1) * verticalSpacing;
			contentLength = contentWidth;
		} else {
			contentWidth = lanes * cellWidth + (lanes - 1) * horizontalSpacing;
			contentHeight = lines > 0 ? lines * cellHeight + (lines - 1) * verticalSpacing : 0;
			contentLength = contentHeight;
		}

		setMeasuredDimension(size(widthMode, widthSize, contentWidth + paddingWidth), size(heightMode, heightSize, contentHeight + paddingHeight));
	}

	/**
	 * A fixed size in the params wins; MATCH_PARENT fills the cell, WRAP_CONTENT may use up to it,
	 * and with no known cell the child chooses.
	 */
	private static int childSpec(int layoutSize, int cell) {
		if (layoutSize >= 0) {
			return MeasureSpec.makeMeasureSpec(layoutSize, MeasureSpec.EXACTLY);
		}
		if (cell <= 0) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(cell, layoutSize == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
	}

	/**
	 * EXACTLY takes the offered size, AT_MOST caps the content at it, and UNSPECIFIED takes the
	 * content.
	 */
	private static int size(int mode, int size, int content) {
		if (mode == MeasureSpec.EXACTLY) return size;
		if (mode == MeasureSpec.AT_MOST) return Math.min(size, content);
		return content;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int lane = i % lanes;
			int line = i / lanes;
			int column = horizontal ? line : lane;
			int row = horizontal ? lane : line;
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// Centred in its cell
			int left = getPaddingLeft() + column * (cellWidth + horizontalSpacing) + (cellWidth - width) / 2;
			// The centring offset turns negative when a child is larger than its cell, and the
			// child then overhangs both sides equally.
			int top = getPaddingTop() + row * (cellHeight + verticalSpacing) + (cellHeight - height) / 2;
			child.layout(left, top, left + width, top + height);
		}
		// The current offset is clamped again because the content or the view may have shrunk
		// since it was set.
		scrollToPosition(getScrollPosition());
	}

	private int getScrollPosition() {
		return horizontal ? getScrollX() : getScrollY();
	}

	/**
	 * Returns 0 when all content fits, which keeps the grid at its start.
	 */
	private int getMaxScrollPosition() {
		int visible = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(0, contentLength - visible);
	}

	private void scrollToPosition(int position) {
		// Clamping to the range 0 to max keeps drags and flings from passing either end.
		position = Math.max(0, Math.min(position, getMaxScrollPosition()));
		if (horizontal) {
			scrollTo(position, 0);
		} else {
			scrollTo(0, position);
		}
	}

	private float position(MotionEvent ev) {
		return horizontal ? ev.getX() : ev.getY();
	}

	/**
	 * The tracker is obtained lazily and recycled in endDrag; the ACTION_DOWN branch of
	 * onInterceptTouchEvent calls endDrag first, so each gesture starts with a fresh tracker.
	 */
	private void track(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Children get the taps; once a finger moves along the scroll direction the grid takes the
	 * gesture over and scrolls.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				endDrag();
				track(ev);
				downPosition = lastPosition = position(ev);
				// A touch stops a fling and is not a tap then.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				track(ev);
				// Only movement along the scroll axis counts; past the slop the grid claims the
				// gesture and asks its parent not to intercept it.
				if (!dragging && Math.abs(position(ev) - downPosition) > touchSlop) {
					dragging = true;
					// Dragging starts from here, so the offset does not jump by the slop distance.
					lastPosition = position(ev);
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
		// Returning true takes the gesture from the child, which then receives ACTION_CANCEL while
		// the remaining events come to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Also reached when no child takes the touch, for example in the spacing between cells;
		// returning true on ACTION_DOWN keeps the later events coming here.
		track(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downPosition = lastPosition = position(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				float current = position(ev);
				if (!dragging && Math.abs(current - downPosition) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// The content follows the finger: a move of 30 px toward smaller coordinates
					// raises the offset by 30.
					scrollToPosition(getScrollPosition() + (int) (lastPosition - current));
					lastPosition = current;
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// Velocity in pixels per second, capped at the system maximum; it is negated
					// for the fling because the offset moves against the finger.
					velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
					int velocity = (int) (horizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity());
					if (Math.abs(velocity) > minimumFlingVelocity) {
						if (horizontal) {
							scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollPosition(), 0, 0);
						} else {
							scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollPosition());
						}
						// Starts the frame loop that computeScroll continues.
						postInvalidateOnAnimation();
					}
				}
				endDrag();
				return true;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				return true;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame passes the Scroller's next offset through the clamp and requests another
		// frame until the fling ends.
		if (scroller.computeScrollOffset()) {
			scrollToPosition(horizontal ? scroller.getCurrX() : scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
