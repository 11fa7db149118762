package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PhotoDownloader {

	// fits the image inside the view, keeping its proportions; the view keeps its own image until then
	public static void vLoadPhotoCenterInside(Context context, String url, ImageView imageView) {
		if (TextUtils.isStringNull(url))
			return;
		Picasso.with(context).load(url).noPlaceholder().fit().centerInside().into(imageView);
	}
}
