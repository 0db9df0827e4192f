/*
 * Serves the native engine libraries packed as app assets to other apps, read-only, through this
 * content provider. Both open paths first pass the URI and mode through file(), so only a listed
 * name requested with mode "r" is ever opened. openAssetFile hands out a descriptor straight into
 * the asset, while openFile copies the asset into a pipe on a background thread. Every query or
 * change operation throws.
 */
package de.garlaza.virgin.oex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class EngineProvider extends ContentProvider {
    /**
     * Whitelist of the only names that can be opened, one per CPU ABI; each must match an asset
     * name exactly.
     */
    private static final String[] FILES = {
        "libvirgin-arm64-v8a.so",
        "libvirgin-armeabi-v7a.so",
        "libvirgin-x86_64.so",
        "libvirgin-x86.so"
    };

    @Override public boolean onCreate() { return true; }

    private String file(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if (!"r".equals(mode)
                || uri.getPathSegments().size() != 1
                || !Arrays.asList(FILES).contains(name)) {
            throw new FileNotFoundException("Unknown engine or non-read access");
        }
        return name;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String name = file(uri, mode);
        try {
            // The signature only allows FileNotFoundException, so a failing openFd is rethrown as
            // one.
            return getContext().getAssets().openFd(name);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = file(uri, mode);
        try {
            // The caller gets the read end, pipe[0], and the thread owns the write end, pipe[1].
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            new Thread(() -> {
                // Closing the write end when the copy stops, normally or on error, is what lets
                // the reader see end of stream.
                try (InputStream input = getContext().getAssets().open(name);
                     OutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                    byte[] buffer = new byte[16384];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // Only `read` bytes are written, since the last chunk is usually shorter
                        // than the buffer.
                        output.write(buffer, 0, read);
                    }
                } catch (IOException ignored) {
                }
            }, "Virgin-OEX-read").start();
            // Returns at once, while the thread may still be copying.
            return pipe[0];
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    /**
     * The same type is reported for every URI, including names that file() would refuse.
     */
    @Override public String getType(Uri uri) { return "application/x-chess-engine"; }
    @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) { throw new UnsupportedOperationException("Read-only engine files"); }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("Read-only"); }
    @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { throw new UnsupportedOperationException("Read-only"); }
    @Override public int delete(Uri uri, String sel, String[] args) { throw new UnsupportedOperationException("Read-only"); }
}
