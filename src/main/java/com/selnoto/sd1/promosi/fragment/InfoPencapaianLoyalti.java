/*
 * Fragment that shows the loyalty information pages in a ViewPager. Its whole job is to inflate
 * its layout and attach a customSwip adapter built from the context. The pages come from the
 * adapter itself, since nothing else is passed in.
 */
package com.selnoto.sd1.promosi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.customSwip;

/**
 * Shows the loyalty information images in a pager (customSwip).
 */
public class InfoPencapaianLoyalti extends Fragment {

    ViewPager viewPager;
    customSwip adapter;

    /**
     * The framework re-creates fragments after a configuration change or process restore through
     * this no-argument constructor, so all setup has to stay in onCreateView.
     */
    public InfoPencapaianLoyalti() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_info_pencapaian_loyalti, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_loyalti);
        adapter = new customSwip(getContext());
        viewPager.setAdapter(adapter);

        return view;
    }
}
