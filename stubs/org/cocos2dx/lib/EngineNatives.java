package org.cocos2dx.lib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ixbetra.util.HttpClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's native (C++) side, which is not rebuilt here: Robolectric shadows of
 * the project's native methods. Each call is printed and kept, with its arguments, in {@link #calls}.
 */
public class EngineNatives {
    /** Each call as { method name, its arguments..., the thread it came on }, in the order received. */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    static void receive(String text, Object... call) {
        System.out.println("native " + call[0] + "(" + text + ")");
        Object[] record = Arrays.copyOf(call, call.length + 1);
        record[call.length] = Thread.currentThread();
        calls.add(record);
    }

    @Implements(Cocos2dxVLCVideoHelper.class)
    public static class Video {
        @Implementation
        public static void nativeExecuteVideoCallback(int tag, int event) {
            receive(tag + ", " + event, "nativeExecuteVideoCallback", tag, event);
        }

        @Implementation
        public static void nativeSetDuration(String path, int duration) {
            receive(path + ", " + duration, "nativeSetDuration", path, duration);
        }
    }

    @Implements(HttpClient.class)
    public static class Http {
        @Implementation
        public static void nativeOnResponseCallback(int callback, byte[] bytes, int len) {
            receive(callback + ", \"" + new String(bytes, 0, len, StandardCharsets.UTF_8) + "\", " + len,
                    "nativeOnResponseCallback", callback, bytes, len);
        }

        @Implementation
        public static void nativeOnFailureCallback(int callback) {
            receive(String.valueOf(callback), "nativeOnFailureCallback", callback);
        }
    }
}
