// Stand-in for the player library's IMediaPlayer, written from the project's callers (MainActivity).
package tv.danmaku.ijk.media.player;

/**
 * Only four player methods and four listeners are here; the real interface has many more methods
 * plus constants for info and error codes.
 */
public interface IMediaPlayer {
    void start();

    void pause();

    void seekTo(long msec);

    void reset();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
