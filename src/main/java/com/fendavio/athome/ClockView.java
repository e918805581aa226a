package com.fendavio.athome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import app.athome.Prefs;

/**
 * Analog clock face with a moon-phase image and a value arc. All geometry comes from the measured
 * width, so the view is meant to be square, which is what set_width sets up.
 */
public class ClockView extends View
{
	public final float unit, density;
	public final int inset = 20;			// margin around the clock face
	public final float textSize;
	public int viewWidth, viewHeight, centerX, centerY;
	public boolean transparent = true;
	public final Paint ringPaint;
	public final Paint backPaint;
	public final Paint hourPaint, minutePaint, secondPaint;
	public final Paint hourShadowPaint, minuteShadowPaint;
	public final Paint centerPaint;
	public final Paint textPaint;
	public int value, maxValue;
	public int lastDay = -1;
	public Bitmap moonBitmap;

	public ClockView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		density = getResources().getDisplayMetrics().density;
		unit = 1 * density;
		final float fontSize = 32 * density;
		textSize = 10 * density;
		ringPaint = createPaint (Color.CYAN, unit * 2);
		backPaint = createPaint (Color.BLACK, 1);
		backPaint.setStyle(Style.FILL);
		hourPaint = createPaint (Color.WHITE, unit * 8);
		hourShadowPaint = createPaint (Color.BLACK, unit * 8 + 4);
		minutePaint = createPaint (Color.WHITE, unit * 4);
		minuteShadowPaint = createPaint (Color.BLACK, unit * 4 + 4);
		secondPaint = createPaint (Color.RED, unit * 2);
		centerPaint = createPaint (Color.CYAN, unit * 2);
		centerPaint.setStyle(Style.FILL);
		Paint hourTextPaint = createPaint (Color.WHITE, unit * 2);
		Paint dayPaint = createPaint (Color.WHITE, 1);
		dayPaint.setStyle(Style.FILL);
		dayPaint.setTextSize(fontSize);
		textPaint = createPaint (Color.CYAN, 1);
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(textSize);
	}

	public static Paint createPaint (int color, float width)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(width);

		return paint;
	}

	public final void drawRadialLine (float r1, float r2, float angle, Canvas canvas, Paint paint)
	{
		canvas.drawLine(pointX(r1, angle), pointY(r1, angle),
                        pointX(r2, angle), pointY(r2, angle), paint);
	}
	
	/**
	 * Converts polar coordinates to screen coordinates. The angle is in degrees, with 0 at 3
	 * o'clock, and it runs clockwise because screen y grows downward.
	 */
	public final float pointX (float r, float angle)
	{
		return (float) (r * Math.cos (Math.toRadians (angle)) + centerX);
	}
	
	public final float pointY (float r, float angle)
	{
		return (float) (r * Math.sin (Math.toRadians (angle)) + centerX);
	}

	@Override
	public final void onDraw (Canvas canvas)
	{
		super.onDraw (canvas);

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;

		// set up some useful Paint instances
		Paint radialPaint = ringPaint;
		// The black disc is painted only when transparent is false.
		Paint fillPaint = transparent ? null : backPaint;
		Paint ticPaint = textPaint;

		// draw the frame and tic marks
		float outerR = inset + unit, innerR = outerR + (10 * density);
		// The fill is drawn before the ring so that the ring stays on top. The radius centerX -
		// outerR keeps the circle inside the margin.
		if (fillPaint != null)  canvas.drawCircle (centerX, centerY, centerX - outerR, fillPaint);
		canvas.drawCircle (centerX, centerY, centerX - outerR, radialPaint);

		// Twelve ticks, one every 30 degrees, running from the ring inward by 10 dp.
		for (int i = 0; i < 360; i += 30)
			drawRadialLine (centerX - outerR, centerX - innerR, i, canvas, radialPaint);

		// draw the labels.
		float labelRadius = innerR + textSize;
		float xt12_start, xt12_stop, yt12, xt6_start, xt6_stop, yt6;
		String text = "12";
		float textWidth = ticPaint.measureText(text);
		Path path12 = new Path();
		xt12_start = centerX - textWidth / 2;
		xt12_stop = centerX + textWidth / 2;
		yt12 = labelRadius;
		path12.moveTo(xt12_start, yt12);
		path12.lineTo(xt12_stop, yt12);
		// A vOffset of 4 moves the text 4 px below the path line.
		canvas.drawTextOnPath(text, path12, 0, 4, ticPaint);

		text = "6";
		textWidth = ticPaint.measureText(text);
		Path path6 = new Path();
		xt6_start = centerX - textWidth / 2;
		xt6_stop = centerX + textWidth / 2;
		yt6 = viewHeight - labelRadius;
		path6.moveTo(xt6_start, yt6);
		path6.lineTo(xt6_stop, yt6);
		canvas.drawTextOnPath(text, path6, 0, 4, ticPaint);

		text = "9";
		textWidth = ticPaint.measureText(text);
		Path path9 = new Path();
		path9.moveTo(pointX(centerX - innerR, 180), pointY(centerX - innerR, 180));
		path9.lineTo(centerX, centerX);
		canvas.drawTextOnPath(text, path9, 0, 4, ticPaint);

		text = "3";
		textWidth = ticPaint.measureText(text);
		Path path3 = new Path();
		path3.moveTo(pointX(centerX - innerR - textWidth, 0), pointY(centerX - innerR - textWidth, 0));
		path3.lineTo(pointX(centerX - innerR, 0), pointY(centerX - innerR, 0));
		canvas.drawTextOnPath(text, path3, 0, 4, ticPaint);

		// draw the moon phase image
		Paint imagePaint = createPaint (0x88FFFFFF, 2 * unit);
		// The image is a square running from just below the top margin to 10 px above the center.
		// For width 400 and density 2, outerR is 22, imageTop is 62, imageBottom is 190 and the
		// half width is 64, giving a 128x128 rect at x 136..264.
		int imageTop = (int) (20 * density + outerR);
		int imageBottom = centerX - 10;
		int imageHalfWidth = (imageBottom - imageTop) / 2;
		Rect rect = new Rect(centerX - imageHalfWidth, imageTop, centerX + imageHalfWidth,
                             imageBottom);
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Computes the phase and decodes the bitmap only when the day of the month changes.
		// lastDay starts at -1, so the first draw always decodes before moonBitmap is used.
		if (day != lastDay) {
			lastDay = day;
			// Days counted from year zero using the cumulative month table. For January and
			// February the leap-day count uses the previous year, because that year's leap day has
			// not happened yet.
			int n = day + daysBeforeMonth[calendar.get(Calendar.MONTH)] +
                (calendar.get(Calendar.YEAR) * 365);
			int year = calendar.get(Calendar.YEAR);
			if (calendar.get(Calendar.MONTH) < 2) --year;
			n += (year / 4) - (year / 100) + (year / 400) - (693501 + daysBeforeMonth[0] + 460) + 2;
			double lunarMonth = 29.530588853;		// length of the lunar month in days
			float f = n + 1;
			n = (int) (f % lunarMonth);
			int phase = (n * 8) / (((int) ((f + 29) % lunarMonth)) != n ? 30 : 29);
			moonBitmap = BitmapFactory.decodeResource(getResources(),
                                                      moonImages[phase]);
		}
		canvas.drawBitmap (moonBitmap, null, rect, imagePaint);

		// draw the value arc and its text
		float powerY = centerY * 140 / 100, powerRadius = centerX / 4;
		float powerStart = 135f, powerSweep = 270f;
		if (maxValue >= 0) {
			Paint powerPaint = createPaint (0x44FFFFFF, unit * 4);
			Paint valPaint = createPaint (Color.CYAN, unit * 4);
			// With maxValue 10000, values above 7500 are green, negative values red, 0..2500 white
			// and the rest cyan.
			valPaint.setColor(value > 3 * maxValue / 4 ? Color.GREEN :
							  value <= maxValue / 4 ? value < 0 ? Color.RED : Color.WHITE :
							  Color.CYAN);
			// The fraction is clamped to 0..1 before scaling, so the filled arc never goes past
			// the track; a maxValue of 0 (0 / 0) gives an empty arc.
			float angle = (float) value / maxValue;
			if (angle < 0 || Float.isNaN(angle))
				angle = 0;
			else if (angle > 1)
				angle = 1;
			angle *= powerSweep;
			canvas.drawArc (centerX - powerRadius, powerY - powerRadius, centerX + powerRadius,
                            powerY + powerRadius, powerStart, angle, false, valPaint);
			// The dim paint covers the rest of the track, starting where the value arc ends.
			canvas.drawArc (centerX - powerRadius, powerY - powerRadius, centerX + powerRadius,
                            powerY + powerRadius, powerStart + angle, 270f - angle, false, powerPaint);
			valPaint.setStrokeWidth(unit);
			valPaint.setTextSize(Prefs.getFloat("ss:dial_font"));
			// Shows thousands with one truncated decimal, e.g. 12345 gives "12.3K" and -500 "-0.5K".
			text = (value < 0 ? "-" : "") + (Math.abs(value) / 1000) + "." + (Math.abs(value) / 100 % 10) + "K";
			Rect bounds = new Rect();
			valPaint.getTextBounds(text, 0, text.length(), bounds);
			xt12_start = centerX - bounds.width() / 2;
			xt12_stop = centerX + bounds.width() / 2;
			yt12 = powerY + bounds.height() / 2;
			path12 = new Path();
			path12.moveTo(xt12_start, yt12);
			path12.lineTo(xt12_stop, yt12);
			canvas.drawTextOnPath(text, path12, 0, 4, valPaint);
		}

		// now draw the clock hands.
		// we use the (unusual, but it's the same method Android uses) convention that
		// zero degrees is 3 o'clock and increases clockwise (X to Y).
		// the angles are set so the hands will be at the right position when
		// the time is correct.  with this convention the hands work out to be
		// in some nice even multiple of the circle divided by 12.
		final Paint cPat = hourPaint;				// hour clock hand
		final Paint csPat = hourShadowPaint;		// hour clock hand shadow
		final Paint mPat = minutePaint;				// minute clock hand
		final Paint mqPat = minuteShadowPaint;		// minute clock hand shadow
		final Paint sPat = secondPaint;				// second clock hand
		final Paint ccPat = centerPaint;			// center circle
		final Calendar now = Calendar.getInstance();
		// HOUR is 0..11, so the hour hand covers the dial once every 12 hours.
		final int hours = now.get (Calendar.HOUR);				// hours in 30 degree units
		final int minutes = now.get (Calendar.MINUTE);			// minutes in 6 degree units

		final int seconds = now.get (Calendar.SECOND);

		// length of the minute and second hands, inside the ring and the labels
		float sLength = centerX - (inset + unit) - textSize;

		final float lineOffset = 0f;
		// The -90 moves 0 degrees to 12 o'clock. At 3:30 the angle is 90 + 15 - 90 = 15 degrees.
		float angle = (float) (hours * 30) + minutes / 2f - 90f;
		// The shadow is drawn first and is 4 px wider, so it shows as a dark outline around the
		// white hand.
		drawRadialLine (centerX / 2, lineOffset, angle, canvas, csPat);
		drawRadialLine (centerX / 2, lineOffset, angle, canvas, cPat);

		// The minute hand steps once per whole minute; 15 minutes gives 0 degrees, pointing to 3.
		angle = (float) minutes / 60 * 360f - 90f;
		drawRadialLine (sLength, lineOffset, angle, canvas, mqPat);
		drawRadialLine (sLength, lineOffset, angle, canvas, mPat);

		angle = (float) seconds / 60 * 360f - 90f;
		drawRadialLine (sLength, lineOffset, angle, canvas, sPat);

		// draw the center dot
		canvas.drawCircle (centerX, centerY, 8, ccPat);
	}

	/**
	 * Forces a square size. This needs the view to already have layout params.
	 */
	public void set_width (int width)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = width;
		setLayoutParams(params);
	}

	/**
	 * Days before each month in a non-leap year. The final entry, 365, is a full year.
	 */
	public final int[] daysBeforeMonth =
		{ 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

	/**
	 * Eight phase images, selected by phase.
	 */
	public final int[] moonImages = {
		R.drawable.moon_0, R.drawable.moon_1, R.drawable.moon_2, R.drawable.moon_3,
		R.drawable.moon_4, R.drawable.moon_5, R.drawable.moon_6, R.drawable.moon_7
	};
}
