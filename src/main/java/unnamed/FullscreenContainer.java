package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Opaque layer over the window that holds the fullscreen video view. It takes every touch, so the
 * page under it gets none.
 */
public class FullscreenContainer extends FrameLayout {

    public FullscreenContainer(Context context) {
        super(context);
        // Black fills whatever the video view does not cover.
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so nothing under the layer reacts.
        return true;
    }
}
