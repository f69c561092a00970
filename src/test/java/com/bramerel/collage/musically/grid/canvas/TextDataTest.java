/*
 * Checks that TextData survives Java serialization with its text, position, paint and matrices
 * intact, and that its stored base matrix lets a text follow a moved photo. Serialization is done
 * with ObjectOutputStream through serialize(), whose bytes are read back with ObjectInputStream.
 */
package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDataTest {

	@Test
	public void serializationKeepsEverything() throws Exception {
		TextData data = new TextData(42);
		data.text = "Saved";
		data.x = 12;
		data.y = 34;
		data.getColorFor(Color.RED);
		data.paint.setAlpha(77);
		data.paint.setTextAlign(Paint.Align.RIGHT);
		data.setBgColor(Color.BLUE);
		data.setBgAlpha(66);
		data.getMatrix().setRotate(30);
		data.setBaseMatrix(new Matrix());
		// Comparing the bytes of the copy with these bytes catches any field that was lost or
		// rebuilt differently on reading.
		byte[] bytes = serialize(data);
		TextData copy = (TextData) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		// the copy writes the same bytes: every field and the rebuilt paint and matrices came back
		assertArrayEquals(bytes, serialize(copy));
		assertEquals(data.paint.getColor(), copy.paint.getColor());
		assertEquals(data.getMatrix(), copy.getMatrix());
	}

	static byte[] serialize(TextData data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(data);
		return bytes.toByteArray();
	}

	@Test
	public void baseMatrixFollowsThePhoto() {
		TextData data = new TextData();
		// A new TextData has no transform until a base matrix is set.
		assertNull(data.getTransform());
		data.getMatrix().setRotate(30);
		data.getMatrix().postTranslate(10, 20);
		Matrix photo = new Matrix();
		photo.setScale(2, 2);
		photo.postTranslate(5, 5);
		data.setBaseMatrix(photo);
		// Once the photo matrix is set as base, the transform reads back equal to the text's own
		// matrix.
		assertEquals(data.getMatrix(), data.getTransform());

		// Maps (7, 3) with the text matrix, then with the stored base matrix followed by the photo
		// moved 100 px right; the result must be the same point shifted by exactly (100, 0).
		float[] expected = { 7, 3 }, actual = { 7, 3 };
		data.getMatrix().mapPoints(expected);
		photo.postTranslate(100, 0);
		Transform moved = new Transform(data.getBaseMatrix());
		moved.postConcat(photo);
		moved.mapPoints(actual);
		assertEquals(expected[0] + 100, actual[0], 0.001f);
		assertEquals(expected[1], actual[1], 0.001f);
	}
}
