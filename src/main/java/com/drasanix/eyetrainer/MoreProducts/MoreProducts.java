/*
 * Activity hosting a swipeable pager of product pages with a dot-style tab indicator. The tab
 * layout is linked to the pager first, and the pager then receives an adapter that supplies seven
 * page fragments.
 */
package com.drasanix.eyetrainer.MoreProducts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.drasanix.eyetrainer.R;
import com.google.android.material.tabs.TabLayout;

public class MoreProducts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_products);
        ViewPager viewPager=findViewById(R.id.more_prodcts_pager);
        TabLayout tabLayout=findViewById(R.id.tabDots);
        // The true flag makes the tabs refresh when the pager's adapter changes, so the dots still
        // appear even though the adapter is set two lines later.
        tabLayout.setupWithViewPager(viewPager,true);
        // Draws the tab dots above sibling views, so the pager does not hide them where the two
        // overlap.
        tabLayout.bringToFront();
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
    }
}
