/*
 * A GridLayoutManager that recomputes its column count from the RecyclerView's width when it is
 * attached to a window. The count given at construction is the base; when ThemeUtils enables
 * adaptive columns, it tries the base and up to eight more columns and keeps the one whose item
 * width is closest to the reference width divided by the base. If the view has no width yet, a
 * one-shot global layout listener repeats the computation after layout.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * A weak reference, so the manager does not keep a view alive; it is cleared on detach, after
     * which computeSpanCount returns the base unchanged.
     */
    protected WeakReference<RecyclerView> recyclerView = new WeakReference<RecyclerView>(null);
    /**
     * Last span count set through setSpanCount.
     */
    protected int spanCount;
    /**
     * The span count given at construction, the base for computeSpanCount.
     */
    private final int baseSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.baseSpanCount = spanCount;
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = new WeakReference<RecyclerView>(view);
        // Runs after the view is stored, because computeSpanCount reads it from the reference.
        this.setSpanCount(this.computeSpanCount(baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerView = new WeakReference<RecyclerView>(null);
    }

    protected final class ColumnCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * The listener removes itself first so it runs only once, using the removal method
         * available on the running API level, and then applies the recomputed count to the view's
         * layout manager.
         */
        public final void onGlobalLayout() {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager())
                    .setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(baseSpanCount));
        }
    }

    protected final int computeSpanCount(int spanCount) {
        final RecyclerView view = this.recyclerView.get();
        if (view == null) {
            return spanCount;
        }
        final int width = view.getWidth();
        if (width == 0) {
            // not laid out yet; recompute once the width is known
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ColumnCountListener(view));
            return spanCount;
        }
        final Context context = view.getContext();
        // Starts from the base, which is returned unchanged when adaptive columns are off.
        int columns = spanCount;
        if (ThemeUtils.useAdaptiveColumns(context)) {
            // pick the column count whose item width is closest to the reference item width
            int minDiffPx = Integer.MAX_VALUE;
            // For example, width 1080 and reference 720 with base 2 give a target of 360: 2
            // columns differ by 180, 3 by 0, and 4 by 90, which exceeds the previous 0, so the
            // loop stops and 3 is returned. The base is at least 1, since GridLayoutManager
            // rejects smaller counts.
            int targetWidthPx = ThemeUtils.getReferenceWidth(context) / spanCount;
            int prevDiffPx = Integer.MAX_VALUE;
            // Item width only shrinks as columns grow, so once the difference rises above the
            // previous one the loop stops early.
            for (int i = 0; i < 9; i++) {
                int newColumns = spanCount + i;
                int itemWidthPx = width / newColumns;
                int diffPx = Math.abs(itemWidthPx - targetWidthPx);
                if(diffPx < minDiffPx) {
                    columns = newColumns;
                    minDiffPx = diffPx;
                } else if (diffPx > prevDiffPx) {
                    break;
                }
                prevDiffPx = diffPx;
            }
        } else {
            final int displayWidth = view.getWidth();
        }
        return columns;
    }
}
