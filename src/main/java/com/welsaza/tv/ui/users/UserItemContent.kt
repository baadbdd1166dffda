/*
 * Composes one profile card per list index. It reads the user at that index, flags it as current
 * when its id matches currentUserId, picks a focus requester, and passes click and edit actions to
 * ProfileCard. Change flags for scope and index decide whether the item can be skipped. Remembered
 * slots keep the fallback focus requester and the edit action across recompositions, each in its
 * own replace group.
 */
package com.welsaza.tv.ui.users

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester

import com.welsaza.tv.data.db.entities.User

/**
 * Item content for users in the lazy list.
 */
internal class UserItemContent(
    private val items: List<User>,
    private val focusRequesters: List<FocusRequester>,
    private val onEditUser: (String) -> Unit,
    private val currentUserId: State<String?>,
    private val viewModel: UserSelectionViewModel,
    private val onUserSelected: () -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        // dirty starts from the caller's flags; when the caller left the scope bits unset,
        // composer.changed(scope) fills them with 0x4 or 0x2.
        var dirty = changed
        if (changed and 0x6 == 0) {
            dirty = (if (composer.changed(scope)) 0x4 else 0x2) or changed
        }
        // Index gets the same treatment: 0x20 when it differs from the last composition, 0x10 when
        // it does not.
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Example: changed = 0x80 with scope and index unchanged gives dirty 0x92, which matches
        // and skips; a changed index gives 0xA2, masked 0x82, so the item recomposes.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Start and end share the same check so trace events stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                -1091073711,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
            )
        }
        // Throws IndexOutOfBoundsException when index is past the end of items.
        val user = items[index]
        composer.startReplaceGroup(-581560179)
        // Reading the State value during composition makes a change of active user recompose this
        // item.
        val isCurrentUser = user.id == currentUserId.value
        composer.startReplaceGroup(-157302878)
        // When focusRequesters is shorter than items, this falls back to a requester remembered in
        // its own group, so the same instance survives recompositions.
        val focusRequester = focusRequesters.getOrNull(index)
            ?: run {
                composer.startReplaceGroup(-157300894)
                var remembered = composer.rememberedValue()
                if (remembered === Composer.Empty) {
                    remembered = FocusRequester()
                    composer.updateRememberedValue(remembered)
                }
                val fallbackRequester = remembered as FocusRequester
                composer.endReplaceGroup()
                fallbackRequester
            }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-157293380)
        // Uses the non-short-circuit or so both changed calls always run and the slot reads stay
        // aligned; a new callback or user rebuilds EditUserAction, otherwise the remembered one is
        // reused.
        val invalid = composer.changed(onEditUser) or composer.changed(user)
        var onEditClick = composer.rememberedValue()
        if (invalid || onEditClick === Composer.Empty) {
            onEditClick = EditUserAction(onEditUser, user)
            composer.updateRememberedValue(onEditClick)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        ProfileCard(
            user,
            isCurrentUser,
            focusRequester,
            SelectUserAction(viewModel, user, onUserSelected),
            onEditClick as () -> Unit,
            composer,
            0,
            0
        )
        // Closes the group opened at 109; each start must meet its end before the trace ends.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
