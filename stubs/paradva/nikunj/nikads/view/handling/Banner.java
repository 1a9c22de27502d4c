// Stand-in for the ad library's banner: the ad service is not rebuilt here, so it shows no ad.
package paradva.nikunj.nikads.view.handling;

import android.app.Activity;
import android.widget.RelativeLayout;

public class Banner {

    /** Would load a banner ad into container; the stand-in leaves the container empty. */
    public static void Admob(Activity activity, RelativeLayout container) {
    }
}
