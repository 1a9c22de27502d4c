// Stand-in for the native-ad adapter: the ad service is not rebuilt here, so it fetches no ad.
package org.dalrevan.gallery;

import android.support.v7.widget.RecyclerView;

public class FBNativeAdAdapter {

    public static class Builder {

        public static Builder with(RecyclerView.Adapter adapter) {
            return new Builder();
        }

        /** Every how many items an ad would stand; no ad is fetched. */
        public Builder adItemIterval(int interval) {
            return this;
        }

        public FBNativeAdAdapter build() {
            return new FBNativeAdAdapter();
        }
    }
}
