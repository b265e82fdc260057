package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import java.io.Serializable;

/**
 * Serializable, so instances can be carried in Intent extras and Bundles.
 */
public class AudioItem implements Serializable {

    public String title;
    public String description;
    public String type;
    public String artist;
    // the track's location; callers read it under each of these names
    public String location, uri, path, url;
    public long duration;
}
