/*
 * Placeholder that draws an inner drawable assigned later, and draws nothing until then.
 */
package cn.jalsavel.kssdk.image;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageDrawable extends BitmapDrawable {
	
	protected Drawable drawable;
	
	@Override
	public void draw(Canvas canvas) {
		if(drawable != null) {
			drawable.draw(canvas);            
		}
	}
}
