/*
 * Gives the user a blank white page to scribble on: DraftView keeps every finger movement in one
 * Path and redraws that whole path in 6-pixel black strokes after each touch event.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * 草稿纸: a blank page that the finger draws on. Opened from Xuexinow's draft button;
 * Back returns to the question.
 */
public class Draft extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new DraftView(this));
	}

	public static class DraftView extends View {
		public final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public DraftView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A DOWN starts a new subpath at the finger, so separate strokes stay apart; every
			// other action, MOVE and UP included, adds a straight segment to the latest point
			// only.
			if (event.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(event.getX(), event.getY());
			else path.lineTo(event.getX(), event.getY());
			invalidate();
			// Returning true claims the gesture, so the MOVE and UP events after a DOWN keep
			// coming to this view.
			return true;
		}
	}
}
