/*
 * Checks how ColumnGridLayoutManager picks its span count under different screen qualifiers. On a
 * screen at least 800dp wide, the span follows the recycler's width. On a phone-sized screen the
 * given span of 3 is kept. A recycler with no width when attached keeps the given span until a
 * global layout reports its width.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    // Screen width 1200px: three columns of 400px; a recycler twice that wide holds six.
    private static RecyclerView attachedRecycler(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(width, 100));
        // Laid out before the manager is set, so the width is known when the manager attaches.
        recyclerView.layout(0, 0, width, 100);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(activity, 3));
        return recyclerView;
    }

    @Test
    @Config(qualifiers = "sw800dp-w1200dp-h800dp-mdpi")
    public void tabletSpanFollowsRecyclerWidth() {
        ColumnGridLayoutManager layoutManager = (ColumnGridLayoutManager) attachedRecycler(2400).getLayoutManager();
        assertEquals(6, layoutManager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void phoneKeepsGivenSpan() {
        ColumnGridLayoutManager layoutManager = (ColumnGridLayoutManager) attachedRecycler(2400).getLayoutManager();
        assertEquals(3, layoutManager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1200dp-h800dp-mdpi")
    public void zeroWidthRecomputesAfterLayout() {
        // No activity and no layout here, so the width is zero at attach time.
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(recyclerView.getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Called directly because this recycler is never attached to a window.
        layoutManager.onAttachedToWindow(recyclerView);
        assertEquals(3, layoutManager.getSpanCount());

        recyclerView.layout(0, 0, 2400, 100);
        // Firing the global layout lets the manager see the new 2400px width and recompute 2400 /
        // 400 = 6 columns.
        recyclerView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(6, layoutManager.getSpanCount());
    }
}
