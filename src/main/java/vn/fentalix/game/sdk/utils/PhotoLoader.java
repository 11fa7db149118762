package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class PhotoLoader {
	// Picasso keeps only weak references to targets, so loads in progress are held here
	private static final Set<Target> mTargets = new HashSet<Target>();

	public interface OnImageLoaderBitmapListener {
		void onImageLoaded(Bitmap loadedBitmap);

		void onImageLoadFailed();
	}

	// loads the image at its own size and hands the bitmap to the listener
	public static void loadPhotoOrigin(final String url, ImageView imageView, Context context,
			final OnImageLoaderBitmapListener listener) {
		if (TextUtils.isStringNull(url)) {
			listener.onImageLoadFailed();
			return;
		}
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				mTargets.remove(this);
				listener.onImageLoaded(bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				mTargets.remove(this);
				listener.onImageLoadFailed();
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				Logger.e("photo loading: " + url);
			}
		};
		mTargets.add(target);
		Picasso.with(context).load(url).into(target);
	}
}
