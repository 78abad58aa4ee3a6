/*
 * Draws a 3×3 lock-pattern grid and turns a drag across it into an ordered list of Cells. Each
 * touch is hit-tested against a circle of 35% of the smaller cell side around each centre. A cell
 * joins the pattern only once, tracked in mPatternDrawLookup alongside mPattern. The listener
 * hears the start, each added cell, the finished pattern on finger up, and clears. onDraw joins
 * the chosen centres with a path that trails to the finger during a drag, red in Wrong mode.
 * patternToString and stringToPattern convert patterns to digit strings for storage.
 */
package com.welnodor.logincenter.module.biometric.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格（仿 AOSP LockPatternView）：按下并划过的点依次连成图案
 */
public class LockPatternView extends View {

    /**
     * 九宫格中的一个点，每个位置只有一个实例，可直接比较
     */
    public static class Cell {
        /**
         * Built once, so Cell.of returns the same object for a position and list comparisons work
         * by identity.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * row and column must each be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Correct 正常显示；Wrong 错误图案（红色）
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * A capacity of 9 is enough because each of the nine cells can appear only once.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * Mirrors mPattern as a grid, giving a direct "already used" check and deciding filled or
     * outlined circles in onDraw.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mPatternInProgress = false;
    /**
     * Last touch position, used for the trailing segment; -1 until the first touch.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Also resets the display mode to Correct; mPatternInProgress is left unchanged.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    /**
     * 图案转为字符串保存，每个点为 '1'~'9'
     */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder res = new StringBuilder();
        for (Cell cell : pattern) {
            res.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
        }
        return res.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<>();
        for (int i = 0; string != null && i < string.length(); i++) {
            // Reverses patternToString: '6' minus '1' is 5, which gives row 1 and column 2. Each
            // character must be a digit from 1 to 9, otherwise Cell.of throws.
            int index = string.charAt(i) - '1';
            result.add(Cell.of(index / 3, index % 3));
        }
        return result;
    }

    private float cellWidth() {
        // Each cell gets a third of the padded width; for example, width 330 with 15 padding on
        // each side gives 100.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // With 15 left padding and 100-wide cells, column 1 is centred at 15 + 100 + 50 = 165.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * 触点所在的点（在点的圆内才算命中），未命中返回 null
     */
    private Cell checkForNewHit(float x, float y) {
        // With 100×100 cells the radius is 35, so circles never overlap. Only unused cells can be
        // hit, so going back over a used cell adds nothing, and a cell crossed without entering
        // its circle is skipped.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - centerX(j);
                float dy = y - centerY(i);
                if (!mPatternDrawLookup[i][j] && dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCellToPattern(Cell cell) {
        mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // Passes the live list, which later touches keep changing.
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch go to parent views.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern in Correct mode, even after a Wrong
                // display.
                clearPattern();
                Cell hit = checkForNewHit(x, y);
                if (hit != null) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                    addCellToPattern(hit);
                } else if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                Cell cell = checkForNewHit(x, y);
                if (cell != null) {
                    if (!mPatternInProgress) {
                        mPatternInProgress = true;
                        if (mOnPatternListener != null) {
                            mOnPatternListener.onPatternStart();
                        }
                    }
                    addCellToPattern(cell);
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger with no cells chosen reports nothing.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        // A copy is passed so the listener can keep it after the next touch clears
                        // mPattern.
                        mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPatternInProgress = false;
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wrong mode draws in red; otherwise a fixed accent colour is used.
        int color = mPatternDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1e, 0x6b, 0xd6);
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        mPathPaint.setColor(color);
        mPathPaint.setStrokeWidth(radius / 5f);
        mPath.rewind();
        for (int i = 0; i < mPattern.size(); i++) {
            Cell cell = mPattern.get(i);
            if (i == 0) {
                mPath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            } else {
                mPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
        }
        if (mPatternInProgress && !mPattern.isEmpty()) {
            // While dragging, draws a segment from the last chosen cell to the finger.
            mPath.lineTo(mInProgressX, mInProgressY);
        }
        canvas.drawPath(mPath, mPathPaint);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Chosen cells are drawn as filled dots a third of the radius in size; unused
                // cells are gray outlines at full radius.
                mPaint.setStyle(mPatternDrawLookup[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
                mPaint.setColor(mPatternDrawLookup[i][j] ? color : Color.LTGRAY);
                mPaint.setStrokeWidth(radius / 10f);
                canvas.drawCircle(centerX(j), centerY(i), mPatternDrawLookup[i][j] ? radius / 3f : radius, mPaint);
            }
        }
    }
}
