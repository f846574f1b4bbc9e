// Stand-in for the player library's example IjkVideoView, written from the project's callers
// (MainActivity): a SurfaceView playing through android.media.MediaPlayer.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * This view extends SurfaceView itself; the real IjkVideoView is a FrameLayout that plays through
 * IjkMediaPlayer and picks its own render view.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private boolean prepared;
    private boolean startWanted;
    private SurfaceHolder surface; // set while the view's surface exists
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { preparedListener = l; }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) { completionListener = l; }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) { infoListener = l; }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { errorListener = l; }

    /** Opens the address in a new MediaPlayer and prepares it asynchronously. */
    public void setVideoURI(Uri uri) {
        stopPlayback();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        // What listeners get as "mp"; start and pause here also set whether to play once prepared.
        final IMediaPlayer wrapper = new IMediaPlayer() {
            public void start() { if (player == mp) startWanted = true; mp.start(); }
            public void pause() { if (player == mp) startWanted = false; mp.pause(); }
            // A position past the int range in milliseconds is cut by this cast, since
            // android.media.MediaPlayer takes an int where the real player takes a long.
            public void seekTo(long msec) { mp.seekTo((int) msec); }
            public void reset() { if (player == mp) prepared = false; mp.reset(); }
        };
        mp.setOnPreparedListener(m -> {
            prepared = true;
            if (preparedListener != null) preparedListener.onPrepared(wrapper);
            if (startWanted && player == mp && !mp.isPlaying()) mp.start();
        });
        mp.setOnCompletionListener(m -> {
            startWanted = false;
            if (completionListener != null) completionListener.onCompletion(wrapper);
        });
        mp.setOnInfoListener((m, what, extra) -> infoListener != null && infoListener.onInfo(wrapper, what, extra));
        mp.setOnErrorListener((m, what, extra) -> {
            if (player == mp) prepared = false;
            return errorListener != null && errorListener.onError(wrapper, what, extra);
        });
        if (surface != null) mp.setDisplay(surface);
        try {
            mp.setDataSource(getContext(), uri);
            mp.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(wrapper, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Plays now if prepared, otherwise once prepared. */
    public void start() {
        startWanted = true;
        if (player != null && prepared) player.start();
    }

    public void pause() {
        startWanted = false;
        if (player != null && prepared) player.pause();
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWanted = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) player.setDisplay(null);
    }
}
