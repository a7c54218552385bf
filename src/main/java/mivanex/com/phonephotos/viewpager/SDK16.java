/*
 * Wraps View.postOnAnimation, which runs the Runnable on the next animation frame.
 */
package mivanex.com.phonephotos.viewpager;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
