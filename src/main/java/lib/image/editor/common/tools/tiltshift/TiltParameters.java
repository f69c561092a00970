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

  public TiltParameters(TiltParameters paramTiltParameters)
  {
    this.mode = paramTiltParameters.mode;
    this.centerX = paramTiltParameters.centerX;
    this.centerY = paramTiltParameters.centerY;
    this.size = paramTiltParameters.size;
    this.angle = paramTiltParameters.angle;
  }

  protected TiltParameters(Parcel paramParcel)
  {
    this.mode = Mode.values()[paramParcel.readInt()];
    this.centerX = paramParcel.readFloat();
    this.centerY = paramParcel.readFloat();
    this.size = paramParcel.readFloat();
    this.angle = paramParcel.readFloat();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.mode.ordinal());
    paramParcel.writeFloat(this.centerX);
    paramParcel.writeFloat(this.centerY);
    paramParcel.writeFloat(this.size);
    paramParcel.writeFloat(this.angle);
  }

  public static final Parcelable.Creator<TiltParameters> CREATOR = new Parcelable.Creator<TiltParameters>()
  {
    @Override
    public TiltParameters createFromParcel(Parcel paramParcel)
    {
      return new TiltParameters(paramParcel);
    }

    @Override
    public TiltParameters[] newArray(int paramInt)
    {
      return new TiltParameters[paramInt];
    }
  };
}
