package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer158002859746267984d0ResultListener implements DownloadSupport.ResultListener {

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        Audioplayer_1580028597_46267984d0.onTrackInfo(owner, item, trackInfo);
    }

    @Override
    public final void onStatus(String s, int i) {
        if (i == -3 || i == -1) {
            (owner).statusMessage = s;
        }
    }

    final Audioplayer_1580028597_46267984d0 owner;

    final AudioItem item;

    Audioplayer158002859746267984d0ResultListener(Audioplayer_1580028597_46267984d0 audioplayer_1580028597_46267984d0, AudioItem audioitem) {
        owner = audioplayer_1580028597_46267984d0;
        item = audioitem;
    }
}
