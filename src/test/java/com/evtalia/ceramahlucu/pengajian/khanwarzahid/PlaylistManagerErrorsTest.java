/*
 * Drives one manager copy, Audioplayer_1580019737_c07b636d44_PlaylistManager, through
 * PlaylistManagerTest's helpers to check the error broadcasts. Each test starts one service with
 * its intents and expects exactly one ERROR broadcast carrying a status name.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The error paths every PlaylistManager checks, through one of them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerErrorsTest {

    private static final Class<?> MANAGER = Audioplayer_1580019737_c07b636d44_PlaylistManager.class;
    private static final String PREFIX = Audioplayer_1580019737_c07b636d44_PlaylistManager.getActionPrefix();

    /**
     * The STATUS extra uses the shared extras prefix, while the action uses this copy's own
     * prefix.
     */
    private static void assertError(List<Intent> broadcasts, String status) {
        assertEquals(1, broadcasts.size());
        assertEquals(PREFIX + "broadcast.ERROR", broadcasts.get(0).getAction());
        assertEquals(status, broadcasts.get(0).getStringExtra(PlaylistManagerTest.X + "STATUS"));
    }

    @Test
    public void loadWithEmptyFilenameIsAnError() throws Exception {
        assertError(PlaylistManagerTest.start(MANAGER, PREFIX, PlaylistManagerTest.loadIntent(MANAGER, "")), "ERROR_LOADING");
    }

    @Test
    public void cancelWhileLoadingCancelsTheLoad() throws Exception {
        // Queued behind the load in the same start, so the cancel reaches onStartCommand before
        // the load work runs.
        Intent cancel = new Intent(PREFIX + "action.CANCEL");
        assertError(PlaylistManagerTest.start(MANAGER, PREFIX, PlaylistManagerTest.loadIntent(MANAGER, "missing.playlist"), cancel),
                "CANCELLED_LOADING");
    }

    @Test
    public void expandWithoutCurrentPlaylistIsAnError() throws Exception {
        // The current playlist is set through a static method, so it is cleared here before
        // expanding.
        Audioplayer_1580019737_c07b636d44_PlaylistManager.setCurrentPlaylist(null);
        assertError(PlaylistManagerTest.start(MANAGER, PREFIX, PlaylistManagerTest.expandIntent(MANAGER, PREFIX, "x.playlist")),
                "ERROR_EXPANDING");
    }
}
