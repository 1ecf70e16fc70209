package uts.sdk.modules.myToast;

public final class R {

	private R() {}

}
