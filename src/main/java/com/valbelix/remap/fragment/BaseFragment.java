/*
 * Base for content fragments: onCreateView inflates the layout a subclass names in getLayOutView
 * and binds the subclass's ButterKnife fields to it. Subclasses therefore get their views ready
 * before onActivityCreated runs.
 */
package com.valbelix.remap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getLayOutView(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    protected abstract Fragment getChild();

    protected abstract int getLayOutView();
}
