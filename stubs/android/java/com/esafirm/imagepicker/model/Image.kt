// Stand-in for com.esafirm.imagepicker Image (not served by any registry here): a picked image's file path.
package com.esafirm.imagepicker.model

class Image(val path: String)
