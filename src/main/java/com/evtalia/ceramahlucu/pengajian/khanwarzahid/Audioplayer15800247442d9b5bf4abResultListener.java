/*
 * Forwards track info with its AudioItem to the owner's static onTrackInfo and records status
 * messages in trackInfoError for error codes only.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer15800247442d9b5bf4abResultListener implements DownloadSupport.ResultListener {
	@Override
	public final void onTrackInfo(TrackInfo result) {
		Audioplayer_1580024744_2d9b5bf4ab.onTrackInfo(activity, item, result);
	}

	@Override
	public final void onStatus(String message, int code) {
		// only error codes -3 and -1 keep the reported value
		if (code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO) {
			activity.trackInfoError = message;
		}
	}

	Audioplayer15800247442d9b5bf4abResultListener(
			Audioplayer_1580024744_2d9b5bf4ab activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	private final AudioItem item;
	final Audioplayer_1580024744_2d9b5bf4ab activity;
}
