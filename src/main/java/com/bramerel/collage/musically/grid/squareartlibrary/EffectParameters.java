package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import lib.image.editor.common.tools.tiltshift.TiltParameters;

/**
 * What the effect screen applies: the selected list items, the tilt-shift and the nine
 * adjustments. Each adjustment is kept as its seek bar progress (0 to 100) and turned into the
 * value the render uses by its setter; 50 is neutral, except blur and sharpen, which start at 0.
 */
public class EffectParameters implements Parcelable {
    public int filterIndex;
    public int borderIndex;
    public int textureIndex;
    public int overlayIndex;
    public int previewIndex;
    /** Which adjustment the seek bar edits: 0 brightness, 1 contrast, 2 temperature, 3 saturation,
     *  4 tint, 5 sharpen, 6 blur, 7 highlights, 8 shadows. */
    public int currentAdjustment;
    public TiltParameters tiltParameters;
    /** -100 to 100, added to each channel */
    public int brightnessValue;
    /** -50 to 50, per cent of contrast added */
    public int contrastValue;
    /** -1 to 1 */
    public float highlightsValue;
    /** -1 to 1 */
    public float shadowsValue;
    /** 0 to 1, the share of the blurred picture laid over it */
    public float blurValue;
    public int saturationProgress;
    private int brightness;
    private int contrast;
    private int temperature;
    private int tint;
    private int sharpen;
    private int blur;
    private int highlights;
    private int shadows;

    public EffectParameters() {
        reset();
    }

    protected EffectParameters(Parcel in) {
        setAll(in.createIntArray());
        tiltParameters = in.readParcelable(TiltParameters.class.getClassLoader());
    }

    public static final Creator<EffectParameters> CREATOR = new Creator<EffectParameters>() {
        @Override
        public EffectParameters createFromParcel(Parcel in) {
            return new EffectParameters(in);
        }

        @Override
        public EffectParameters[] newArray(int size) {
            return new EffectParameters[size];
        }
    };

    /** Back to no filter, border, texture, overlay or tilt-shift and neutral adjustments. */
    public void reset() {
        setAll(new int[]{0, 0, 0, 0, 0, currentAdjustment, 50, 50, 50, 50, 50, 0, 0, 50, 50});
        tiltParameters = new TiltParameters();
    }

    public void copyFrom(EffectParameters other) {
        setAll(other.values());
        tiltParameters = other.tiltParameters == null ? null : new TiltParameters(other.tiltParameters);
    }

    /** Whether any item, adjustment or the tilt-shift differs; the edited adjustment does not count. */
    public boolean differsFrom(EffectParameters other) {
        int[] mine = values();
        int[] theirs = other.values();
        mine[5] = theirs[5];
        return !Arrays.equals(mine, theirs) || !Arrays.equals(marshall(tiltParameters), marshall(other.tiltParameters));
    }

    private static byte[] marshall(TiltParameters tilt) {
        if (tilt == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        tilt.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private int[] values() {
        return new int[]{filterIndex, borderIndex, textureIndex, overlayIndex, previewIndex, currentAdjustment,
                brightness, contrast, temperature, saturationProgress, tint, sharpen, blur, highlights, shadows};
    }

    private void setAll(int[] values) {
        filterIndex = values[0];
        borderIndex = values[1];
        textureIndex = values[2];
        overlayIndex = values[3];
        previewIndex = values[4];
        currentAdjustment = values[5];
        setBrightness(values[6]);
        setContrast(values[7]);
        setTemperature(values[8]);
        setSaturation(values[9]);
        setTint(values[10]);
        setSharpen(values[11]);
        setBlur(values[12]);
        setHighlights(values[13]);
        setShadows(values[14]);
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int progress) {
        brightness = progress;
        brightnessValue = (progress - 50) * 2;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int progress) {
        contrast = progress;
        contrastValue = progress - 50;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int progress) {
        temperature = progress;
    }

    /** -50 (cool) to 50 (warm), added to red and taken from blue */
    public int getTemperatureValue() {
        return temperature - 50;
    }

    public void setSaturation(int progress) {
        saturationProgress = progress;
    }

    /** 0 (gray) to 2, 1 keeps the colours */
    public float getSaturationValue() {
        return saturationProgress / 50.0F;
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int progress) {
        tint = progress;
    }

    /** -50 (magenta) to 50 (green), added to green */
    public int getTintValue() {
        return tint - 50;
    }

    public int getSharpen() {
        return sharpen;
    }

    public void setSharpen(int progress) {
        sharpen = progress;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int progress) {
        blur = progress;
        blurValue = progress / 100.0F;
    }

    public int getHighlights() {
        return highlights;
    }

    public void setHighlights(int progress) {
        highlights = progress;
        highlightsValue = (progress - 50) / 50.0F;
    }

    public int getShadows() {
        return shadows;
    }

    public void setShadows(int progress) {
        shadows = progress;
        shadowsValue = (progress - 50) / 50.0F;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(values());
        dest.writeParcelable(tiltParameters, flags);
    }
}
