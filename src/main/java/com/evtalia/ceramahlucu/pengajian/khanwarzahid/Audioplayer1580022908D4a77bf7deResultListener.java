/*
 * Hands track info and its AudioItem to the owner's static onTrackInfo; a status report is kept
 * only when its code is one of two error codes.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580022908D4a77bf7deResultListener implements DownloadSupport.ResultListener {

	final Audioplayer_1580022908_d4a77bf7de owner;
	final AudioItem item;

	Audioplayer1580022908D4a77bf7deResultListener(Audioplayer_1580022908_d4a77bf7de _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		Audioplayer_1580022908_d4a77bf7de.onTrackInfo(owner, item, info);			
	}
	
	@Override
	public final void onStatus(final String message, final int code) {
		// Any other code leaves trackInfoError holding its previous message.
		if (code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO) {
			// Remember the message for these two error codes.
			owner.trackInfoError = message;
		}
	}
};
