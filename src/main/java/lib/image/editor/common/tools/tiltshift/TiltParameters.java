package lib.image.editor.common.tools.tiltshift;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tilt-shift focus: its shape, plus centre and size relative to the image, so one set of
 * parameters fits the preview and the full-size image alike.
 */
public class TiltParameters implements Parcelable
{
  public enum Mode { NONE, LINEAR, RADIAL }

  public Mode mode = Mode.NONE;
  /** Focus centre as a fraction of the image width and height. */
  public float centerX = 0.5F;
  public float centerY = 0.5F;
  /** Half the height of the sharp band, or the radius of the sharp circle, as a fraction of the
   *  shorter image side; the blur fades in over the same distance again. */
  public float size = 0.15F;
  /** Direction of the band in degrees, 0 being horizontal. */
  public float angle = 0.0F;

  public TiltParameters() {}

  public TiltParameters(TiltParameters other)
  {
    this.mode = other.mode;
    this.centerX = other.centerX;
    this.centerY = other.centerY;
    this.size = other.size;
    this.angle = other.angle;
  }

  protected TiltParameters(Parcel in)
  {
    this.mode = Mode.values()[in.readInt()];
    this.centerX = in.readFloat();
    this.centerY = in.readFloat();
    this.size = in.readFloat();
    this.angle = in.readFloat();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(this.mode.ordinal());
    dest.writeFloat(this.centerX);
    dest.writeFloat(this.centerY);
    dest.writeFloat(this.size);
    dest.writeFloat(this.angle);
  }

  public static final Parcelable.Creator<TiltParameters> CREATOR = new Parcelable.Creator<TiltParameters>()
  {
    @Override
    public TiltParameters createFromParcel(Parcel in)
    {
      return new TiltParameters(in);
    }

    @Override
    public TiltParameters[] newArray(int size)
    {
      return new TiltParameters[size];
    }
  };
}
