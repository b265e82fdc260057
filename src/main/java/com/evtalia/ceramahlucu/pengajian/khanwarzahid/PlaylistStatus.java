/*
 * Named stages for loading, expanding and saving a playlist, plus UNKNOWN.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
