// A small stand-in for the com.exina.android.calendar.CalendarView widget, written from its callers in
// this project. It inflates from a layout and starts on the current month. The whole view is a grid
// of 6 rows by 7 columns (weeks start on Sunday) of Cells: the month shown, with the last days of the
// previous month before it and the first days of the next month after it. A tap (ACTION_UP) on a
// cell reports that Cell once to the OnCellTouchListener. ShowRecordDay marks days of the month shown
// in two kinds (location days with a blue dot, alert days with a red dot); setDecorationCount(n, days)
// keeps only the first n of days as location marks and drops the alert marks, so (0, {}) clears all
// marks.
package com.exina.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Calendar;

public class CalendarView extends View {

    public interface OnCellTouchListener {
        void onTouch(Cell cell);
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;
    private static final int THIS_MONTH_COLOR = Color.BLACK;
    private static final int LOC_DAY_COLOR = 0xFF2E6FD8;
    private static final int ALERT_DAY_COLOR = Color.RED;

    private MonthDisplayHelper mHelper;
    private final Cell[][] mCells = new Cell[ROWS][COLUMNS];
    private OnCellTouchListener mOnCellTouchListener;
    private int[] mLocDays = new int[0];
    private int[] mAlertDays = new int[0];
    private final Paint mLinePaint = new Paint();
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        mLinePaint.setColor(Color.LTGRAY);
        // A light page under the month's black days and the other months' grey ones.
        setBackgroundColor(Color.WHITE);
        buildCells();
    }

    public int getYear() {
        return mHelper.getYear();
    }

    /** The month shown, 0 for January to 11 for December. */
    public int getMonth() {
        return mHelper.getMonth();
    }

    public void previousMonth() {
        mHelper.previousMonth();
        buildCells();
        invalidate();
    }

    public void nextMonth() {
        mHelper.nextMonth();
        buildCells();
        invalidate();
    }

    public void setOnCellTouchListener(OnCellTouchListener listener) {
        mOnCellTouchListener = listener;
    }

    public void setDecorationCount(int count, int[] days) {
        mLocDays = Arrays.copyOf(days, Math.max(0, Math.min(count, days.length)));
        mAlertDays = new int[0];
        invalidate();
    }

    /** Marks the given 1-based days of the month shown: location days and alert days. */
    public void ShowRecordDay(int[] locDays, int[] alertDays) {
        mLocDays = locDays.clone();
        mAlertDays = alertDays.clone();
        invalidate();
    }

    private void buildCells() {
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        for (int row = 0; row < ROWS; row++) {
            int[] digits = mHelper.getDigitsForRow(row);
            for (int column = 0; column < COLUMNS; column++) {
                int color;
                if (mHelper.isWithinCurrentMonth(row, column)) {
                    color = THIS_MONTH_COLOR;
                } else if (row == 0) {
                    color = Color.GRAY;
                } else {
                    color = Color.LTGRAY;
                }
                Rect bound = new Rect(Math.round(column * cellWidth), Math.round(row * cellHeight),
                        Math.round((column + 1) * cellWidth), Math.round((row + 1) * cellHeight));
                Cell cell = new Cell(digits[column], bound, color);
                cell.mPaint.setTextSize(cellHeight * 0.4f);
                mCells[row][column] = cell;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildCells();
    }

    private static boolean contains(int[] days, int day) {
        for (int d : days) {
            if (d == day) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int row = 0; row <= ROWS; row++) {
            float y = row * getHeight() / (float) ROWS;
            canvas.drawLine(0, y, getWidth(), y, mLinePaint);
        }
        for (int column = 0; column <= COLUMNS; column++) {
            float x = column * getWidth() / (float) COLUMNS;
            canvas.drawLine(x, 0, x, getHeight(), mLinePaint);
        }
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                Cell cell = mCells[row][column];
                Rect b = cell.mBound;
                canvas.drawText(String.valueOf(cell.mDayOfMonth), b.exactCenterX(),
                        b.exactCenterY() + cell.mPaint.getTextSize() / 3f, cell.mPaint);
                if (!mHelper.isWithinCurrentMonth(row, column)) {
                    continue;
                }
                float radius = b.height() / 14f;
                float dotY = b.bottom - radius * 2.5f;
                boolean loc = contains(mLocDays, cell.mDayOfMonth);
                boolean alert = contains(mAlertDays, cell.mDayOfMonth);
                if (loc) {
                    mMarkPaint.setColor(LOC_DAY_COLOR);
                    canvas.drawCircle(b.exactCenterX() - (alert ? radius * 1.5f : 0), dotY, radius, mMarkPaint);
                }
                if (alert) {
                    mMarkPaint.setColor(ALERT_DAY_COLOR);
                    canvas.drawCircle(b.exactCenterX() + (loc ? radius * 1.5f : 0), dotY, radius, mMarkPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnCellTouchListener != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            for (Cell[] row : mCells) {
                for (Cell cell : row) {
                    if (cell.mBound.contains(x, y)) {
                        mOnCellTouchListener.onTouch(cell);
                        return true;
                    }
                }
            }
        }
        return true;
    }
}
