/*
 * Keeps at most one floating button, in the static floatView, for the activity passed to attach.
 * attach, hide and release decide which button exists and whether it is on screen. setInitLocation
 * and setRedIconStatus store settings that show() and updateRedIcon read. Each FloatView records
 * the wanted state in showing at once, on the caller's thread, and posts the view work to the
 * activity's UI thread. Each posted runnable rechecks showing, so a show and a dismiss made close
 * together end in the state of the later call.
 */
package com.kwai.opensdk.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.opensdk.FloatViewInitLocation;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.util.ResourceUtil;

/**
 * 游戏内悬浮按钮：加在当前 Activity 的内容视图上，点击打开用户中心。同一时间只有一个。
 */
public final class FloatViewManager {

    /**
     * Replaced by attach and cleared by release, both under the class lock.
     */
    public static FloatView floatView;
    /**
     * Never null, because setInitLocation ignores null; this keeps the switch in gravityOf from
     * ever receiving null.
     */
    private static FloatViewInitLocation initLocation = FloatViewInitLocation.LEFT_TOP;
    /**
     * Kept here rather than in FloatView, so a button created after setRedIconStatus still shows
     * the current dot state.
     */
    private static boolean redIconShown;

    private FloatViewManager() {
    }

    /**
     * Removes any earlier button and makes a new one for this activity; show() puts it on screen.
     */
    public static synchronized FloatView attach(Activity activity) {
        // The old button is dismissed first, so a button on a previous activity does not stay
        // behind.
        if (floatView != null) {
            floatView.dismiss();
        }
        floatView = new FloatView(activity);
        return floatView;
    }

    public static synchronized void hide(Activity activity) {
        // A hide from any activity other than the current button's owner does nothing. The
        // reference is kept, so a later show() can add the button again.
        if (floatView != null && floatView.activity == activity) {
            floatView.dismiss();
        }
    }

    public static synchronized void release() {
        if (floatView != null) {
            // Dropped after dismissing, so the next attach starts fresh and a later hide has
            // nothing to match.
            floatView.dismiss();
            floatView = null;
        }
    }

    /**
     * Used by the next show(); a button already on screen keeps its place.
     */
    public static void setInitLocation(FloatViewInitLocation location) {
        // Not under the class lock. show() reads the value once, at the moment it is called.
        if (location != null) {
            initLocation = location;
        }
    }

    public static synchronized void setRedIconStatus(boolean show) {
        redIconShown = show;
        if (floatView != null) {
            floatView.updateRedIcon();
        }
    }

    private static int gravityOf(FloatViewInitLocation location) {
        int horizontal = Gravity.LEFT;
        int vertical = Gravity.TOP;
        // For example, RIGHT_CENTER gives RIGHT | CENTER_VERTICAL, and LEFT_TOP or any unlisted
        // value keeps LEFT | TOP.
        switch (location) {
            case LEFT_CENTER:
                vertical = Gravity.CENTER_VERTICAL;
                break;
            case LEFT_BOTTOM:
                vertical = Gravity.BOTTOM;
                break;
            case RIGHT_TOP:
                horizontal = Gravity.RIGHT;
                break;
            case RIGHT_CENTER:
                horizontal = Gravity.RIGHT;
                vertical = Gravity.CENTER_VERTICAL;
                break;
            case RIGHT_BOTTOM:
                horizontal = Gravity.RIGHT;
                vertical = Gravity.BOTTOM;
                break;
            default:
                break;
        }
        return horizontal | vertical;
    }

    public static final class FloatView {
        private final Activity activity;
        /**
         * Set and cleared only on the UI thread; it is non-null only while the button is in the
         * content view.
         */
        private View view;
        /**
         * The wanted state, written on any thread before the UI work is posted.
         */
        private boolean showing;

        private FloatView(Activity activity) {
            this.activity = activity;
        }

        /**
         * A button left on a closed activity no longer counts, so another one can be shown.
         */
        public boolean isShowing() {
            return showing && !activity.isFinishing() && !activity.isDestroyed();
        }

        /**
         * Marks the button showing at once and adds it on the UI thread, so a second call made
         * before that runs sees it as showing.
         */
        public void show() {
            showing = true;
            // Read now, so a setInitLocation made after this call does not move this button.
            final int gravity = gravityOf(initLocation);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips when a dismiss came in between, when an earlier show already added the
                    // view, or when the activity is closing.
                    if (!showing || view != null || activity.isFinishing()) {
                        return;
                    }
                    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                    // Inflated against the content view only to get its layout parameters; addView
                    // below attaches it with the gravity.
                    view = LayoutInflater.from(activity).inflate(
                            ResourceUtil.getLayoutId(activity, "kwai_float_view"), content, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KwaiAPIFactory.createKwaiAPI().showUserCenter(activity);
                        }
                    });
                    content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
                    // Applies the stored dot state to the new view; a setRedIconStatus made before
                    // this point had no view to change.
                    updateRedIcon();
                }
            });
        }

        private void dismiss() {
            showing = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes the view only if no show() followed this dismiss. If one did, the
                    // view stays, and that show's runnable finds it already present.
                    if (view != null && !showing) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        view = null;
                    }
                }
            });
        }

        private void updateRedIcon() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        // redIconShown is read when the runnable runs, so the latest setting wins.
                        // When there is no view yet, the call does nothing.
                        view.findViewById(ResourceUtil.getId(activity, "kwai_float_red_dot"))
                                .setVisibility(redIconShown ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }
}
