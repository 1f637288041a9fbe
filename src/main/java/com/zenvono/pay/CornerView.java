/*
 * A FrameLayout with a white rounded background whose outline clips its children to the same
 * corners.
 */
package com.zenvono.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/**
 * 圆角容器：浅色背景，子View按圆角裁剪
 */
public class CornerView extends FrameLayout {

    private final GradientDrawable background = new GradientDrawable();

    public CornerView(Context context) {
        super(context);
        background.setColor(Color.WHITE);
        setBackground(background);
        setClipToOutline(true);
    }

    /**
     * @param radius 圆角半径(dp)
     */
    public void setCorner(float radius) {
        // Converts dp to pixels: 8 dp at density 2.0 gives 16 px.
        background.setCornerRadius(radius * getResources().getDisplayMetrics().density);
        // Refreshes the clip outline so children follow the new radius.
        invalidateOutline();
    }
}
