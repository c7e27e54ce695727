package base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the web page's input field above the soft keyboard in landscape: the content view is
 * resized to the window's visible frame whenever the layout changes.
 */
public class WebViewLayoutHelper {
    public static void attach(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        if (child == null) {
            return;
        }
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            child.getWindowVisibleDisplayFrame(visible);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (visible.height() > 0 && params.height != visible.height()) {
                params.height = visible.height();
                child.requestLayout();
            }
        });
    }
}
