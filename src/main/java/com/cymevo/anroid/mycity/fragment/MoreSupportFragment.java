/*
 * Shows a two-tab pager and hides the activity's toolbar frame while it is on screen. onCreateView
 * builds a MoreSupportPagerAdapter on the child fragment manager, holding DidYouFragmentTab and
 * MoreSupportFragmentTab, and links the tab strip to the pager. The back text clears
 * MainActivity's isBackShown flag and replaces the frame with a new Home_fragment.
 */
package com.cymevo.anroid.mycity.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.adapter.MoreSupportPagerAdapter;

/*
 * make the uses of tab layout as well as view pager in this fragment.
 * Created object making tab and attach it to view pager
 *
 * */

public class MoreSupportFragment extends Fragment implements View.OnClickListener {

    private View view;

    private TextView t_back;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more_support, container, false);

        // frame_toolbar is in the activity's layout, so hiding it changes the host screen, not
        // just this fragment's views.
        FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame_toolbar);// hide the toolbar
        frameLayout.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        t_back = (TextView) view.findViewById(R.id.back);
        t_back.setOnClickListener(this);

        // These hand-added tabs are replaced when setupWithViewPager below rebuilds the strip from
        // the pager's adapter.
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.more)));
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.more_info)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The child fragment manager ties the tab fragments to this fragment, so they go with it
        // when it is replaced.
        MoreSupportPagerAdapter adapter = new MoreSupportPagerAdapter(getChildFragmentManager());

        // Page order follows the order of the addFragment calls, so DidYouFragmentTab is the first
        // page.
        adapter.addFragment(new DidYouFragmentTab(), getResources().getString(R.string.more));// two tabs: DidYouFragmentTab and MoreSupportFragmentTab
        adapter.addFragment(new MoreSupportFragmentTab(), getResources().getString(R.string.more_info));

        viewPager.setAdapter(adapter);

        // setupWithViewPager removes the existing tabs and creates one per adapter page, keeping
        // tab selection and page swipes in step.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ((MainActivity) getActivity()).isBackShown = false;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);

                // Home is reached by adding a new Home_fragment to the back stack rather than by
                // popping it, so pressing back on home returns here.
                Home_fragment home_fragment = new Home_fragment();
                ft.replace(R.id.frame, home_fragment);
                ft.addToBackStack(null);
                ft.commit();

                break;
        }
    }
}
