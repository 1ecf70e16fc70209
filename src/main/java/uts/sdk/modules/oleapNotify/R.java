package uts.sdk.modules.oleapNotify;

public final class R {

	private R() {}

}
