/*
 * Wraps one native engine session: the constructor opens it, send and readLine pass text lines
 * through its handle, and close releases it, after which the other calls fail. All public methods
 * lock the instance, so native calls never overlap.
 */
package de.garlaza.virgin;

/**
 * A single in-process UCI engine session.
 */
public final class VirginEngine implements AutoCloseable {
    static {
        // The native methods below need this library loaded before any instance exists.
        System.loadLibrary("virgin");
    }

    /**
     * Native session handle; 0 once the session is closed or failed to start.
     */
    private long handle;

    public VirginEngine() {
        handle = nativeCreate();
        if (handle == 0L) {
            throw new IllegalStateException("Virgin is already open or could not start");
        }
    }

    public synchronized void send(String command) {
        ensureOpen();
        if (command == null || command.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("Invalid UCI command");
        }
        int result = nativeSend(handle, command);
        // Result 1 means accepted and -1 a malformed or oversized line; any other value is taken
        // as a dead session.
        if (result == -1) throw new IllegalArgumentException("Expected one nonempty UCI line, max 65536 bytes");
        if (result != 1) throw new IllegalStateException("Virgin session ended");
    }

    public synchronized String readLine(int timeoutMs) {
        ensureOpen();
        // The cap keeps the lock held briefly, since send and close wait on it.
        if (timeoutMs < 0 || timeoutMs > 100) {
            throw new IllegalArgumentException("Timeout must be 0..100 ms");
        }
        return nativeRead(handle, timeoutMs);
    }

    public synchronized boolean isOpen() {
        return handle != 0L;
    }

    @Override public synchronized void close() {
        if (handle != 0L) {
            // Zeroing makes repeated close calls no-ops.
            nativeClose(handle);
            handle = 0L;
        }
    }

    private void ensureOpen() {
        if (handle == 0L) throw new IllegalStateException("Virgin is closed");
    }

    private static native long nativeCreate();
    private static native int nativeSend(long handle, String line);
    private static native String nativeRead(long handle, int timeoutMs);
    private static native void nativeClose(long handle);
}
