// Stand-in for the native P2P engine's callback interface (com.tvbus.engine.TVListener).
// Every callback carries a small JSON string.
package com.tvbus.engine;

public interface TVListener {
    void onInited(String s);

    void onPrepared(String s);

    void onInfo(String s);

    void onStart(String s);

    void onStop(String s);

    void onQuit(String s);
}
