/*
 * Builds a single information screen entirely in code, with no layout file. A vertical column
 * holds the icon, the title, a German description and a close button, and it sits inside a scroll
 * view so long text still fits on small screens. Every size is derived from one density-scaled
 * padding value.
 */
package de.garlaza.virgin.oex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class MainActivity extends Activity {
    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // Converts 24 dp to pixels: at density 2.0 this gives 48 px, and the cast drops any
        // fraction.
        final int padding = (int) (getResources().getDisplayMetrics().density * 24.0F);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xFF10243B);
        // Adds the system bar heights to the top and bottom padding so content stays clear of the
        // status and navigation bars, while the sides stay at the plain padding. The insets are
        // returned unchanged.
        content.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(padding,
                    insets.getSystemWindowInsetTop() + padding,
                    padding,
                    insets.getSystemWindowInsetBottom() + padding);
            return insets;
        });

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.engine_icon);
        // A square five paddings wide, for example 240 px at density 2.0.
        content.addView(icon, new LinearLayout.LayoutParams(padding * 5, padding * 5));

        TextView title = new TextView(this);
        title.setText("Virgin 0.8.6");
        title.setTextColor(0xFFEBCB82);
        // setTextSize(float) takes scaled pixels, so the user's font scale applies.
        title.setTextSize(28.0F);
        content.addView(title);

        TextView text = new TextView(this);
        text.setTextColor(0xFFE7EFF8);
        text.setTextSize(17.0F);
        text.setPadding(0, padding, 0, padding);
        text.setText("Schachengine von Max Beispiel\n\n"
                + "Die OEX-Engine ist installiert. Öffne jetzt eine Schach-App "
                + "mit OEX-Unterstützung und wähle dort Virgin 0.8.6 aus.\n\n"
                + "Adaptive, Spielstil und Elo-Stärke stellst du in den UCI-Optionen "
                + "deiner Schach-App ein.\n\n"
                + "Kein Netzdownload und keine zusätzlichen Engine-Dateien erforderlich.");
        // MATCH_PARENT width lets the text wrap at the column's width instead of growing past it.
        content.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button close = new Button(this);
        close.setText("Schließen");
        // Ends this activity and returns to the previous screen.
        close.setOnClickListener(v -> finish());
        content.addView(close);

        ScrollView scrollView = new ScrollView(this);
        // Stretches the column to at least the screen height, so its background fills the whole
        // screen even when the content is short.
        scrollView.setFillViewport(true);
        scrollView.addView(content);
        setContentView(scrollView);
    }
}
