/*
 * Turns a stored source into the deletion case shown in a confirmation dialog, and gives each case
 * a fixed title, message and button text. fromSource picks the case from the source's type. The
 * debrid and cloud accounts are singletons, while the local and network cases keep the
 * SourceInstance so the pending value still says which source it refers to after the user
 * confirms.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType

// Source deletion awaiting user confirmation, with the texts for the confirm dialog.
sealed class PendingSourceDeletion {
    /**
     * The three texts are constants for each case and never draw on the source's data, so two
     * network sources show the same dialog.
     */
    abstract val confirmTitle: String
    abstract val confirmMessage: String
    /**
     * Account-only services use "Disconnect", while the cases that also remove files from the
     * library use "Delete".
     */
    abstract val confirmActionLabel: String

    data object RealDebrid : PendingSourceDeletion() {
        override val confirmTitle = "Disconnect Real-Debrid?"
        override val confirmMessage = "This disconnects your Real-Debrid account from Welsaza."
        override val confirmActionLabel = "Disconnect"
    }

    data object Alldebrid : PendingSourceDeletion() {
        override val confirmTitle = "Disconnect AllDebrid?"
        override val confirmMessage = "This disconnects your AllDebrid account from Welsaza."
        override val confirmActionLabel = "Disconnect"
    }

    data object Torbox : PendingSourceDeletion() {
        override val confirmTitle = "Disconnect TorBox?"
        override val confirmMessage = "This disconnects your TorBox account from Welsaza."
        override val confirmActionLabel = "Disconnect"
    }

    data object Premiumize : PendingSourceDeletion() {
        override val confirmTitle = "Disconnect Premiumize?"
        override val confirmMessage = "This disconnects your Premiumize account from Welsaza."
        override val confirmActionLabel = "Disconnect"
    }

    data object Dropbox : PendingSourceDeletion() {
        override val confirmTitle = "Delete Dropbox source?"
        override val confirmMessage =
            "This disconnects Dropbox and removes its files from the library. " +
            "Your files on Dropbox itself are not touched."
        override val confirmActionLabel = "Delete"
    }

    data object GoogleDrive : PendingSourceDeletion() {
        override val confirmTitle = "Delete Google Drive source?"
        override val confirmMessage =
            "This disconnects Google Drive and removes its files from the library. " +
            "Your files on Google Drive itself are not touched."
        override val confirmActionLabel = "Delete"
    }

    /**
     * Unlike the singleton cases, this one carries the chosen SourceInstance, and data class
     * equality compares that instance too.
     */
    data class LocalStorage(val source: SourceInstance) : PendingSourceDeletion() {
        override val confirmTitle = "Delete local drive source?"
        override val confirmMessage =
            "This removes the drive and its files from the library. " +
            "Your files on the drive are not touched."
        override val confirmActionLabel = "Delete"
    }

    data class Network(val source: SourceInstance) : PendingSourceDeletion() {
        override val confirmTitle = "Delete network source?"
        override val confirmMessage =
            "This removes the source and its files from the library. " +
            "Your files on the network device are not touched."
        override val confirmActionLabel = "Delete"
    }

    companion object {
        /**
         * The when has no else branch, so it compiles only while every SourceType value is mapped,
         * and a new enum value forces a choice here.
         */
        fun fromSource(source: SourceInstance): PendingSourceDeletion = when (source.sourceType) {
            SourceType.REALDEBRID -> RealDebrid
            SourceType.ALLDEBRID -> Alldebrid
            SourceType.TORBOX -> Torbox
            SourceType.PREMIUMIZE -> Premiumize
            SourceType.DROPBOX -> Dropbox
            SourceType.GOOGLE_DRIVE -> GoogleDrive
            SourceType.LOCAL -> LocalStorage(source)
            // Three types share one case; an SMB source and a WEBDAV source both get the network
            // texts and differ only by the source they carry.
            SourceType.SMB, SourceType.WEBDAV, SourceType.OTHER -> Network(source)
        }
    }
}
