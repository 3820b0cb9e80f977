/*
 * Drives Home through the Main that AppTest launches against the backend. The tests cover the rows
 * that launch produces and a folder's creation, opening and deletion through its long-press menu.
 * They also cover each fixed entry's screen title and the return to Home, the rebuilding of the
 * Share and Settings screens on recreation, the offline guard on Resources and the search bar's
 * slide. Row texts come from the first TextView in each list child, so the assertions compare the
 * visible order.
 */
package com.valrevio.asievangelism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class HomeTest extends AppTest {

    @Test
    public void launchLoadsTheServerDataAndShowsHome() {
        assertEquals(Arrays.asList("Asi Evangelism", "Resources", "Downloads", "Share app", "Settings", "Help", "New folder"), rows());
        // The Downloading row sits under id 0 beside the server categories, which is why launch
        // waits for four rows with an image.
        assertEquals(1, count("SELECT * FROM Categories WHERE CategoryId = 0 AND CategoryName = 'Downloading'"));
        assertEquals(1, count("SELECT * FROM Categories WHERE CategoryId = 1 AND HasSubCategories = 1 AND ImageUrl LIKE '%media.png'"));
    }

    @Test
    public void foldersAreCreatedOpenedAndDeleted() {
        newFolder("Sermons");
        // A new folder is listed after Help and before New folder.
        assertEquals(Arrays.asList("Asi Evangelism", "Resources", "Downloads", "Share app", "Settings", "Help", "Sermons", "New folder"), rows());

        // fixed entries offer no menu
        row("Resources").performLongClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        click("Sermons");
        assertEquals("Sermons", title());
        back();

        row("Sermons").performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Delete", popup.getMenu().getItem(0).getTitle());
        // The shadow's listener is called directly, as if Delete were tapped, and the list then
        // drops Sermons.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        idle();
        assertEquals(Arrays.asList("Asi Evangelism", "Resources", "Downloads", "Share app", "Settings", "Help", "New folder"), rows());
    }

    @Test
    public void fixedEntriesOpenTheirScreensAndBackReturnsHome() {
        // Each pair is a row text and the title of the screen it opens; Resources and Downloads
        // both open a screen titled Categories.
        String[][] entries = {{"Resources", "Categories"}, {"Downloads", "Categories"}, {"Share app", "Share app"}, {"Settings", "Settings"}, {"Help", "Help"}};
        for (String[] entry : entries) {
            click(entry[0]);
            assertEquals(entry[1], title());
            back();
            // back taps the bar's left button, which calls onBackPressed, and Home must be showing
            // again after each entry.
            assertTrue(screen() instanceof Home);
        }
    }

    @Test
    public void shareAndSettingsAreSetUpAgainWhenRecreated() {
        click("Share app");
        // recreate rebuilds the activity and its fragments, so main must be fetched again, and the
        // Share screen must rebuild its two rows.
        main = controller.recreate().get();
        waitForRows(Arrays.asList("Share this app", "Share a video"));
        assertEquals("Share app", title());
        back();
        click("Settings");
        main = controller.recreate().get();
        // Settings has no rows to wait for, so half a second of idle lets the recreated fragment
        // finish before the title is read.
        idle();
        assertEquals("Settings", title());
    }

    @Test
    public void resourcesOfflineShowsTheNetworkDialog() {
        offline();
        click("Resources");
        // Resources does not open while offline; Home stays, and the latest alert carries the
        // no-network text.
        assertTrue(screen() instanceof Home);
        assertEquals(main.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void searchBarSlidesInAndOut() {
        View bar = screen().getView().findViewById(R.id.main_ab);
        View search = screen().getView().findViewById(R.id.main_search);
        // The right bar button shows the search view at translation 0 and moves the bar up out of
        // view; cancel reverses both.
        assertEquals(View.INVISIBLE, search.getVisibility());
        bar.findViewById(R.id.ab_right).performClick();
        idle();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(0f, search.getTranslationY(), 0);
        assertTrue(bar.getTranslationY() < 0);
        search.findViewById(R.id.search_cancel).performClick();
        idle();
        assertEquals(0f, bar.getTranslationY(), 0);
        assertTrue(search.getTranslationY() < 0);
    }
}
