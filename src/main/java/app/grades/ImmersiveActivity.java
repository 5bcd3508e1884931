package app.grades;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.insets.InsetsController;
import app.util.StringUtils;
import org.dorralia.tqmobclient.R;

public abstract class ImmersiveActivity extends BaseQuizActivity {

    // On models matching these patterns the back icon is shown instead of restoring the system bars
    public final boolean supportsImmersive = !(
            StringUtils.nullToEmpty(Build.MODEL).toUpperCase().contains("N915") ||
            (StringUtils.nullToEmpty(Build.MODEL).toUpperCase().contains("NOTE") && StringUtils.nullToEmpty(Build.MODEL).toUpperCase().contains("EDGE"))
    );
    public final androidx.appcompat.widget.j0_2 layoutListener = new androidx.appcompat.widget.j0_2(2, this);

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

    public void enterImmersive() {
        if (null != immersiveView) {
            this.immersive = true;
            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= 35) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                androidx.appcompat.app.p0_2 compat = new androidx.appcompat.app.p0_2(decorView);

                    InsetsController controller;
                    if (apiLevel >= 30) {
                        androidx.core.view.r2_2 controller30 = new androidx.core.view.r2_2(window.getInsetsController(), compat);
                        controller = controller30;
                        controller30.g = window;
                    } else {
                        controller = apiLevel >= 26 ? new androidx.core.view.p2(window, compat)
                                : apiLevel >= 23 ? new androidx.core.view.o2_2(window, compat)
                                : new androidx.core.view.n2_2(window, compat);
                    }
                    controller.hide(2 /* WindowInsetsCompat.Type.navigationBars() */);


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
                restoreNeeded = true;
                if (apiLevel >= 35) {
                    Window w = getWindow();
                    androidx.appcompat.app.p0_2 compat = new androidx.appcompat.app.p0_2(w.getDecorView());

                        InsetsController controller;
                        if (apiLevel >= 30) {
                            androidx.core.view.r2_2 controller30 = new androidx.core.view.r2_2(w.getInsetsController(), compat);
                            controller = controller30;
                            controller30.g = w;
                        } else {
                            controller = apiLevel >= 26 ? new androidx.core.view.p2(w, compat)
                                    : apiLevel >= 23 ? new androidx.core.view.o2_2(
                                            w, compat)
                                    : new androidx.core.view.n2_2(w, compat);
                        }
                        controller.show(2 /* WindowInsetsCompat.Type.navigationBars() */);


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
