/*
 * Stand-in for the game's Lua script, the other side of the engine's native bridge (outside code,
 * not served here). The native library's stand-in hands it every call that Java makes into the
 * script; it prints each one and keeps it for tests to read.
 */
package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LuaScript {
    private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

    private LuaScript() {
    }

    public static void callFunction(String name, String params) {
        record("lua " + name + " <- " + params);
    }

    public static void callListener(int listener, String params) {
        record("lua listener " + listener + " <- " + params);
    }

    public static void releaseListener(int listener) {
        record("lua release listener " + listener);
    }

    /** The calls made into the script so far, oldest first. */
    public static List<String> calls() {
        return sCalls;
    }

    private static void record(String call) {
        sCalls.add(call);
        System.out.println(call);
    }
}
