// A small stand-in for the com.exina.android.calendar.Cell class, written from its callers in this
// project: one day square of CalendarView's month grid. mPaint's colour tells the kind of day:
// Color.GRAY for a day of the previous month, Color.LTGRAY for a day of the next month, and
// Color.BLACK for a day of the month shown.
package com.exina.android.calendar;

import android.graphics.Paint;
import android.graphics.Rect;

public class Cell {

    public Paint mPaint;
    protected int mDayOfMonth;
    protected Rect mBound;

    public Cell(int dayOfMonth, Rect bound, int color) {
        mDayOfMonth = dayOfMonth;
        mBound = bound;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The 1-based day of month shown in this cell. */
    public int getDayOfMonth() {
        return mDayOfMonth;
    }
}
