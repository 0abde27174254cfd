package com.tellano.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through its centre, like a card. Directions: 1 turns out
 * to the left (0 to -90 degrees), 3 turns out to the right (0 to 90), 0 turns in from the right
 * (90 to 0), 2 turns in from the left (-90 to 0).
 */
public class RotateAnimation extends Animation {

	/**
	 * Each turn lasts 300 ms.
	 */
	private static final long DURATION = 300;

	private final float centerX;
	private final float centerY;
	private final float fromDegrees;
	private final float toDegrees;
	private Camera camera;

	public RotateAnimation(float centerX, float centerY, int direction) {
		this.centerX = centerX;
		this.centerY = centerY;
		switch (direction) {
		case 1:
			fromDegrees = 0;
			toDegrees = -90;
			break;
		case 3:
			fromDegrees = 0;
			toDegrees = 90;
			break;
		case 0:
			fromDegrees = 90;
			toDegrees = 0;
			break;
		// Every direction other than 0, 1 and 3 turns in from the left.
		default:
			fromDegrees = -90;
			toDegrees = 0;
			break;
		}
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, direction 0 halfway through gives 90 + (0 - 90) * 0.5 = 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep rotateY from adding up from frame to frame.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The matrix moves the centre to the origin, rotates, and moves it back, so the turn is
		// about (centerX, centerY) and not the view's corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
