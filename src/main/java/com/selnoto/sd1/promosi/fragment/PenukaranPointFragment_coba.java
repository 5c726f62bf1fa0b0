/*
 * Fragment that shows the point and star exchange pages in a ViewPager. It inflates its layout and
 * attaches a customswip_point adapter built from the context. The pages come from that adapter,
 * since the fragment passes it nothing but the context.
 */
package com.selnoto.sd1.promosi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.customswip_point;

/**
 * Shows the point/star exchange images in a pager (customswip_point).
 */
public class PenukaranPointFragment_coba extends Fragment {

    ViewPager viewPager;
    customswip_point adapter;

    /**
     * The framework re-creates fragments after a configuration change or process restore through
     * this no-argument constructor, so setup belongs in onCreateView.
     */
    public PenukaranPointFragment_coba() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container. Passing true would attach it a second time.
        View view = inflater.inflate(R.layout.fragment_penukaran_point_coba, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_point);
        adapter = new customswip_point(getContext());
        viewPager.setAdapter(adapter);

        return view;
    }
}
