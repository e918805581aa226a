/*
 * Draws a round gauge: a 270-degree track with nine numbered ticks, an optional gradient band
 * covering the lowest-to-highest values seen, an optional icon, and a needle with the current
 * value as text. setValue records the value, widens minSeen and maxSeen, resets them once each day
 * in hour 0 and calls invalidate; onDraw reads those same fields. toAngle clamps a value into
 * minScale..maxScale and maps it onto the 135-to-405 degree scale, and every tick, label, band and
 * needle position goes through it.
 */
package com.fendavio.athome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import app.athome.Prefs;

// Angles follow Android's convention: 0 degrees points to 3 o'clock and angles
// increase clockwise.  The scale runs from 135 to 405 degrees.

public class GaugeView extends View
{
	public final float density;
	public final int margin = 20;			// margin around gauge
	public final float stroke;				// stroke width of rings around gauge
	/**
	 * Half of arcPaint's stroke width, which is thickness * 2.
	 */
	public final float thickness;			// half the stroke width of the min/max arc
	public final float valueTextSize;		// text size of numbers in center of gauge
	public final float labelSize;			// text size of numbers around outer ring
	/**
	 * Positive, so the needle's outer end reaches past the track radius; needleEnd is negative, so
	 * the inner end sits 40 dp inside it.
	 */
	public final float needleStart;		// value needle start, offset from the outer ring
	public final float needleEnd;			// value needle end, offset from the outer ring
	public final float minScale;
	public final float maxScale;
	public final Paint trackPaint;
	public final Paint backPaint;
	public final Paint needlePaint, valuePaint, rangePaint, namePaint, labelPaint;
	public final Paint arcPaint;
	public int viewWidth, viewHeight, centerX, centerY;
	public float value, minSeen, maxSeen;
	public boolean resetPending;
	public boolean transparent = true;
	public String name = "xyzzy";
	public boolean showRange = false;
	public int iconRes;
	public int iconIndex = -1;

	public GaugeView (Context context, AttributeSet attrs)
	{
		super(context, attrs);

		density = getResources().getDisplayMetrics().density;
		stroke = 1 * density;
		thickness = 14 * density;
		valueTextSize = 32 * density;
		final float nameSize = 20 * density;
		labelSize = 10 * density;
		needleStart = 8 * density;
		needleEnd = -40 * density;
		// Both scale limits depend on the celsius preference and are read only here, so a later
		// change of that preference does not affect a gauge that already exists.
		minScale = Prefs.getBoolean ("general:celsius") ? (float) -6.666666666666667 : 20;
		maxScale = Prefs.getBoolean ("general:celsius") ? (float) 37.77777777777778 : 100;
		// 1000 marks "nothing recorded yet": onDraw skips the needle while value is 1000 and the
		// band while minSeen is 1000. maxSeen starts at -1000, so the first setValue raises it.
		value = 1000;
		minSeen = 1000;
		maxSeen = -1000;
		resetPending = true;

		trackPaint = createPaint (Color.CYAN, stroke * 2);
		backPaint = createPaint (Color.BLACK, 1);
		backPaint.setStyle(Style.FILL);
		needlePaint = createPaint (Color.WHITE, stroke * 2);
		valuePaint = createPaint (Color.WHITE, 1);
		valuePaint.setStyle(Style.FILL);
		valuePaint.setTextSize(valueTextSize);
		rangePaint = createPaint (Color.WHITE, 1);
		rangePaint.setStyle(Style.FILL);
		rangePaint.setTextSize(valueTextSize / 2);
		namePaint = createPaint (Color.WHITE, 1);
		namePaint.setStyle(Style.FILL);
		namePaint.setTextSize(nameSize);
		labelPaint = createPaint (Color.CYAN, 1);
		labelPaint.setStyle(Style.FILL);
		labelPaint.setTextSize(labelSize);
		arcPaint = createPaint (Color.GREEN, thickness * 2);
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

	/**
	 * Linear map after clamping, e.g. with a scale of 20..100, a = 60 gives (40 / 80) * 270 + 135
	 * = 270, straight up. Values outside the scale pin the needle to an end.
	 */
	public final float toAngle (float a)
	{
		if (a < minScale)
			a = minScale;
		if (a > maxScale)
			a = maxScale;

		return ((a - minScale) / (maxScale - minScale)) * 270 + 135;
	}

	public final float pointX (float r, float angle)
	{
		return (float) (r * Math.cos(Math.toRadians(angle)) + centerX);
	}

	public final float pointY (float r, float angle)
	{
		return (float) (r * Math.sin(Math.toRadians(angle)) + centerX);
	}

	/**
	 * The gauge is drawn for a square, the smaller of the two sizes it is given.
	 */
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		// Keeps the view square, which keeps centerX equal to centerY.
		int size = Math.min (MeasureSpec.getSize (widthMeasureSpec), MeasureSpec.getSize (heightMeasureSpec));
		setMeasuredDimension (size, size);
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
		Paint radialPaint = trackPaint;
		Paint fillPaint = transparent ? null : backPaint;
		Paint ticPaint = labelPaint;

		// draw the frame
		float outerR = stroke + margin;
		if (minSeen != 1000) {
			Paint dotPaint = arcPaint;
			// Makes sure the band's sweep is positive. This writes maxSeen while drawing.
			if (maxSeen <= minSeen)
				maxSeen = minSeen + (float) 0.01;
			// The band is stroked thickness * 2 wide around this inset, so its outer edge is at
			// margin + 2 * stroke, just inside the track stroke.
			float arcInset = margin + (2 * stroke) + thickness;
			Shader gradient = new LinearGradient (0, 0, viewWidth, viewHeight / 2,
                                                     Color.BLUE, Color.RED, TileMode.MIRROR);
			dotPaint.setShader(gradient);
			canvas.drawArc (arcInset, arcInset, viewWidth - arcInset, viewHeight - arcInset, toAngle(minSeen),
			                toAngle(maxSeen) - toAngle(minSeen), false, dotPaint);
		}

		// The labels are truncated scale limits. With -6.67..37.78 they become -6 and 37.
		int minLabel = (int) minScale, maxLabel = (int) maxScale;
		if (fillPaint != null)  canvas.drawCircle (centerX, centerY, centerX - outerR, fillPaint);
		canvas.drawArc (outerR, outerR, viewWidth - outerR, viewHeight - outerR,
                        135, 270, false, radialPaint);

		// draw tic marks and labels
		int step = (maxLabel - minLabel) / 8;
		for (int n = 8, ticValue = minLabel; true; ticValue += step) {
			String text = Integer.toString(ticValue);
			float textWidth = ticPaint.measureText(text);
			float r1 = centerX - outerR, r2 = r1 - (10 * density);
			canvas.drawLine (pointX (r1, toAngle(ticValue)), pointY (r1, toAngle(ticValue)),
                             pointX (r2, toAngle(ticValue)), pointY (r2, toAngle(ticValue)), radialPaint);
			Path path = new Path();
			float degs = toAngle(ticValue);
			float a_x, a_y, b_x, b_y;			// x and y of ends of text
			// Near the top, the label is laid flat and centred above the tick. On the left side,
			// the text path runs from the tick toward the centre. On the right side, the path ends
			// at the tick, so the text reads inward and ends at the ring.
			if (degs > 260 && degs < 280) {
			 	a_x = centerX - textWidth / 2;
			 	a_y = outerR + (10 * density) + labelSize;
				b_x = centerX + textWidth / 2;
			 	b_y = a_y;
			} else if (degs < 270) {
				a_x = pointX(centerX - outerR - (10 * density), toAngle(ticValue));
				a_y = pointY(centerX - outerR - (10 * density), toAngle(ticValue));
				b_x = centerX;
				b_y = centerX;
			} else {
				a_x = pointX(centerX - outerR - (10 * density) - textWidth, toAngle(ticValue));
				a_y = pointY(centerX - outerR - (10 * density) - textWidth, toAngle(ticValue));
				b_x = pointX(centerX - outerR - (10 * density), toAngle(ticValue));
				b_y = pointY(centerX - outerR - (10 * density), toAngle(ticValue));
			}
			path.moveTo(a_x, a_y);
			path.lineTo(b_x, b_y);
			canvas.drawTextOnPath(text, path, 0, 4, ticPaint);
			// n is tested before it is decremented, so the loop draws nine ticks, for n = 8 down
			// to 0.
			if (n-- <= 0) break;
		}

		// draw the icon
		if (iconIndex >= 0) {
			// iconIndex only switches the icon on. The drawable is iconRes, drawn each frame into
			// a new bitmap a quarter of the view wide and placed below the centre.
			int iconWidth = (int) (viewWidth / 4);
			Drawable d = getResources().getDrawable (iconRes);
			Bitmap bitmap = Bitmap.createBitmap (iconWidth, iconWidth, Bitmap.Config.ARGB_8888);
			Canvas bCanvas = new Canvas (bitmap);
			d.setBounds (0, 0, bCanvas.getWidth(), bCanvas.getHeight());
			d.draw (bCanvas);
			canvas.drawBitmap (bitmap, viewWidth / 2 - iconWidth / 2, centerY + 16 * 2, null);
		}

		// draw the value needle and text
		float value = this.value;
		if (value != 1000) {
			Paint valPaint = valuePaint, ranPaint = rangePaint;
			Paint namPaint = namePaint, needPaint = needlePaint;
			String text = String.format ("%.1f", value);
			float textWidth = valPaint.measureText(text);
			canvas.drawText (text, centerX - textWidth / 2, centerY + 16 * 0.5f,
                             valPaint);
			if (showRange) {
				// Rounds by adding 0.5 and truncating, e.g. 71.6 becomes 72. For a negative value,
				// -3.7 becomes -3.
				text = ((int) (maxSeen + 0.5)) + "/" + ((int) (minSeen + 0.5));
				textWidth = ranPaint.measureText(text);
				canvas.drawText (text, centerX - textWidth / 2, centerY + valueTextSize/2 + 16,
                                 ranPaint);
			}
			textWidth = namPaint.measureText(name);
			canvas.drawText (name, centerX - textWidth / 2, viewHeight - 16, namPaint);

			// Both needle ends are measured from the track radius, so the needle scales with the
			// view size.
			float r1 = centerX - outerR + needleStart, r2 = centerX - outerR + needleEnd;
			float angle = toAngle (value);
			canvas.drawLine (pointX (r1, angle), pointY (r1, angle),
                             pointX (r2, angle), pointY (r2, angle), needPaint);
		}
	}

	/**
	 * minSeen and maxSeen are widened before the daily check. In hour 0, only the first call since
	 * the last non-zero hour resets them to this value; later calls in hour 0 only widen them. If
	 * no call lands in hour 0, there is no reset that day.
	 */
	final public void setValue (float value, boolean showRange)
	{
		this.value = value;
		this.showRange = showRange;

		int hour = Calendar.getInstance().get (Calendar.HOUR_OF_DAY);

		if (value < minSeen)  minSeen = value;
		if (value > maxSeen)  maxSeen = value;

		if (hour == 0 && resetPending) {
			resetPending = false;
			minSeen = value;
			maxSeen = value;
		} else if (hour > 0)
			resetPending = true;

		// Asks for a redraw, so onDraw picks up the new value.
		invalidate();
	}

	public void set_transparent (boolean on)
	{
		this.transparent = on;
	}

	public void set_name (String name)
	{
		this.name = name;
	}

	/**
	 * Needs layout params to exist already, that is, the view must be in a layout. Setting both
	 * sides to width matches onMeasure's square.
	 */
	public void set_width (int width)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = width;
		setLayoutParams(params);
	}
}
