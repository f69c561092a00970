package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A text on the canvas: its words, place, paint, font, background and the matrix it is drawn
 * with. Paint and Matrix are not serializable, so their state is written as plain values and
 * rebuilt on reading; the typeface comes back with setFont.
 */
public class TextData implements DecorateData, Serializable {

	private static final long serialVersionUID = 1L;

	/** The background colour meaning "no background". */
	public static final int DEFAULT_BG_COLOR = Color.TRANSPARENT;

	public String text = "Preview Text";
	public float x, y;
	public transient Paint paint;

	private String fontName;
	private int bgColor = DEFAULT_BG_COLOR;
	private int bgAlpha = 255;
	private transient Matrix matrix;
	private transient Matrix baseMatrix;

	public TextData() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		matrix = new Matrix();
	}

	public TextData(float textSize) {
		this();
		paint.setTextSize(textSize);
	}

	public void copyFrom(TextData other) {
		text = other.text;
		x = other.x;
		y = other.y;
		paint.set(other.paint);
		fontName = other.fontName;
		bgColor = other.bgColor;
		bgAlpha = other.bgAlpha;
		matrix.set(other.matrix);
		baseMatrix = other.baseMatrix == null ? null : new Matrix(other.baseMatrix);
	}

	public String getFontName() {
		return fontName;
	}

	public void setFont(String name, Context context) {
		fontName = name;
		paint.setTypeface(FontLoader.load(context, name));
	}

	/** The background with its opacity applied; DEFAULT_BG_COLOR stays fully transparent. */
	public int getBgColor() {
		return Color.argb(Color.alpha(bgColor) * bgAlpha / 255, Color.red(bgColor),
				Color.green(bgColor), Color.blue(bgColor));
	}

	public void setBgColor(int color) {
		bgColor = color;
	}

	public int getBgAlpha() {
		return bgAlpha;
	}

	public void setBgAlpha(int alpha) {
		bgAlpha = alpha;
	}

	/** Takes the colour for the text, keeping the text's opacity, and returns the result. */
	public int getColorFor(int color) {
		int alpha = paint.getAlpha();
		paint.setColor(color);
		paint.setAlpha(alpha);
		return paint.getColor();
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public boolean isIdentity() {
		return matrix.isIdentity();
	}

	@Override
	public Transform getTransform() {
		return baseMatrix == null ? null : new Transform(matrix);
	}

	@Override
	public Matrix getBaseMatrix() {
		return baseMatrix;
	}

	/** Keeps the text's matrix relative to photoMatrix: base = inverse(photoMatrix) * matrix. */
	@Override
	public void setBaseMatrix(Matrix photoMatrix) {
		Matrix inverse = new Matrix();
		photoMatrix.invert(inverse);
		baseMatrix = new Matrix(matrix);
		baseMatrix.postConcat(inverse);
	}

	private static float[] values(Matrix m) {
		if (m == null)
			return null;
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	private static Matrix matrixOf(float[] v) {
		if (v == null)
			return null;
		Matrix m = new Matrix();
		m.setValues(v);
		return m;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(paint.getColor());
		out.writeFloat(paint.getTextSize());
		out.writeInt(paint.getTextAlign().ordinal());
		out.writeObject(values(matrix));
		out.writeObject(values(baseMatrix));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(in.readInt());
		paint.setTextSize(in.readFloat());
		paint.setTextAlign(Paint.Align.values()[in.readInt()]);
		matrix = matrixOf((float[]) in.readObject());
		baseMatrix = matrixOf((float[]) in.readObject());
	}
}
