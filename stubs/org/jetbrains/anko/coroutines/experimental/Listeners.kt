// Stand-in for Anko's coroutine listener helpers, which no registry here serves: plain listeners.
package org.jetbrains.anko.coroutines.experimental

import android.view.View
import android.widget.CompoundButton

/**
 * Runs the handler directly, not in a coroutine.
 */
fun View.onClick(handler: (View?) -> Unit) = setOnClickListener { handler(it) }

fun CompoundButton.onCheckedChanged(handler: (CompoundButton?, Boolean) -> Unit) =
    setOnCheckedChangeListener { button, isChecked -> handler(button, isChecked) }
