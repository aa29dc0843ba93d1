/*
 * Hosts three RefreshFragment pages in a ViewPager with a tab strip above them. createContentView
 * inflates the layout and finds the pager and strip. initData builds the pages and wires the
 * adapter and strip, and initEvent logs the tab title of each selected page. The static titles
 * array and the fragments list are matched by index, so they must keep the same length.
 */
package com.mimevan.handring.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.view.PagerSlidingTabStrip;
import com.mimevan.handring.R;

import java.util.ArrayList;

public class ViewPagerFm extends BaseFm {
    private ViewPager viewPager;
    private  FragmentAdapter adapter ;
    private RefreshFragment firstFragment,secondFragment,thirdFragment;
    private ArrayList<BaseFm> fragments;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Tab labels and the log text both come from here by position, so a position past index 2
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String[] titles=new String[]{"test1","test2","test3"};

    @Override
    protected View createContentView() {
        View view = getInflater().inflate(R.layout.fm_product,null);
        tabStrip= (PagerSlidingTabStrip) view.findViewById(R.id.tabs_financial_state);
        viewPager= (ViewPager)view.findViewById(R.id.viewpager);
        return view;
    }
    @Override
    public void initTitleBar() {

    }


    @Override
    public void initData() {
        firstFragment = new RefreshFragment();
        secondFragment = new RefreshFragment();
        thirdFragment = new RefreshFragment();
        fragments = new ArrayList<>();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        // Each page gets its own Bundle carrying a "title" argument, and these values are separate
        // from the tab labels in titles.
        Bundle bundle=new Bundle();
        bundle.putString("title","ming1");
        firstFragment.setArguments(bundle);
        bundle = new Bundle();
        bundle.putString("title","ming2");
        secondFragment.setArguments(bundle);
        bundle=new Bundle();
        bundle.putString("title","ming3");
        thirdFragment.setArguments(bundle);
        adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        // A limit equal to the page count keeps every page alive while swiping, so none is
        // destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        // The strip reads its tabs from the pager's adapter, so it is attached only after
        // setAdapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void initEvent() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.logInfo(titles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {

        }
    }

    @Override
    protected void onMessage(int msgCode, Object data) {
        super.onMessage(msgCode, data);

        switch (msgCode) {
            case 1000:
                if (viewPager != null) {

                }
                break;
        }
    }

    @Override
    public String getAnalyticsName() {
        // Returns the fully qualified class name, here com.mimevan.handring.view.ViewPagerFm.
        return this.getClass().getName();
    }



    /**
     * Serves pages straight from the list it is given, and FragmentPagerAdapter calls getItem only
     * when it has no fragment cached for that position.
     */
    public   class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<BaseFm> fragments;

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        public FragmentAdapter(FragmentManager fm, ArrayList<BaseFm> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
        public BaseFm getFragment(int position) {
            return fragments.get(position);
        }
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Label for a tab position, for example position 1 yields "test2".
            return titles[position];
        }
    }
}
