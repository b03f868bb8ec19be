/*
 * Supplies images to Html rendering without blocking it. getDrawable returns an empty
 * ImageDrawable placeholder at once and starts an AsyncTask that fetches the source with OkHttp.
 * When the task finishes, the fetched drawable goes inside the placeholder, the placeholder is
 * sized to the drawable's intrinsic size, and the host view is invalidated so it redraws. A failed
 * fetch leaves a zero-size placeholder.
 */
package cn.jalsavel.kssdk.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HtmlImageGetter implements Html.ImageGetter {
	
	Context context;
	View view;

    public HtmlImageGetter(View view, Context context) {
    	this.context = context;
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
		ImageDrawable imageDrawable = new ImageDrawable();
		// Every image source gets its own task and its own HTTP request.
		new ImageLoadTask(imageDrawable).execute(source);
		return imageDrawable;
    }

    public class ImageLoadTask extends AsyncTask<String, String, Drawable> {
    	
        ImageDrawable imageDrawable;

        public ImageLoadTask(ImageDrawable imageDrawable) {
            this.imageDrawable = imageDrawable;
        }
        
		@Override
		protected Drawable doInBackground(String... params) {
			return loadDrawable(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyDrawable(result);
		}
		
		protected Drawable loadDrawable(String...source){
			return fetchDrawable(source[0]);
		}
		
		protected void applyDrawable(Drawable drawable){
			int padding = 0;
			// A null result gives bounds 0,0,0,0; a 120x80 image gives 0,0,120,80.
			imageDrawable.setBounds(padding, padding, padding + (drawable==null?0:drawable.getIntrinsicWidth()), padding + (drawable==null?0:drawable.getIntrinsicHeight()));
            imageDrawable.drawable = drawable;
            // Without this redraw, the view would keep showing the empty placeholder.
            view.invalidate();
		}
		
		public Drawable fetchDrawable(String urlString) {
	        // The stream is closed on exit. Any exception, including the failure when
	        // createFromStream returns null, yields null.
	        try (InputStream in = openStream(urlString)) {
				Drawable drawable = Drawable.createFromStream(in, "src");
				int padding = 0;
				drawable.setBounds(padding, padding, padding + drawable.getIntrinsicWidth(), padding + drawable.getIntrinsicHeight());
				return drawable;
	        } catch (Exception e) {
	            return null;
	        } 
	    }

	    private InputStream openStream(String  src) throws MalformedURLException, IOException{
	    	// execute() is a blocking call, which is why this runs only from doInBackground.
	    	return new OkHttpClient().newCall(new Request.Builder().url(src).build()).execute().body().byteStream();
	    }
		
	}
}
