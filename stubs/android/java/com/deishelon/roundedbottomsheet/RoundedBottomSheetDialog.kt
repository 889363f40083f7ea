// Stand-in for com.deishelon.roundedbottomsheet (not served by any registry here): a plain material bottom sheet dialog.
package com.deishelon.roundedbottomsheet

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

open class RoundedBottomSheetDialog(context: Context) : BottomSheetDialog(context)
