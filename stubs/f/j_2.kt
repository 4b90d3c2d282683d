// Stand-in for a shrunk AndroidX activity base class, which can't be had here: the activity
// that WebShareHelper.openShareChooser starts the chooser from.
package f

import android.app.Activity

open class j_2 : Activity()
