package blur.lib.base.core;

/**
 * Size of the blurred result and the blur radius in pixels.
 */
public class Options {
    public int width;
    public int height;
    public int radius;
}
