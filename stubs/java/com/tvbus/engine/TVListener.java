// Stand-in for the P2P engine's listener, written from the project's callers (MainActivity).
package com.tvbus.engine;

/** Engine callbacks; each gets a JSON object as text. Called on the engine's own threads. */
public interface TVListener {
    void onInited(String json);

    void onStart(String json);

    void onPrepared(String json);

    void onInfo(String json);

    void onStop(String json);

    void onQuit(String json);
}
