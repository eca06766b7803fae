package com.briretra.coffeewithlovephotoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * A picture placed over the photo, such as the rendered text. Touching it makes it the active
 * clip, which shows a border; dragging moves it within the picture area.
 */
public class ClipArt extends ImageView {

	public static ClipArt activeClip;

	private final Paint borderPaint = new Paint();
	private float touchOffsetX, touchOffsetY;

	public ClipArt(Context context, Bitmap bitmap) {
		super(context);
		setImageBitmap(bitmap);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.WHITE);
	}

	/** Leaves no clip active, so none shows its border (save() captures the picture after it). */
	public static void disableAll() {
		ClipArt clip = activeClip;
		activeClip = null;
		if (clip != null) {
			clip.invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (activeClip != this) {
				disableAll();
				activeClip = this;
				invalidate();
			}
			touchOffsetX = event.getRawX() - getX();
			touchOffsetY = event.getRawY() - getY();
			break;
		case MotionEvent.ACTION_MOVE:
			View parent = (View) getParent();
			setX(within(event.getRawX() - touchOffsetX, parent.getWidth() - getWidth()));
			setY(within(event.getRawY() - touchOffsetY, parent.getHeight() - getHeight()));
			break;
		}
		return true;
	}

	private static float within(float position, int max) {
		return Math.max(0, Math.min(position, max));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (activeClip == this) {
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
		}
	}
}
