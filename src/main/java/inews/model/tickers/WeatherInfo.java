/*
 * One forecast day filled in by ParseWeather, plus its icon bitmap, which is obtained lazily under
 * the object's lock in ensureImage.
 */
package inews.model.tickers;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.ImageLoadingTask;

import inews.model.AppConfig;

import java.util.Date;

public class WeatherInfo {
	public Date date;
	public String dateStrOrig;
	public String dateForPresentation, weekdayForPresentation;
	public String text;
	public String code;
	public String minTemp,maxTemp;
	public Bitmap weatherImage;
	
	/**
	 * Does nothing unless an icon base URL is configured. Returns true only when it starts a
	 * download. Otherwise, when downloadNow is set, it puts an already held bitmap into the view.
	 */
	public boolean ensureImage(boolean downloadNow, final ImageView imageView, AppConfig conf) {
		synchronized(this) {
		try {
			Log.i("WeatherInfo","ensureImage() conf.getWeatherIconBaseURL() url: "+conf.getWeatherIconBaseURL());
		} catch (Exception e) {}
		if (conf.getWeatherIconBaseURL()!=null) {
		if (weatherImage==null) {
			// The stored icon for this code is reused unless DataSource.RELOAD_UI is set.
			if (!DataSource.RELOAD_UI) {
				weatherImage = conf.getWeatherIcon(code);
			}
			if (weatherImage==null && downloadNow) {
				ImageLoadingTask task;
				task = new ImageLoadingTask(imageView, false, 0);
				// For code "12", the task fetches the base URL plus "12.png" and saves the image
				// under "wea_12".
				task.saveImageName = "wea_"+code;
				task.onResultCall = new ImageLoadingTask.ResultCall2() {
					@Override
					public void imageDownloaded(Bitmap bitmap,
							byte[] compressedImage, boolean fromSaved) {
						weatherImage = bitmap;
						if (fromSaved && imageView!=null && bitmap!=null) imageView.setImageBitmap(bitmap);
					}
				};
				// The same callback serves both result stages, so weatherImage is set either way.
				task.onPostResultCall = task.onResultCall;
				task.reportCode = 1;
				try {
					Log.i("WeatherInfo","ensureImage() executeNowOrLater() url: "+conf.getWeatherIconBaseURL()+code+".png");
				} catch (Exception e) {}
				task.executeNowOrLater(conf.getWeatherIconBaseURL()+code+".png");
				return true;
			}
		}
		if (downloadNow) if (imageView!=null && weatherImage!=null) {
			imageView.setImageBitmap(weatherImage);
		}
		} }
		return false;
	}
}
