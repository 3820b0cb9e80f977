/*
 * Checks the Settings and Help screens: pages from the server are listed, stored in the Pages
 * table and cached as files under html, then opened online by their URL or offline from the cached
 * file.
 */
package com.valrevio.asievangelism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SettingsTest extends AppTest {

    @Test
    public void pagesAreListedStoredCachedAndOpened() {
        click("Settings");
        waitForRows(Arrays.asList("About us", "Privacy"));
        File about = new File(Values.getRootDir(main), "html/about.html");
        // Caching and storing finish after the rows appear, so the test waits for both files and
        // both rows.
        waitFor("cached pages", () -> about.exists() && new File(Values.getRootDir(main), "html/privacy.html").exists()
                && count("SELECT * FROM Pages") == 2);
        click("About us");
        assertEquals("About us", title());
        assertEquals("https://app.example/pages/about.html", shadowOf(web()).getLastLoadedUrl());
        back();
        back();

        offline();
        // A page stored by hand has no cached file, so offline it is listed but tapping it keeps
        // Settings open, while a cached page loads from its file path.
        main.dataSource.getWritableDatabase().execSQL("INSERT INTO Pages VALUES (7, 'Never cached', 'https://app.example/pages/old.html', null)");
        click("Settings");
        waitForRows(Arrays.asList("About us", "Privacy", "Never cached"));
        click("Never cached");
        assertTrue(screen() instanceof Settings);
        click("About us");
        assertEquals("file:///" + about.getPath(), shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void serverPagesMissingFromTheStoredOnesAreAddedOnce() {
        // With About us already stored, the server's copy is not added again, so each name appears
        // once.
        main.dataSource.getWritableDatabase().execSQL("INSERT INTO Pages VALUES (0, 'About us', 'https://app.example/pages/about.html', null)");
        click("Settings");
        waitForRows(Arrays.asList("About us", "Privacy"));
    }

    @Test
    public void helpShowsTheHelpText() {
        click("Help");
        assertEquals("Help", title());
        TextView text = (TextView) screen().getView().findViewById(R.id.support_text);
        assertEquals(main.getString(R.string.help_text), text.getText().toString());
        back();
        assertTrue(screen() instanceof Home);
    }

    private WebView web() {
        return (WebView) screen().getView().findViewById(R.id.browser_web);
    }
}
