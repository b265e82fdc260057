package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer15800247442d9b5bf4abResultListener implements DownloadSupport.ResultListener {
	@Override
	public final void onTrackInfo(TrackInfo result) {
		Audioplayer_1580024744_2d9b5bf4ab.onTrackInfo(activity, item, result);
	}

	@Override
	public final void onStatus(String counter, int error) {
		// only error codes -3 and -1 keep the reported value
		if (error == -3 || error == -1) {
			activity.trackInfoError = counter;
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
