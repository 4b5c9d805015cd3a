/*
 * Base dialog fragment whose subclasses supply only a layout id. The content view is inflated from
 * that id, and the host activity is cached in that when the fragment attaches.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment基类：内容视图取自getLayoutId()
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity that;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // that stays null until onAttach has run.
        that = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();
}
