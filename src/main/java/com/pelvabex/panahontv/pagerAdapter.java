package com.pelvabex.panahontv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The three intro pages of the welcome screen. The views on them carry the ids that
 * ParallaxPageTransformer moves.
 */
public class pagerAdapter extends FragmentPagerAdapter {

    private static final int[] pages = {
            R.layout.intro_page1,
            R.layout.intro_page2,
            R.layout.intro_page3
    };

    public pagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return introPage.newInstance(position);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    /**
     * One intro page. The page number travels in the arguments, so a page the system recreates
     * through the no-argument constructor shows the same layout.
     */
    public static class introPage extends Fragment {

        private static final String ARG_PAGE = "page";

        public introPage() {
        }

        static introPage newInstance(int page) {
            introPage fragment = new introPage();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            int page = getArguments().getInt(ARG_PAGE);
            return inflater.inflate(pages[page], container, false);
        }
    }
}
