/*
 * Maps each page's offset to its alpha: position -0.25 gives 0.75, and Math.max holds 1.5 at 0
 * rather than -0.5.
 */
package peltator.ad.android.apkbackup;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the main pager's pages as they scroll: a page is opaque when centred and clear one page
 * width away.
 */
class TabPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
