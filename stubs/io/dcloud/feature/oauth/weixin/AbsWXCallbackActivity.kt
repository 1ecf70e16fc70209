// Stand-in for the uni-app runtime's WeChat sign-in callback activity. The sign-in service is not
// rebuilt: this plain activity only lets the app's WXEntryActivity start.
package io.dcloud.feature.oauth.weixin

import android.app.Activity

open class AbsWXCallbackActivity : Activity()
