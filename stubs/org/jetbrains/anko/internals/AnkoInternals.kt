/*
 * Stand-in for Anko's activity starter (org.jetbrains.anko:anko-commons, not served by the
 * registry): starts an activity with the given pairs as intent extras.
 */
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        // Unlike Anko, which adds no flag, this stub adds FLAG_ACTIVITY_NEW_TASK when the context
        // is not an Activity.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        for ((key, value) in params) {
            // Float, Double, CharSequence, Bundle and array values, which Anko accepts, throw
            // here.
            when {
                value == null -> intent.putExtra(key, null as Serializable?)
                value is ArrayList<*> && value.all { it is Parcelable } ->
                    @Suppress("UNCHECKED_CAST")
                    intent.putParcelableArrayListExtra(key, value as ArrayList<Parcelable>)
                value is Int -> intent.putExtra(key, value)
                value is Long -> intent.putExtra(key, value)
                value is Boolean -> intent.putExtra(key, value)
                value is String -> intent.putExtra(key, value)
                value is Parcelable -> intent.putExtra(key, value)
                value is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        ctx.startActivity(intent)
    }
}
