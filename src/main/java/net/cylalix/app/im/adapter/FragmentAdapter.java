/*
 * Feeds a ViewPager2 from a list of fragments supplied by the caller. The page count is the list
 * size, and each page is the fragment at that position.
 */
package net.cylalix.app.im.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentStateAdapter {
    private static final String TAG = "FragmentAdapter";
    private List<Fragment> fragmentList;
    public FragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public FragmentAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public FragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }
    public void setFragmentList(List<Fragment> fragmentList) {
        // Only the reference is stored and the adapter is not notified, so the list should be set
        // before the adapter is attached to the pager.
        this.fragmentList = fragmentList;
    }
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // With no list, or a position past its end, a new blank Fragment is returned instead of
        // throwing.
        Fragment fragment = new Fragment();
        if (fragmentList != null && fragmentList.size() > position) {
            fragment = fragmentList.get(position);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Reports zero pages until a list has been set.
        int len = 0;
        if (fragmentList != null) {
            len = fragmentList.size();
        }
        return len;
    }
}
