/*
 * One page of the product pager. getInstance stores the page index in the arguments bundle.
 * onCreateView reads that index back and picks a title, a description and a logo from seven fixed
 * cases. An index outside 0 to 6 matches no case and leaves the views as the layout inflated them.
 */
package com.drasanix.eyetrainer.MoreProducts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasanix.eyetrainer.R;

public class MoreProductsFragment extends Fragment {


    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * index travels in the arguments bundle and not as a constructor parameter.
     */
    public MoreProductsFragment() {
        // Required empty public constructor
    }

    /**
     * Create pages through this method rather than the constructor, so the index survives
     * recreation after a configuration change or process restart.
     */
    public static MoreProductsFragment getInstance(int position){
        MoreProductsFragment fragment=new MoreProductsFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("position",position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root=inflater.inflate(R.layout.fragment_more_products, container, false);
        // getArguments() is null for a fragment built with the bare constructor, and this call
        // would then throw.
        int pos=getArguments().getInt("position");
        TextView title=root.findViewById(R.id.pager_fragment_title);
        TextView desc=root.findViewById(R.id.pager_fragment_desc);
        ImageView imageView=root.findViewById(R.id.pager_fragment_iv);
        // Cases 0 to 6 line up with PagerAdapter's count of 7. For example, position 3 shows the
        // quick invoice strings and logo, and position 6 shows the see-more page with the splash
        // logo.
        switch (pos){
            case 0: {
                title.setText(R.string.ezy_time_sheet);
                desc.setText(R.string.ezy_time_sheet_desc);
                imageView.setImageResource(R.drawable.logo_ezytime);
            }break;
            case 1: {
                title.setText(R.string.ezy_time_station);
                desc.setText(R.string.ezy_time_station_desc);
                imageView.setImageResource(R.drawable.logo_ezytimestation);
            }break;
            case 2: {
                title.setText(R.string.sessions_pro);
                desc.setText(R.string.sessions_pro_desc);
                imageView.setImageResource(R.drawable.logo_sessions);
            }break;
            case 3: {
                title.setText(R.string.quick_invoice);
                desc.setText(R.string.quick_invoice_desc);
                imageView.setImageResource(R.drawable.logo_quickinvoice);
            }break;
            case 4: {
                title.setText(R.string.eye_trainer);
                desc.setText(R.string.eye_trainer_desc);
                imageView.setImageResource(R.drawable.logo_eyetrainer);
            }break;
            case 5: {
                title.setText(R.string.salati);
                desc.setText(R.string.salati_desc);
                imageView.setImageResource(R.drawable.logo_salati_logo);
            }break;
            case 6: {
                title.setText(R.string.see_more);
                desc.setText(R.string.see_more_desc);
                imageView.setImageResource(R.drawable.logosplash);
            }break;
        }
        return root;
    }
}
