/*
 * Displays an image from a url in a view through the Universal Image Loader singleton, caching it
 * both in memory and on disk.
 */
package vn.fentalix.game.sdk.satilitemenu;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

// Universal Image Loader, set up once on first use.
public class ImageLoaderUtil {
	private static final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	public static void displayImage(String url, ImageView view, ImageLoadingListener listener) {
		ImageLoader loader = ImageLoader.getInstance();
		// On the first call the loader is set up with the default configuration, using the
		// application context so that no activity is held.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		loader.displayImage(url, view, mOptions, listener);
	}
}
