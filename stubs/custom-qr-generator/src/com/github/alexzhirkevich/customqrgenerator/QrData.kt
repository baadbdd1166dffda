// Stand-in for com.github.alexzhirkevich:custom-qr-generator, which no registry serves here: only the
// members the app calls (QrData.Url). Not part of the app; see README, "Stand-ins".
package com.github.alexzhirkevich.customqrgenerator

/** What a QR code holds, as the text it encodes. */
sealed interface QrData {
    fun encode(): String

    data class Url(val url: String) : QrData {
        override fun encode(): String = url
    }
}
