/*
 * Grid layout manager that picks its column count from the RecyclerView's actual width. While
 * attached it keeps a weak reference to the view and recomputes the count on attach; if the view
 * has no width yet, it waits for the next global layout pass. When DisplayUtils.isTablet is true
 * it chooses the span whose column width comes closest to the screen width divided by the base
 * span, and otherwise it keeps the base span.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak, so the manager does not keep a detached view alive; replaced by an empty reference on
     * detach.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    /**
     * Copy of the last span passed to setSpanCount, used as the base for each recomputation.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(int defSpan) {
        RecyclerView recyclerView = this.recyclerRef.get();
        if (recyclerView == null) {
            return defSpan;
        }

        // Works, but only after layout has finished
        if (recyclerView.getWidth() == 0) {
            // Width 0 means the view has not been laid out; the listener recomputes after layout,
            // and the default is used until then.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanRecalcListener(recyclerView));
            return defSpan;
        }

        // Set immediately using the known width
        Context context = recyclerView.getContext();
        if (DisplayUtils.isTablet(context)) {
            final int recyclerWidth = recyclerView.getWidth();
            // Target column width; a screen 1600 px wide with defSpan 4 gives 400 px.
            final int columnWidth = DisplayUtils.getScreenWidth(context) / defSpan;
            int chosenDiff = Integer.MAX_VALUE;
            int lastDiff = Integer.MAX_VALUE;
            int span = defSpan;
            int diff;
            int result;
            // Tries defSpan up to defSpan + 8 with integer division and stops once the gap grows:
            // a 2000 px recycler with target 400 gives gaps 100 at 4, 0 at 5 and 67 at 6, so it
            // stops there and returns 5.
            for (int i = 0; i < 9; i++) {
                result = defSpan + i;
                diff = Math.abs(recyclerWidth / result - columnWidth);
                if (diff < chosenDiff) {
                    span = result;
                    chosenDiff = diff;
                } else if (diff > lastDiff) {
                    break;
                }
                lastDiff = diff;
            }
            return span;
        } else {
            int width = recyclerView.getWidth();
            return defSpan;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerRef = new WeakReference<>(recyclerView);
        // Recomputed on every attach, starting from the current span.
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        this.recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Removes itself on its first callback, so each registration triggers exactly one
     * recomputation.
     */
    protected final class SpanRecalcListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanRecalcListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            View view = recyclerView;
            // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
            // earlier method name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
        }
    }
}
