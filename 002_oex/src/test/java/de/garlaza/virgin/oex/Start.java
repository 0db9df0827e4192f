/*
 * Holds the helpers that OexAppTest uses, plus a runnable start that shows what the app offers.
 * launch looks up the package's launch intent, loads the named activity class and brings it up.
 * column reaches into that activity's views. engines acts like a chess app. It finds activities
 * that answer the engine intent, reads each one's enginelist XML and builds content URIs from the
 * authority in its meta-data. start prints the screen texts and each engine's size in bytes.
 */
package de.garlaza.virgin.oex;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The app's start (see README): launches it, prints its screen, then reads each engine as a chess app. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the launch intent's component, so the test does not name
        // it.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The views in the activity's scroll view. */
    static ViewGroup column(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the content view's first child is the scroll view and that the scroll view's
        // first child is the column.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Each engine's name, target, file name and content URI. */
    static List<String[]> engines(Context context) throws Exception {
        List<String[]> engines = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        // Without GET_META_DATA the activity's metaData is null, and the authority lookup further
        // down would fail.
        for (ResolveInfo info : manager.queryIntentActivities(new Intent("intent.chess.provider.ENGINE"), PackageManager.GET_META_DATA)) {
            ActivityInfo activity = info.activityInfo;
            Resources resources = manager.getResourcesForApplication(activity.applicationInfo);
            // The list is looked up by name in the providing app's own resources.
            XmlResourceParser list = resources.getXml(resources.getIdentifier("enginelist", "xml", activity.packageName));
            // Only start tags named engine count, so each engine is added once even though its
            // closing tag has the same name.
            while (list.next() != XmlResourceParser.END_DOCUMENT) {
                if ("engine".equals(list.getName()) && list.getEventType() == XmlResourceParser.START_TAG) {
                    String file = list.getAttributeValue(null, "filename");
                    engines.add(new String[] {list.getAttributeValue(null, "name"), list.getAttributeValue(null, "target"), file,
                            "content://" + activity.metaData.getString("chess.provider.engine.authority") + "/" + file});
                }
            }
        }
        return engines;
    }

    @Test public void start() throws Exception {
        ViewGroup column = column(launch());
        // The loop starts at 1 to skip the image at index 0; every later child is a TextView.
        for (int i = 1; i < column.getChildCount(); i++) System.out.println(((TextView) column.getChildAt(i)).getText());
        Context context = RuntimeEnvironment.getApplication();
        for (String[] engine : engines(context)) {
            // The stream is read to its end only to count the bytes a chess app would receive.
            try (InputStream input = context.getContentResolver().openInputStream(Uri.parse(engine[3]))) {
                System.out.println(engine[0] + ", " + engine[1] + ": " + engine[2] + ", " + input.readAllBytes().length + " bytes");
            }
        }
    }
}
