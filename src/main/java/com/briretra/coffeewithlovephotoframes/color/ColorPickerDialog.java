package com.briretra.coffeewithlovephotoframes.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A field of colours, hues across and light to dark down, with a swatch of the current colour.
 * Touching the field reports the colour under the finger; OK reports it once more and closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);

		void onColorSelected(int color, Boolean colChanged);
	}

	private final OnColorSelectedListener listener;
	private int color;
	private View swatch;

	public ColorPickerDialog(Context context, int initialColor,
			OnColorSelectedListener listener) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}

	/**
	 * x and y run from 0 to 1. Down the field white turns into the full hue at the middle and the
	 * hue into black at the bottom.
	 */
	static int colorAt(float x, float y) {
		float[] hsv = { 360f * x, y < 0.5f ? 2 * y : 1, y < 0.5f ? 1 : 2 - 2 * y };
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a colour");
		Context context = getContext();
		int size = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new ColorField(context), new LinearLayout.LayoutParams(size, size));

		LinearLayout row = new LinearLayout(context);
		swatch = new View(context);
		swatch.setBackgroundColor(color);
		row.addView(swatch, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		Button okButton = new Button(context);
		okButton.setText("OK");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(color);
				dismiss();
			}
		});
		row.addView(okButton);
		layout.addView(row);
		setContentView(layout);
	}

	class ColorField extends View {

		private Bitmap field;

		ColorField(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = colorAt(x / (float) w, y / (float) h);
				}
			}
			field = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(field, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = Math.max(0, Math.min(event.getX() / getWidth(), 1));
			float y = Math.max(0, Math.min(event.getY() / getHeight(), 1));
			color = colorAt(x, y);
			swatch.setBackgroundColor(color);
			listener.onColorSelected(color, true);
			return true;
		}
	}
}
