/*
 * Opens MoreProducts and checks that its ViewPager adapter holds seven pages. The visible page's
 * title and description must be the ezy_time_sheet strings.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drasanix.eyetrainer.MoreProducts.MoreProducts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreProductsTest {

    @Test
    public void pagerShowsSevenProductsWithTheirTexts() {
        MoreProducts activity = Robolectric.buildActivity(MoreProducts.class).setup().get();
        // Running posted work lets the pager add its first page's fragment before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.more_prodcts_pager);
        assertEquals(7, pager.getAdapter().getCount());
        TextView title = activity.findViewById(R.id.pager_fragment_title);
        TextView desc = activity.findViewById(R.id.pager_fragment_desc);
        // findViewById returns the first matching view, which here must hold the first product's
        // texts.
        assertEquals(activity.getString(R.string.ezy_time_sheet), title.getText().toString());
        assertEquals(activity.getString(R.string.ezy_time_sheet_desc), desc.getText().toString());
    }
}
