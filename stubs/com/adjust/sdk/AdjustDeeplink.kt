// Stand-in for the Adjust SDK's deep link: the URI handed to Adjust.processDeeplink.
package com.adjust.sdk

import android.net.Uri

class AdjustDeeplink(val uri: Uri)
