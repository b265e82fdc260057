/*
 * Callback that receives the tags read from one track file.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

interface MetadataListener {
    void onMetadata(TrackMetadata metadata);
}
