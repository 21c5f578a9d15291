/*
 * Wraps one packed ARGB int, built either from that int, from 0–255 channels with alpha defaulting
 * to 255, or from 0–1 floats. Channels are read back through android.graphics.Color helpers. Each
 * alias field refers to the same instance as its named constant.
 */
package color;

import android.graphics.Color;

/**
 * A 32 bit ARGB color value
 */
public class ArgbColor {
    public final static ArgbColor WHITE = new ArgbColor(255, 255, 255);
    public final static ArgbColor LIGHT_GRAY = new ArgbColor(192, 192, 192);
    public final static ArgbColor GRAY = new ArgbColor(128, 128, 128);
    public final static ArgbColor DARK_GRAY = new ArgbColor(64, 64, 64);
    public final static ArgbColor BLACK = new ArgbColor(0, 0, 0);
    public final static ArgbColor RED = new ArgbColor(255, 0, 0);
    public final static ArgbColor PINK = new ArgbColor(255, 175, 175);
    public final static ArgbColor ORANGE = new ArgbColor(255, 200, 0);
    public final static ArgbColor YELLOW = new ArgbColor(255, 255, 0);
    public final static ArgbColor GREEN = new ArgbColor(0, 255, 0);
    public final static ArgbColor MAGENTA = new ArgbColor(255, 0, 255);
    public final static ArgbColor CYAN = new ArgbColor(0, 255, 255);
    public final static ArgbColor BLUE = new ArgbColor(0, 0, 255);

    public final static ArgbColor WHITE_ALIAS = WHITE;
    public final static ArgbColor LIGHT_GRAY_ALIAS = LIGHT_GRAY;
    public final static ArgbColor GRAY_ALIAS = GRAY;
    public final static ArgbColor DARK_GRAY_ALIAS = DARK_GRAY;
    public final static ArgbColor BLACK_ALIAS = BLACK;
    public final static ArgbColor RED_ALIAS = RED;
    public final static ArgbColor PINK_ALIAS = PINK;
    public final static ArgbColor ORANGE_ALIAS = ORANGE;
    public final static ArgbColor YELLOW_ALIAS = YELLOW;
    public final static ArgbColor GREEN_ALIAS = GREEN;
    public final static ArgbColor MAGENTA_ALIAS = MAGENTA;
    public final static ArgbColor CYAN_ALIAS = CYAN;
    public final static ArgbColor BLUE_ALIAS = BLUE;

    public ArgbColor(int argb) {
        this.argb = argb;
    }

    public ArgbColor(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public ArgbColor(int r, int g, int b, int a) {
        // Color.argb packs each channel into its own byte, alpha highest; (255,0,0) with alpha 255
        // packs to 0xFFFF0000.
        this.argb = Color.argb(a, r, g, b);
    }

    public ArgbColor(float r, float g, float b) {
        // Each float is scaled by 255 and truncated, not rounded: 0.5 gives 127 and 1.0 gives 255,
        // and Color.rgb sets alpha to 255.
        this.argb = Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    /**
     * Public and mutable, so assigning it changes the colour for every holder of this instance,
     * including the shared constants.
     */
    public int argb;

    public int getAlpha() {
        return Color.alpha(argb);
    }


    public int getBlue() {
        return Color.blue(argb);
    }

    public int getGreen() {
        return Color.green(argb);
    }

    public int getRed() {
        return Color.red(argb);
    }

    /**
     * Fills and returns the caller's array when given and allocates a three-element one only for
     * null, so one array can be reused across calls; GRAY yields about 0.502 per channel.
     */
    public float[] toFloatRgb(float[] result){
        if(result==null){
            result = new float[3];
        }
        result[0] = getRed() / 255f;
        result[1] = getGreen() / 255f;
        result[2] = getBlue() / 255f;
        return result;
    }
}
