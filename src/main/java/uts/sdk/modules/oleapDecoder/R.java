package uts.sdk.modules.oleapDecoder;

public final class R {

	private R() {}

}
