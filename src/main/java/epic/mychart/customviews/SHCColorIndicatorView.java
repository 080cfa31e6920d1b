/*
 * Draws a circle in a color that can be set on a plain white background, with its center and
 * radius given in dp and scaled to pixels by the screen density.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SHCColorIndicatorView extends View
{
   private int mColor = Color.RED;
   private Paint paint = new Paint();
   private float mRadius = (float) 5.0;
   /**
    * Density is read at construction; at density 2.0 the default radius 5 becomes 10 px and the
    * center sits at (16, 22).
    */
   private float scale = this.getContext().getResources().getDisplayMetrics().density;

   public SHCColorIndicatorView(Context context)
   {
      super(context);
   }

   public SHCColorIndicatorView(Context context,AttributeSet attrs)
   {
      super(context, attrs);
   }

   public SHCColorIndicatorView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      paint.setColor(mColor);
      canvas.drawColor(Color.WHITE);
      canvas.drawCircle(Math.round(8*scale), Math.round(11*scale),Math.round(mRadius*scale), paint );

   }

   public void setColor(int color)
   {
      mColor = color;
      this.invalidate();
   }

   public void setRadius(float radius)
   {
      // Unlike setColor, this does not invalidate, so the new radius appears only at the next
      // redraw.
      mRadius = radius;
   }
}
