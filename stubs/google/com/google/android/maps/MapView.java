/*
 * Stand-in for Google Maps API v1's MapView (a renderer that can't run here): it draws no tiles,
 * only its overlays, in Web Mercator (256 pixel tiles, zoom 1 the whole world). A drag pans the
 * map, a tap goes to the overlays from the top one down, and the built-in zoom controls zoom it.
 * The host draws no frames, so after each move the stand-in draws the frame that a renderer would.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final int MAX_ZOOM = 21;

	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);
	private float mTouchX;
	private float mTouchY;
	private boolean mIsDragging;

	private Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		// Any context is accepted; the real view throws IllegalArgumentException unless created
		// inside a MapActivity.
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	int setCamera(GeoPoint center, int zoom) {
		mCenter = center;
		mZoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
		invalidate();
		removeCallbacks(mFrame);
		post(mFrame);
		return mZoom;
	}

	public int getLatitudeSpan() {
		Projection projection = getProjection();
		return projection.fromPixels(0, 0).getLatitudeE6()
				- projection.fromPixels(0, getHeight()).getLatitudeE6();
	}

	public int getLongitudeSpan() {
		Projection projection = getProjection();
		return projection.fromPixels(getWidth(), 0).getLongitudeE6()
				- projection.fromPixels(0, 0).getLongitudeE6();
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on) {
			// These controls stay shown, a second true adds another set and false removes none;
			// the real ones appear on touch and hide again.
			ZoomControls controls = new ZoomControls(getContext());
			controls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomIn();
				}
			});
			controls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomOut();
				}
			});
			addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
	}

	public Projection getProjection() {
		final double world = 256 * Math.pow(2, mZoom - 1);
		final double centerX = x(mCenter) * world - getWidth() / 2.0;
		final double centerY = y(mCenter) * world - getHeight() / 2.0;
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.set((int) Math.round(x(in) * world - centerX),
						(int) Math.round(y(in) * world - centerY));
				return out;
			}

			@Override
			public GeoPoint fromPixels(int x, int y) {
				double mercatorY = (y + centerY) / world;
				double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
				return new GeoPoint((int) (latitude * 1E6), (int) (((x + centerX) / world * 360 - 180) * 1E6));
			}
		};
	}

	/** 0 at the west edge of the world, 1 at the east edge */
	private static double x(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	/** 0 at the north edge of the world, 1 at the south edge */
	private static double y(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!mIsDragging && (Math.hypot(x - mTouchX, y - mTouchY) <= slop)) {
				// Still a tap, measured from where the touch went down
				return true;
			}
			mIsDragging = true;
			setCamera(getProjection().fromPixels((int) (getWidth() / 2 + mTouchX - x),
					(int) (getHeight() / 2 + mTouchY - y)), mZoom);
			break;
		case MotionEvent.ACTION_UP:
			if (!mIsDragging) {
				GeoPoint point = getProjection().fromPixels((int) x, (int) y);
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(point, this)) {
						break;
					}
				}
			}
			break;
		}
		mTouchX = x;
		mTouchY = y;
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only the non-shadow pass runs; the real view calls each overlay with shadow true first,
		// then false.
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}
}
