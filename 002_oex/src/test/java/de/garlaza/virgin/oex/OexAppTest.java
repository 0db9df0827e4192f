/*
 * Runs the Android app under Robolectric and checks it from the user's side and from a chess app's
 * side. The launcher screen must show an icon, a title, a description and a close button, and the
 * button must finish the activity. Engines found through the chess provider intent must read back
 * byte for byte as the bundled assets of the same name, both through the resolver and through
 * openFile's pipe. Any other access to the provider must fail. Launching and engine discovery are
 * done by Start's helpers.
 */
package de.garlaza.virgin.oex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.*;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class OexAppTest {
    /**
     * The Robolectric application context, used for assets, the resolver and the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closes both the stream under test and the asset even when the comparison fails, then
     * requires equal bytes.
     */
    private void assertAsset(String name, InputStream input) throws Exception {
        try (input; InputStream asset = context.getAssets().open(name)) {
            assertArrayEquals(asset.readAllBytes(), input.readAllBytes());
        }
    }

    @Test public void launchShowsInfoScreenThatCloses() throws Exception {
        // Start the app the way the launcher would, by way of its launch intent.
        Activity activity = Start.launch();
        assertTrue(activity.getActionBar().isShowing());
        // The column's children are, in order, the icon, the title, the description and the close
        // button.
        ViewGroup column = Start.column(activity);
        // R.drawable.engine_icon must name the packaged placeholder, or the image stays empty.
        assertNotNull(((ImageView) column.getChildAt(0)).getDrawable());
        assertEquals("Virgin 0.8.6", ((TextView) column.getChildAt(1)).getText().toString());
        assertTrue(((TextView) column.getChildAt(2)).getText().toString().startsWith("Schachengine von Max Beispiel"));
        TextView close = (TextView) column.getChildAt(3);
        assertEquals("Schließen", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test public void chessAppFindsAndCopiesEachEngine() throws Exception {
        List<String[]> engines = Start.engines(context);
        // One engine per target, so each file is named libvirgin-<target>.so and its URI must
        // serve exactly that asset's bytes.
        assertEquals(4, engines.size());
        for (String[] engine : engines) {
            assertEquals("Virgin 0.8.6", engine[0]);
            assertEquals("libvirgin-" + engine[1] + ".so", engine[2]);
            assertAsset(engine[2], context.getContentResolver().openInputStream(Uri.parse(engine[3])));
        }
    }

    @Test public void openFileCopiesEachEngineThroughAPipe() throws Exception {
        // A client for the provider's authority lets the test call openFile directly instead of
        // going through openInputStream.
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("de.garlaza.virgin.oex")) {
            for (String[] engine : Start.engines(context)) {
                ParcelFileDescriptor read = client.openFile(Uri.parse(engine[3]), "r");
                // Under Robolectric the pipe is a file, so the copy must end before it is read.
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    // Joining each live thread with this name waits for the copy that openFile
                    // started.
                    if (thread.getName().equals("Virgin-OEX-read")) thread.join();
                }
                assertAsset(engine[2], new ParcelFileDescriptor.AutoCloseInputStream(read));
            }
        }
    }

    /**
     * Only listed file names may be opened, and only for reading. An unlisted name and a path with
     * a subdirectory both give FileNotFoundException, and so does opening for writing. getType
     * still answers for a listed engine, but query, insert, update and delete are all unsupported.
     */
    @Test public void refusesAllButReadingListedEngines() {
        ContentResolver resolver = context.getContentResolver();
        Uri engine = Uri.parse("content://de.garlaza.virgin.oex/libvirgin-x86.so");
        for (String path : new String[] {"libvirgin.so", "x86/libvirgin-x86.so"}) {
            assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(engine.buildUpon().path(path).build()));
        }
        assertThrows(FileNotFoundException.class, () -> resolver.openOutputStream(engine));
        assertEquals("application/x-chess-engine", resolver.getType(engine));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(engine, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(engine, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(engine, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(engine, null, null));
    }
}
