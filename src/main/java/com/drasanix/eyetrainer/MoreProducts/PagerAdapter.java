/*
 * Supplies the pager's seven pages. Each index from 0 to 6 produces a new MoreProductsFragment
 * carrying that same index, and the fragment maps the index to its product content.
 */
package com.drasanix.eyetrainer.MoreProducts;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i){
            case 0: return MoreProductsFragment.getInstance(i);
            case 1: return MoreProductsFragment.getInstance(i);
            case 2: return MoreProductsFragment.getInstance(i);
            case 3: return MoreProductsFragment.getInstance(i);
            case 4: return MoreProductsFragment.getInstance(i);
            case 5: return MoreProductsFragment.getInstance(i);
            case 6: return MoreProductsFragment.getInstance(i);
            default:return null;
        }

    }

    @Override
    public int getCount() {
        // Must stay in step with the cases above and in MoreProductsFragment, or pages go blank or
        // missing.
        return 7;
    }
}
