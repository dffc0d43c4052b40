/*
 * Overrides VideoView's measurement so the view takes the size its parent offers.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;
import android.widget.VideoView;

/**
 * Background video of the login page. It fills its parent instead of keeping the video's aspect.
 */
public class VideoPlayerView extends VideoView {

    public VideoPlayerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a preferred size of 0 takes the spec size in EXACTLY and AT_MOST
        // modes, and 0 in UNSPECIFIED mode.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
