// Stand-in for the com.youth.banner library's ImageLoader: the app's way of filling one banner page with an image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
