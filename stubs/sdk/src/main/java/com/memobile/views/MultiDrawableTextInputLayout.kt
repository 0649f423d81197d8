// Stand-in for the memobile views library (not served): its text input layout, which the app uses
// as Material's.
package com.memobile.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

class MultiDrawableTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs)
