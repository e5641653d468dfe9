/*
 * Fragment that shows the fragment_policy layout and has no other behaviour.
 */
package com.alneren.petrol.dailyprice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The drawer's policy page: the app's policy text.
 */
public class FragmentPolicy extends Fragment {
    public static final String TAG = "FragmentPolicy";

    public FragmentPolicy() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }
}
