/*
 * Forwards track info with its AudioItem to the owner's static onTrackInfo and records status
 * messages for the two error codes only.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580021516076ceec021ResultListener implements DownloadSupport.ResultListener {
	final Audioplayer_1580021516_076ceec021 outer;
	final AudioItem item;

	Audioplayer1580021516076ceec021ResultListener(Audioplayer_1580021516_076ceec021 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		Audioplayer_1580021516_076ceec021.onTrackInfo(outer, item, result);
	}

	@Override
	public final void onStatus(String message, int code) {
		// For any other code, lastErrorMessage keeps its earlier value.
		if (code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO) {
			outer.lastErrorMessage = message;
		}
	}
}
