/*
 * Base activity that hides and restores the system bars around a chosen view. setupImmersiveView
 * must run first: it stores the view, wires the exit and back icons to ClickHandler instances and
 * registers a system UI listener. enterImmersive and exitImmersive then toggle the immersive flag,
 * which the global layout listener reads to re-hide bars below API 35. From API 35 the insets
 * controller handles only the navigation bars, while older levels set legacy visibility flags on
 * the view. onDestroy removes the layout listener only if layoutListenerAdded says it was attached
 * to layoutRoot.
 */
package app.grades;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

public abstract class ImmersiveActivity extends BaseQuizActivity {

    // On models matching these patterns the back icon is shown instead of restoring the system bars
    public final boolean supportsImmersive = !(
            StringUtils.nullToEmpty(Build.MODEL).toUpperCase().contains("N915") ||
            (StringUtils.nullToEmpty(Build.MODEL).toUpperCase().contains("NOTE") && StringUtils.nullToEmpty(Build.MODEL).toUpperCase().contains("EDGE"))
    );
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        // Bars that came back while immersive (e.g. with the keyboard) are hidden again.
        if (this.immersive && this.immersiveView != null && Build.VERSION.SDK_INT < 35
                && this.immersiveView.getSystemUiVisibility() != 3846) {
            this.immersiveView.setSystemUiVisibility(3846);
        }
    };

    /**
     * Always true for every subclass, since the method is final.
     */
    @Override
    public final boolean isDarkStatusBar() {
        return true;
    }

    public boolean layoutListenerAdded = false;
    public View fullscreenExitIcon;
    public ViewGroup layoutRoot;

    public View immersiveView;
    public View backIcon;
    public boolean immersive = false;
    public boolean restoreNeeded = false;

    /**
     * Nothing happens to the bars until setupImmersiveView has stored a view, but the back icon is
     * hidden either way.
     */
    public void enterImmersive() {
        if (null != immersiveView) {
            this.immersive = true;
            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= 35) {
                Window window = getWindow();
                View decorView = window.getDecorView();

                    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
                    controller.hide(WindowInsetsCompat.Type.navigationBars());


            } else {
                immersiveView.setSystemUiVisibility(3846);
            }
        }
        if (null != backIcon) {
            backIcon.setVisibility(View.GONE);
        }
    }

    public void exitImmersive() {
        if (null != immersiveView) {
            this.immersive = false;
            if (supportsImmersive) {
                int apiLevel = Build.VERSION.SDK_INT;
                // restoreNeeded is raised only on supported models; on the other models the bars
                // are left alone and only the back icon changes.
                restoreNeeded = true;
                if (apiLevel >= 35) {
                    Window w = getWindow();

                        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(w, w.getDecorView());
                        controller.show(WindowInsetsCompat.Type.navigationBars());


                } else {
                    immersiveView.setSystemUiVisibility(1792);
                }
                        } else {
                if (null != backIcon) {
                    backIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (layoutListenerAdded) {
            layoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Call this after the content view is set, since both icons are looked up by id; an icon
     * missing from the layout simply gets no handler.
     */
    public void setupImmersiveView(View view) {
        this.immersiveView = view;
        this.fullscreenExitIcon = findViewById(R.id.icon_fullscreen_exit);
        this.backIcon = findViewById(R.id.icon_back);
        if (null != fullscreenExitIcon) {
            fullscreenExitIcon.setOnClickListener(new ClickHandler(this, 0));
        }
        if (null != backIcon) {
            backIcon.setOnClickListener(new ClickHandler(this, 1));
        }
        view.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
    }

}
