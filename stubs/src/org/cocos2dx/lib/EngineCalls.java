/*
 * Stand-in for the game engine's native side, as a run sees it: the native library "game"
 * (stubs/native/game.c) records each call the Java side makes into the engine, and answers
 * GetGameId / GetIggId with what a run set here.
 */
package org.cocos2dx.lib;

public final class EngineCalls {
    static {
        System.loadLibrary("game");
    }

    private EngineCalls() {}

    /** Each engine call so far, in order, as "Name(arg, ...)". */
    public static native String[] calls();

    public static native void clear();

    public static native void setGameId(String gameId);

    public static native void setIggId(String iggId);
}
