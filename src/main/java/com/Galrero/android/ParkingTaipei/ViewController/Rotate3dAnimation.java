/*
 * Animates a view turning about a vertical axis with perspective: applyTransformation builds each
 * frame's matrix from a Camera rotation moved onto a pivot, rotate plays a single quarter turn,
 * and applyRotation chains a quarter turn out and one back in, calling the listener in between so
 * the view's content can change while it is edge-on.
 */
package com.Galrero.android.ParkingTaipei.ViewController;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through a pivot, with perspective.
 */
public class Rotate3dAnimation extends Animation {
	private float mFromDegrees;
	private float mToDegrees;
	private float mCenterX;
	private float mCenterY;
	private Camera mCamera;

	/**
	 * Receives the moment a flip has turned the view edge-on, to change what it shows.
	 */
	public interface RotateAnimationListener {
		public void onDisplayNext();
	}

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is made here, so applyTransformation relies on initialize having run first,
		// which the animation framework does.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in the interpolated time: from 90 to 0, a time of 0.5 gives 45 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore leave the Camera unrotated, so each frame's angle is absolute rather
		// than added to the last one.
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The Camera turns about the origin; shifting the pivot to the origin first and back
		// afterwards makes the turn happen about the pivot.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}

	/**
	 * Turns the view in from edge-on, or out to edge-on when isClose is set.
	 * 
	 * @param pivotX The pivot as a fraction of the view's width.
	 * @param pivotY The pivot as a fraction of the view's height.
	 */
	public static void rotate(View view, float pivotX, float pivotY, long duration,
			boolean isClose, Animation.AnimationListener listener) {
		float centerX = view.getWidth() * pivotX;
		float centerY = view.getHeight() * pivotY;
		Rotate3dAnimation animation;
		if (isClose) {
			animation = new Rotate3dAnimation(0, 90, centerX, centerY);
		} else {
			animation = new Rotate3dAnimation(90, 0, centerX, centerY);
		}
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/**
	 * Flips the view: it turns out to edge-on, listener changes what it shows, and it turns back
	 * in. Each half takes half the duration.
	 */
	public static void applyRotation(final View view, float pivotX, float pivotY,
			final long duration, final RotateAnimationListener listener) {
		final float centerX = view.getWidth() * pivotX;
		final float centerY = view.getHeight() * pivotY;
		Rotate3dAnimation out = new Rotate3dAnimation(0, 90, centerX, centerY);
		// Integer division: a duration of 301 gives two halves of 150.
		out.setDuration(duration / 2);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onDisplayNext();
				// Starting at -90 instead of 90 keeps the view turning the same way rather than
				// swinging back.
				Rotate3dAnimation in = new Rotate3dAnimation(-90, 0, centerX, centerY);
				in.setDuration(duration / 2);
				view.startAnimation(in);
			}
		});
		view.startAnimation(out);
	}
}
