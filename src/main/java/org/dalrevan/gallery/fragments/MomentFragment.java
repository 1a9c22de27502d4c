package org.dalrevan.gallery.fragments;

import android.support.v4.app.Fragment;

import org.dalrevan.gallery.activities.base.PhoneMediaControl;

import java.util.List;

/**
 * The moments page; media is the moment that AllMediaEncodingActivity makes into a video.
 */
public class MomentFragment extends Fragment {
    public static List<PhoneMediaControl.PhotoEntry> media;
}
