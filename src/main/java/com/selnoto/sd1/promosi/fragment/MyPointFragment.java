/*
 * Provides the my-point screen by inflating the fragment_my_point layout and adds no other
 * behavior.
 */
package com.selnoto.sd1.promosi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnoto.sd1.promosi.R;

public class MyPointFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds it to container.
        View view = inflater.inflate(R.layout.fragment_my_point, container, false);
        return view;
    }
}
