package com.pelvabex.panahontv;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves chosen views of a page sideways while the page scrolls. A view is shifted by
 * page width x position x factor: the enter factor while its page comes in (0 < position < 1),
 * the exit factor while it leaves (-1 < position < 0). PARALLAX_EFFECT_NONE as a factor leaves
 * the view where it is for that direction.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    static final float PARALLAX_EFFECT_NONE = -101.1986f;

    private final List<ParallaxTransformInformation> mViewsToParallax =
            new ArrayList<ParallaxTransformInformation>();

    public ParallaxPageTransformer() {
    }

    public ParallaxPageTransformer addViewToParallax(ParallaxTransformInformation viewInfo) {
        mViewsToParallax.add(viewInfo);
        return this;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        for (ParallaxTransformInformation info : mViewsToParallax) {
            View view = page.findViewById(info.resource);
            if (view == null) {
                continue;
            }
            if (position == 0) {
                view.setTranslationX(0);
            } else if (position > 0 && position < 1) {
                if (info.parallaxEnterEffect != PARALLAX_EFFECT_NONE) {
                    view.setTranslationX(pageWidth * position * info.parallaxEnterEffect);
                }
            } else if (position > -1 && position < 0) {
                if (info.parallaxExitEffect != PARALLAX_EFFECT_NONE) {
                    view.setTranslationX(pageWidth * position * info.parallaxExitEffect);
                }
            }
        }
    }

    /**
     * The id of a view to move, and its factors for a page coming in and a page going out.
     */
    public static class ParallaxTransformInformation {
        int resource;
        float parallaxEnterEffect;
        float parallaxExitEffect;

        public ParallaxTransformInformation(int viewResId, float parallaxEnter, float parallaxExit) {
            this.resource = viewResId;
            this.parallaxEnterEffect = parallaxEnter;
            this.parallaxExitEffect = parallaxExit;
        }
    }
}
