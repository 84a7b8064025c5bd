/*
 * Full-screen activity that pages through images downloaded from a list of URLs, with an "n/total"
 * counter. PlayGalleryFromWeb packs the start position and URL list into an intent, and onCreate
 * reads them, records the screen size in screen and sets up a ViewPager on ImagePagerAdapter. Each
 * page built by instantiateItem is an ImageView whose bitmap comes from LoadImage: an AsyncTask
 * downloads and downsamples it with getImageFromWeb in the background and sets it on the main
 * thread. The one progress bar is shared by all pages: any load shows it, and any finished load
 * hides it.
 */
package com.dordetro.lazymedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class GalleryFromWeb extends Activity {
	ArrayList<String> urlList;
	Context ctx;
	ProgressBar progress;
	TextView info;
	/**
	 * Set in onCreate before the adapter exists, and read by getImageFromWeb to choose the sample
	 * size.
	 */
	Sizes screen;

	public class Sizes {
		int width,height;
		
		public Sizes(int _width, int _height) {
			width=_width;
			height=_height;
		}
		
		public int getWidth(){
			return this.width;
		}
		
		public int getHeight(){
			return this.height;
		}
	}

	public static void PlayGalleryFromWeb(Context ctx, int position, ArrayList<String> listUrl){
		Intent gallery=new Intent(ctx, GalleryFromWeb.class).putExtra("position", position).putExtra("urls", listUrl);
		ctx.startActivity(gallery);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.gallery);
        
        ctx=this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screen= new Sizes(dm.widthPixels,dm.heightPixels);
        progress=(ProgressBar)findViewById(R.id.progress);
        info=(TextView)findViewById(R.id.info);
        
        Bundle extras = getIntent().getExtras();
        final ArrayList<String> list=extras.getStringArrayList("urls");
        // Falls back to 0, the first image, when no position was passed.
        int startPos=extras.getInt("position");
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final ImagePagerAdapter adapter = new ImagePagerAdapter(list);
        viewPager.setAdapter(adapter);
        // Set before the listener is attached, so the counter for the start page comes from the
        // ShowInfo call below.
        viewPager.setCurrentItem(startPos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Pages count from zero and the counter from one: page 0 of 5 shows "1/5".
				ShowInfo(position+1, list.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        ShowInfo(viewPager .getCurrentItem()+1, list.size());
    }
	
	private void ShowInfo(int position, int length){
		info.setText(position+"/"+length);
	}
	
	
	private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Holds the adapter's own copy of the URLs, filled in the constructor.
         */
        private ArrayList<String> urlList = new ArrayList<String>();
    	
    	ImagePagerAdapter(ArrayList<String> list) {
            urlList.addAll(list);
		}

		@Override
        public int getCount() {
			return urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
                // The object kept for each page is its ImageView, so a view matches only itself.
                return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                Context context = GalleryFromWeb.this;
                ImageView imageView = new ImageView(GalleryFromWeb.this);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.widgetMargin);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Starts the download before the view is added; the bitmap is set later, on the
                // main thread.
                LoadImage(urlList.get(position), imageView);
                container.addView(imageView, 0);
                return imageView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((ImageView) object);
        }
        
    	/**
    	 * Opens the URL twice: the first stream is read only for the image size, the second for
    	 * the pixels.
    	 */
    	public Bitmap getImageFromWeb(String imglink) throws IOException {  
    	      
    		URL imgURL = new URL(imglink);  
    	    URLConnection conn = imgURL.openConnection();  
    	    conn.connect();  
    	  
    	    InputStream is = conn.getInputStream();  
    	    BufferedInputStream bis = new BufferedInputStream(is);  
    	  
    	    // Определяем размеры изображения, не загружая его целиком  
    	    BitmapFactory.Options options = new BitmapFactory.Options();  
    	    options.inJustDecodeBounds = true;  
    	    options.inPurgeable=true;  
    	      
    	    // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
    	    // outHeight.
    	    BitmapFactory.decodeStream(bis, null, options);  
    	  
    	    int picsWidth = options.outWidth;  
    	    int picsHeight = options.outHeight;  
    	  
    	    bis.close();  
    	    is.close();  
    	       
    	    // A new connection is needed because the first stream was already read and closed.
    	    conn = imgURL.openConnection();  
    	    conn.connect();  
    	    is = conn.getInputStream();  
    	    BufferedInputStream bisImage = new BufferedInputStream(is);  
    	  
    	    BitmapFactory.Options optionsImage = new BitmapFactory.Options();  
    	    optionsImage.inPurgeable=true; // требуем сразу память под подвижную область  
    	    optionsImage.inPreferredConfig = Bitmap.Config.RGB_565; // Меняем колировку  
    	    // Integer division: a 3000x2000 image on a 1080x1920 screen gives max(2, 1) = 2. An
    	    // image smaller than the screen gives 0, which decodes at full size.
    	    optionsImage.inSampleSize = Math.max(picsWidth / screen.getWidth(), picsHeight / screen.getHeight()); // сразу выделяем место в меньщую сторону  
    	  
    	    Bitmap bmpImage = BitmapFactory.decodeStream(bisImage, null, optionsImage);  
    	  
    	    bisImage.close();  
    	    is.close();  
    	  
    	    return bmpImage;  
    	}
    	

    	
        public void LoadImage(String url, final ImageView view) {
    		// The shared bar is shown for every page that starts loading.
    		progress.setVisibility(View.VISIBLE);
    	    new AsyncTask<String, Void, Bitmap>() {
    	        @Override
    	        protected Bitmap doInBackground(String... u) {
    	            Bitmap bitmap = null;
					try {
						// Any failure leaves bitmap null, which onPostExecute checks.
						bitmap = getImageFromWeb(u[0]);
					} catch (Exception e) {
						e.printStackTrace();
					} 
    	            return bitmap;
    	        }

    	        @Override
    	        protected void onPostExecute(Bitmap bitmap) {
    	        	// On failure the page stays blank, but the progress bar is still hidden.
    	        	if (bitmap!=null){
	    	            view.setImageBitmap(bitmap);
	    	            view.invalidate();
    	        	}
    	            progress.setVisibility(View.GONE);
    	        }
    	    }.execute(url);
    	}
    };
}
