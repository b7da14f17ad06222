/*
 * Draws a square whose color comes from a string and can be changed at runtime: a filled 50×50
 * square in that color, covered by a yellow top half and a cyan bottom half inset 3 px, leaving a
 * 3 px colored border.
 */
package cz.seltevex.sluzby.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectangleView extends View {
	String  color = "#000000";
	Paint paint= new Paint();



	public RectangleView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}




	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(Color.parseColor(color));
		paint.setStrokeWidth(3);
		canvas.drawRect(30, 30, 80, 80, paint);
		paint.setStrokeWidth(0);

		paint.setColor(Color.CYAN);
		canvas.drawRect(33, 60, 77, 77, paint);


		paint.setColor(Color.YELLOW);
		canvas.drawRect(33, 33, 77, 60, paint);
	}

	/**
	 * Color.parseColor accepts forms such as "#RRGGBB"; invalidate() makes the view call onDraw
	 * again with the new color.
	 */
	public void setColor(String color)
	{
		this.color = color;
		invalidate();
	}

}
