/*
 * Funnels six public entry points into one private method that writes a debug line of kind, code,
 * message and argument array. Nothing is stored, and lines appear only when Logger prints debug
 * output.
 */
package cn.jiguang.verifysdk.test;

import cn.jiguang.verifysdk.util.Logger;

import java.util.Arrays;

/**
 * Traces internal step codes to the debug log.
 */
public class TestReporter {

    private static void trace(String kind, int code, String msg, Object... args) {
        // Arrays.toString prints each vararg. For example, trace("step", 3, "x", 1, "a") logs
        // "step 3 x [1, a]".
        Logger.debug("TestReporter", kind + " " + code + " " + msg + " " + Arrays.toString(args));
    }

    public static void report(int code, String msg, Object... args) {
        trace("report", code, msg, args);
    }

    public static void reportCall(int code, String msg, Object... args) {
        trace("call", code, msg, args);
    }

    public static void reportStep(int code, String msg, Object... args) {
        trace("step", code, msg, args);
    }

    public static void reportError(int code, String msg, Object... args) {
        trace("error", code, msg, args);
    }

    /**
     * This public trace(int, ...) calls the private trace(String, int, ...); overloads are chosen
     * by the first argument's type, so the call does not recurse.
     */
    public static void trace(int code, String msg, Object... args) {
        trace("trace", code, msg, args);
    }

    public static void traceReport(int code, String msg, Object... args) {
        trace("traceReport", code, msg, args);
    }
}
