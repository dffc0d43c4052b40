/*
 * Plays an animated image by decoding it into a Movie and redrawing on every frame. Each onDraw
 * picks the frame from the elapsed uptime and then calls invalidate, so drawing repeats for as
 * long as the view draws. Loading a new image resets the clock.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Background GIF of the login page, scaled to fill the view and played in a loop.
 */
public class GifView extends ImageView {
    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    /**
     * Throws Resources.NotFoundException for an unknown id (0 included), so the caller can try the
     * name as a file path instead.
     */
    public void setGifImage(int resId) {
        setMovie(Movie.decodeStream(getResources().openRawResource(resId)));
    }

    public void setGifImage(String path) {
        setMovie(Movie.decodeFile(path));
    }

    private void setMovie(Movie movie) {
        this.movie = movie;
        // Zero marks the clock as unset, so the next draw starts the loop at the first frame.
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A failed decode leaves movie null, and a zero width or height would give an infinite
        // scale. Both cases fall back to ImageView's own drawing.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // Taking the elapsed time modulo the duration loops playback. For example, 2500 ms elapsed
        // with a 1000 ms movie shows time 500. A zero duration keeps the first frame.
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        // Separate x and y factors stretch the frame to fill the view. For example, a 100x50 movie
        // in a 300x300 view scales by 3 and 6.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next frame; this keeps redrawing as long as a valid movie is set.
        invalidate();
    }
}
