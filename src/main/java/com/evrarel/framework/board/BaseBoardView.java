/*
 * Provides an Android view for a three-by-three board that hands all drawing and touch handling to
 * a PatternBoard built by the subclass's createProxy on first use. onMeasure fits a minimum of
 * four 76 dp units per side to the parent's specs and then trims it by measureMode. onSizeChanged
 * splits the padded area into three columns and three rows, and the board reads those sizes for
 * layout and hit testing.
 */
package com.evrarel.framework.board;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseBoardView extends View {

    public static final Companion companion = new Companion(null);
    /**
     * Kotlin's lazy runs createProxy once, on the first getProxy call, and returns that same board
     * afterwards.
     */
    private final Lazy proxy$delegate = LazyKt.lazy(new ProxyInitializer(this));
    /**
     * One third of the width left after horizontal padding; zero until onSizeChanged first runs.
     */
    private float squareWidth;
    private float squareHeight;
    /**
     * Starts at 0. In onMeasure, 0 makes both sides the smaller one, 1 caps height at width, 2
     * caps width at height, and any other value keeps the fitted size.
     */
    private int measureMode;
    private BoardListener listener;

    public abstract PatternBoard createProxy();

    protected final PatternBoard getProxy() {
        return (PatternBoard) this.proxy$delegate.getValue();
    }

    public final float getSquareWidth() {
        return this.squareWidth;
    }

    protected final void setSquareWidth(float value) {
        this.squareWidth = value;
    }

    public final float getSquareHeight() {
        return this.squareHeight;
    }

    protected final void setSquareHeight(float value) {
        this.squareHeight = value;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        Context context = this.getContext();
        // At density 2.0, 76 dp is (int) 152.5 = 152 px, so the minimum is 608 px.
        return dpToPx(context, 76.0F) * 4;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        Context context = this.getContext();
        return dpToPx(context, 76.0F) * 4;
    }

    private final void initialize(Context ctx) {
    }

    protected final int dpToPx(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 10 dp at density 1.75 is
        // 17.5 + 0.5, giving 18 rather than 17.
        return (int) (dp * scale + 0.5F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing errors are printed and swallowed instead of propagating out of onDraw.
        try {
            this.getProxy().draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * An unspecified spec keeps the value, an exact one gives its size, and an at-most one caps the
     * value at its size.
     */
    private final int clampToSpec(int spec, int val) {
        return resolveSize(val, spec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = this.getSuggestedMinimumWidth();
        int minHeight = this.getSuggestedMinimumHeight();
        // With a 608 px minimum, an exact 500 px spec gives 500 and an at-most 1000 px spec keeps
        // 608.
        int viewWidth = this.clampToSpec(widthMeasureSpec, minWidth);
        int viewHeight = this.clampToSpec(heightMeasureSpec, minHeight);
        switch (this.measureMode) {
            case 0:
                viewWidth = Math.min(viewWidth, viewHeight);
                viewHeight = viewWidth;
                break;
            case 1:
                viewHeight = Math.min(viewWidth, viewHeight);
                break;
            case 2:
                viewWidth = Math.min(viewWidth, viewHeight);
        }

        this.setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A width of 600 with 30 px padding on each side gives 180 px per column.
        this.squareWidth = (float) (w - this.getPaddingLeft() - this.getPaddingRight()) / 3.0F;
        this.squareHeight = (float) (h - this.getPaddingTop() - this.getPaddingBottom()) / 3.0F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.getProxy().handleTouchEvent(event);
    }

    public final void setDisplayMode(int displayMode) {
        this.getProxy().setDisplayMode(displayMode);
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    public BaseBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    public BoardListener getListener() {
        return this.listener;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Told of each step of a pattern drawn on the board, with the board's current path.
     */
    public interface BoardListener
    {
        /**
         * The board passes its own path list, not a copy, so a listener that keeps or edits it
         * shares state with the board.
         */
        void onPatternStarted(List<Cell> path);

        void onCellAdded(List<Cell> path);

        void onPatternFinished(List<Cell> path);

        void onPatternError(List<Cell> path);
    }
}
