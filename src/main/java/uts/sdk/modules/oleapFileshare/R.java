package uts.sdk.modules.oleapFileshare;

public final class R {

	private R() {}

}
