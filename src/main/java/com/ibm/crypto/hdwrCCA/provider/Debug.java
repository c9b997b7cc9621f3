package com.ibm.crypto.hdwrCCA.provider;

import java.util.Arrays;

/**
 * Trace output of the provider. Tracing is off unless the system property
 * <code>hdwrCCA.debug</code> is <code>true</code>: then {@link #getInstance}
 * hands out a tracer and each call prints one line to standard error.
 * While tracing is off, {@link #getInstance} returns null and every caller skips its trace.
 */
public final class Debug {

    public static final long TYPE_PUBLIC = 0x0001L;
    public static final long TYPE_FINE = 0x0002L;
    public static final long TYPE_FINER = 0x0004L;
    public static final long TYPE_FINEST = 0x0008L;

    private final String component;

    private Debug(String component) {
        this.component = component;
    }

    /** Returns a tracer for the component, or null while tracing is off. */
    public static Debug getInstance(String component) {
        return Boolean.getBoolean("hdwrCCA.debug") ? new Debug(component) : null;
    }

    public void entry(long type, String className, String method) {
        print(type, className, method, "entry", new Object[0]);
    }

    public void entry(long type, String className, String method, Object arg) {
        print(type, className, method, "entry", new Object[] { arg });
    }

    public void entry(long type, String className, String method, Object arg1, Object arg2) {
        print(type, className, method, "entry", new Object[] { arg1, arg2 });
    }

    public void entry(long type, String className, String method, Object[] args) {
        print(type, className, method, "entry", args);
    }

    public void exit(long type, String className, String method) {
        print(type, className, method, "exit", new Object[0]);
    }

    public void exit(long type, String className, String method, Object result) {
        print(type, className, method, "exit", new Object[] { result });
    }

    public void exception(long type, String className, String method, Throwable t) {
        print(type, className, method, "exception", new Object[] { t });
    }

    public void text(long type, String className, String method, String text) {
        print(type, className, method, "text", new Object[] { text });
    }

    private void print(long type, String className, String method, String event, Object[] args) {
        System.err.println("[" + component + "] " + Long.toHexString(type) + " " + className + "." + method
                + " " + event + " " + Arrays.deepToString(args));
    }
}
