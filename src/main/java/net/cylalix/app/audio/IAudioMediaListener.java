/*
 * Receives the playback events and errors that AudioMediaManager forwards for the URL currently
 * being played.
 */
package net.cylalix.app.audio;

public interface IAudioMediaListener {

    void onPrepared();

    void onCompletion();

    void onError(final int what, final int extra);

    void onInfo(final int what, final int extra);

    void onProgressChanged();

    void onBufferingUpdate(final int percent);
}
