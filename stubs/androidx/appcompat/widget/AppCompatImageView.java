/*
 * Stand-in for AndroidX AppCompat's AppCompatImageView (AppCompat is not on Maven Central): a plain
 * ImageView, without AppCompat's tinting.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {

    public AppCompatImageView(Context context) {
        super(context);
    }
}
