/*
 * Captures seventeen values and, when invoked with a composer and update flags, forwards all of
 * them to selectGoogleDriveFoldersContent$lambda$16 together with that composer.
 */
package com.welsaza.tv.ui.folders

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

/**
 * The constructor's field order has to match the target function's parameter order, because invoke
 * passes every value by position with no names.
 */
class SelectGoogleDriveFoldersScreenKtExternalSyntheticLambda19(
    val folders: List<GoogleDriveFolderRow>,
    val firstFlag: Boolean,
    val breadcrumb: List<Pair<String, String>>,
    val count: Int,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val fourthFlag: Boolean,
    val onFirstFolderAction: (GoogleDriveFolderRow) -> Unit,
    val firstAction: () -> Unit,
    val onSecondFolderAction: (GoogleDriveFolderRow) -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val focusRequester: FocusRequester,
    val changedFlags: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Any?> {
    /**
     * Passes the stored fields first, in declaration order, then composer and updateFlags last. It
     * returns whatever the target function returns.
     */
    override fun invoke(composer: Composer, updateFlags: Int): Any? {
        return `selectGoogleDriveFoldersContent$lambda$16`(
                this.folders,
                this.firstFlag,
                this.breadcrumb,
                this.count,
                this.secondFlag,
                this.thirdFlag,
                this.fourthFlag,
                this.onFirstFolderAction,
                this.firstAction,
                this.onSecondFolderAction,
                this.secondAction,
                this.thirdAction,
                this.fourthAction,
                this.fifthAction,
                this.focusRequester,
                this.changedFlags,
                this.defaultFlags,
                composer,
                updateFlags)
    }
}
