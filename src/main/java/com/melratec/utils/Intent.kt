package com.melratec.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The string extra, or null when the intent does not carry it.
 */
fun Intent.getStringOrNull(name: String): String? = if (hasExtra(name)) getStringExtra(name) else null

/**
 * A chooser offering only the apps that handle mailto:, each sent this intent; with none, every
 * app that takes this intent.
 */
fun Intent.createEmailOnlyChooserIntent(context: Context, title: CharSequence): Intent {
    val intents = context.packageManager
        .queryIntentActivities(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)
        .map { Intent(this).setPackage(it.activityInfo.packageName) }
    if (intents.isEmpty()) return Intent.createChooser(this, title)
    return Intent.createChooser(intents.first(), title)
        .putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.drop(1).toTypedArray())
}

//region Extras as properties: each property reads and writes the extra named after it; null removes it

class IntentStringExtra : ReadWriteProperty<Intent, String?> {
    override fun getValue(thisRef: Intent, property: KProperty<*>): String? = thisRef.getStringOrNull(property.name)

    override fun setValue(thisRef: Intent, property: KProperty<*>, value: String?) {
        if (value == null) thisRef.removeExtra(property.name) else thisRef.putExtra(property.name, value)
    }
}

class IntentIntExtra : ReadWriteProperty<Intent, Int?> {
    override fun getValue(thisRef: Intent, property: KProperty<*>): Int? =
        if (thisRef.hasExtra(property.name)) thisRef.getIntExtra(property.name, 0) else null

    override fun setValue(thisRef: Intent, property: KProperty<*>, value: Int?) {
        if (value == null) thisRef.removeExtra(property.name) else thisRef.putExtra(property.name, value)
    }
}

class IntentBooleanExtra : ReadWriteProperty<Intent, Boolean?> {
    override fun getValue(thisRef: Intent, property: KProperty<*>): Boolean? =
        if (thisRef.hasExtra(property.name)) thisRef.getBooleanExtra(property.name, false) else null

    override fun setValue(thisRef: Intent, property: KProperty<*>, value: Boolean?) {
        if (value == null) thisRef.removeExtra(property.name) else thisRef.putExtra(property.name, value)
    }
}
//endregion
