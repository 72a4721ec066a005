// Stand-in for Anko Commons, which no registry here serves.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    // Only Int and String extras work here; other types throw ClassCastException, unlike Anko,
    // which accepts many.
    for ((key, value) in params) when (value) {
        is Int -> intent.putExtra(key, value)
        else -> intent.putExtra(key, value as String)
    }
    startActivity(intent)
}

fun Context.alert(message: Int, title: Int, init: AlertBuilder.() -> Unit) =
    AlertBuilder(AlertDialog.Builder(this).setMessage(message).setTitle(title)).apply(init)

class AlertBuilder(private val builder: AlertDialog.Builder) {
    fun positiveButton(buttonText: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}
