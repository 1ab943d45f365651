package app.elrenor.zdepthshadowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ZDepthShadowLayout library view, which no registry serves: a plain FrameLayout
 * that draws no shadow.
 */
public class ZDepthShadowLayout extends FrameLayout {

    public ZDepthShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
