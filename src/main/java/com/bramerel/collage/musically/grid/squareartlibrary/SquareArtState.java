package com.bramerel.collage.musically.grid.squareartlibrary;

/**
 * The effect parameters last applied, so the effect screen reopens with them.
 */
public class SquareArtState {
    public final EffectParameters parameters = new EffectParameters();

    public SquareArtState() {
    }

    public SquareArtState(SquareArtState other) {
        parameters.copyFrom(other.parameters);
    }
}
