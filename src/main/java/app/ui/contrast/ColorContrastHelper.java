/*
 * Tints theme surface colors by elevation. When the theme enables it, a background matching the
 * surface color is blended toward a scrim color by a fraction that grows with the logarithm of
 * elevation, then lightly overlaid with a second color. applyOverlay is the entry point and
 * returns any other color unchanged; compositeOverlay gets its blend fraction from
 * computeOverlayAlpha.
 */
package app.ui.contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import attrs.ThemeAttrIds;
import colors.ThemeColors;
import theme.ThemeAttributes;

public class ColorContrastHelper {
    /**
     * Rounds to 5, the alpha out of 255 used for the extra overlay color.
     */
    private static final int overlayAlpha = (int) Math.round(5.1000000000000005);
    private final boolean enabled;
    private final int scrimColor;
    private final int overlayColor;
    private final int surfaceColor;
    private final float density;

    /**
     * Missing theme attributes fall back to disabled and to color 0, and a zero overlayColor later
     * skips the overlay step.
     */
    public ColorContrastHelper(Context context) {
        this(ThemeAttributes.resolveBoolean(context, ThemeAttrIds.overlayEnabled, false),
                ThemeColors.resolveColor(context, ThemeAttrIds.scrimColor, 0),
                ThemeColors.resolveColor(context, ThemeAttrIds.overlayColor, 0),
                ThemeColors.resolveColor(context, ThemeAttrIds.surfaceColor, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ColorContrastHelper(boolean enabled, int scrimColor, int overlayColor, int surfaceColor, float density) {
        this.enabled = enabled;
        this.scrimColor = scrimColor;
        this.overlayColor = overlayColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    private boolean isSurfaceColor(int backgroundColor) {
        // The background's alpha is ignored, but surfaceColor is compared as resolved, so a
        // translucent surfaceColor can never match.
        return ColorUtils.setAlphaComponent(backgroundColor, 255) == surfaceColor;
    }

    public float computeOverlayAlpha(float elevation) {
        if (density <= 0 || elevation <= 0) {
            return 0;
        }
        // Elevation arrives in pixels and is converted to dp first. Example: 8 px at density 2 is
        // 4 dp, and ln(5)*4.5+2 ≈ 9.24 percent, so the result is about 0.092.
        float elevationDp = elevation / density;
        float overlayPercent = (float) Math.log1p(elevationDp) * 4.5f + 2f;
        return Math.min(overlayPercent / 100f, 1f);
    }

    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayProgress = computeOverlayAlpha(elevation);
        int alpha = Color.alpha(backgroundColor);
        int rgb = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int resultColor = ThemeColors.blend(rgb, scrimColor, overlayProgress);
        if (overlayProgress > 0 && overlayColor != 0) {
            int opaqueOverlay = ColorUtils.setAlphaComponent(overlayColor, overlayAlpha);
            resultColor = ThemeColors.composite(resultColor, opaqueOverlay);
        }
        // Restores the input's original alpha, so a translucent background stays translucent after
        // the blend.
        return ColorUtils.setAlphaComponent(resultColor, alpha);
    }

    public int applyOverlay(int backgroundColor, float elevation) {
        if (!enabled || !isSurfaceColor(backgroundColor)) {
            return backgroundColor;
        }
        return compositeOverlay(backgroundColor, elevation);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
