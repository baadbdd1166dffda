/*
 * Shows a short toast that confirms a metadata reset, using the given context.
 */
package com.welsaza.tv.ui.details

import android.content.Context
import android.widget.Toast

suspend fun showMetadataResetToast(context: Context, unit: Unit) {
    Toast.makeText(context, "Metadata reset", Toast.LENGTH_SHORT).show()
}
