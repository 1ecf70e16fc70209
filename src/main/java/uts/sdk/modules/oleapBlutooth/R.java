package uts.sdk.modules.oleapBlutooth;

public final class R {

	private R() {}

}
