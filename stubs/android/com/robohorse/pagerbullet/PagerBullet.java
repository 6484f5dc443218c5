// Stand-in for PagerBullet (no registry serves the library): holds a ViewPager with the adapter it is given; draws no bullets.
package com.robohorse.pagerbullet;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PagerBullet extends FrameLayout {
    private final ViewPager viewPager;

    public PagerBullet(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter adds its pages to the pager by the pager's id.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter adapter) { viewPager.setAdapter(adapter); }

    /** The stand-in has no bullets to redraw. */
    public void invalidateBullets() {}
}
