package uts.sdk.modules.oleapWriteFile;

public final class R {

	private R() {}

}
