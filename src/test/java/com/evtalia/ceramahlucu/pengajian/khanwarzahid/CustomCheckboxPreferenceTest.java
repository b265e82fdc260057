/*
 * Checks that binding a CustomCheckboxPreference lets its title wrap onto several lines. It builds
 * a minimal row holding one TextView with the id android.R.id.title. The test sets that view to a
 * single line first, binds the preference through a reflectively built holder, and expects the
 * single-line flag to be cleared.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    @Test
    public void longTitleWrapsOntoSeveralLines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setSingleLine(true);
        // Only the title view exists in the row, so binding touches nothing else.
        row.addView(title);
        // PreferenceViewHolder(View) is package-private in preference-v7 23.2.1.
        Constructor<PreferenceViewHolder> constructor = PreferenceViewHolder.class.getDeclaredConstructor(View.class);
        constructor.setAccessible(true);
        // Baseline, so the final assertion shows a change made by the bind.
        assertTrue(title.isSingleLine());

        CustomCheckboxPreference preference = new CustomCheckboxPreference(context);
        preference.setTitle("A very long preference title that does not fit on a single line");
        preference.onBindViewHolder(constructor.newInstance(row));

        assertFalse(title.isSingleLine());
    }
}
