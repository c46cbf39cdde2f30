// Stand-in for AutoLayout's com.zhy.autolayout.utils.AutoUtils: scales a view's fixed width and
// height (its LayoutParams, in pixels of a 720x1280 design) to the screen's size. Sizes that are not
// fixed (match_parent, wrap_content) and views without LayoutParams are left as they are.
package com.zhy.autolayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {

    /**
     * The design size is fixed here, whereas AutoLayout reads it from the manifest's design_width
     * and design_height meta-data.
     */
    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        if (lp.width > 0) {
            lp.width = lp.width * dm.widthPixels / DESIGN_WIDTH;
        }
        if (lp.height > 0) {
            lp.height = lp.height * dm.heightPixels / DESIGN_HEIGHT;
        }
        view.setLayoutParams(lp);
    }
}
