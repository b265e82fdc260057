/*
 * Forwards track info with its AudioItem to the owner's static onTrackInfo and stores status
 * messages in downloadMessage only for error codes.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580023560103bd0a51bResultListener implements DownloadSupport.ResultListener {
	final Audioplayer_1580023560_103bd0a51b activity;
	final AudioItem item;

	Audioplayer1580023560103bd0a51bResultListener(final Audioplayer_1580023560_103bd0a51b playAudioActivity, final AudioItem audioItem) {
		activity = playAudioActivity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		Audioplayer_1580023560_103bd0a51b.onTrackInfo(activity, item, result);
	}

	@Override
	public final void onStatus(String s, int code) {
		// Only codes -3 and -1 carry a message worth keeping
		if (code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO) {
			activity.downloadMessage = s;
		}
	}
}
