/*
 * Radio button that can tint itself from theme colors: when the flag is on, it builds a four-entry
 * ColorStateList from the theme's activated, on-surface and surface colors and installs it as the
 * button tint through CompoundButtons. The list is built once per instance and cached in tintList,
 * so later calls reuse the same colors. On attach, the theme tint is applied only when the flag is
 * set and the button reports no tint, so a tint set elsewhere is left alone.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import res.Attr;
import res.Style;
import theme.CacheHolder;
import widget.CompoundButtons;

public final class MaterialRadioButton extends AppCompatRadioButton {
    public static final int DEFAULT_STYLE;
    /**
     * Rows pair by index with the colors built in getMaterialThemeColorsTintList: enabled and
     * checked, enabled and unchecked, disabled and checked, disabled and unchecked.
     */
    public static final int[][] STATE_LIST;
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    static {
        DEFAULT_STYLE = Style.Widget_MaterialComponents_CompoundButton_RadioButton;
        STATE_LIST = new int[][]{{ android.R.attr.state_enabled, android.R.attr.state_checked }, { android.R.attr.state_enabled, -android.R.attr.state_checked }, { -android.R.attr.state_enabled, android.R.attr.state_checked }, { -android.R.attr.state_enabled, -android.R.attr.state_checked }};
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.useMaterialThemeColors || CompoundButtons.getButtonTintList(this) != null) {
            return;
        }
        setUseMaterialThemeColors(true);
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        ColorStateList materialThemeColorsTintList = null;
        if (useMaterialThemeColors) {
            materialThemeColorsTintList = this.getMaterialThemeColorsTintList();
        }
        // Passing false installs a null tint list, which clears the button tint rather than
        // restoring an earlier one.
        CompoundButtons.setButtonTintList(this, materialThemeColorsTintList);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] colors = new int[4];
            int colorControlActivated = CacheHolder.resolveColor(this, Attr.colorControlActivated);
            int colorOnSurface = CacheHolder.resolveColor(this, Attr.colorOnSurface);
            int colorSurface = CacheHolder.resolveColor(this, Attr.colorSurface);
            // Index 0 uses the activated color at factor 1.0 and index 1 the on-surface color at
            // 0.54. Both disabled rows use the on-surface color at 0.38, so disabled checked and
            // unchecked buttons look the same.
            colors[0] = CacheHolder.layerColor(1.0f, colorSurface, colorControlActivated);
            colors[1] = CacheHolder.layerColor(0.54f, colorSurface, colorOnSurface);
            colors[2] = CacheHolder.layerColor(0.38f, colorSurface, colorOnSurface);
            colors[3] = CacheHolder.layerColor(0.38f, colorSurface, colorOnSurface);

            final int[][] states = MaterialRadioButton.STATE_LIST;
            this.tintList = new ColorStateList((int[][]) states, colors);
        }
        return this.tintList;
    }

    public MaterialRadioButton(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
    }
}
