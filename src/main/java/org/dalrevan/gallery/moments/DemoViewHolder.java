/*
 * Holds the title text and the two image views of one grid cell, looked up once when the holder is
 * created.
 */
package org.dalrevan.gallery.moments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.R;

public class DemoViewHolder extends RecyclerView.ViewHolder{

    public TextView title;
    ImageView subTitleImage;
    ImageView checkImage;


    public DemoViewHolder(View itemView) {
        super(itemView);

        // The title id comes from the imported com.facebook.ads.R, while the two image ids come
        // from the app's own R class.
        title = itemView.findViewById(R.id.title);
        subTitleImage = itemView.findViewById(photo.gallery.luvg.R.id.sub_title);
        checkImage = itemView.findViewById(photo.gallery.luvg.R.id.img_chk);
    }
}
