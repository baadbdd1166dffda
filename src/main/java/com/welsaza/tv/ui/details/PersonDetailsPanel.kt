/*
 * Renders a fixed-width side panel about one person: a header with avatar, name and an optional
 * subtitle, then a loading message, an empty-library message or a lazily built list of that
 * person's items. PersonDetailsPanel reads its header from details when present and from the
 * credit row otherwise, so the header can render before details arrive. The subtitle comes from
 * personSubtitle, which calls ageText, which calls parseDate. One FocusRequester is attached
 * either to the first filmography row or to the message box, so a focus request from the caller
 * has a target in every state.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.PersonDetails
import com.welsaza.tv.data.repository.PersonFilmographyItem
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.sectionLabelStyle
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.ui.theme.slate950
import com.welsaza.tv.util.LocalArtworkResolver

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeParseException

/**
 * A null details means the person is still loading; the header then comes entirely from
 * headerFallback.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PersonDetailsPanel(
    details: PersonDetails?,
    headerFallback: MediaItemCreditWithPerson,
    initialFocusRequester: FocusRequester,
    onOpenItem: (LogicalMediaItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A blank name counts as missing here, but profilePath below falls back only on null.
    val name = details?.name?.takeIf { it.isNotBlank() } ?: headerFallback.personName
    val profilePath = details?.profilePath ?: headerFallback.personProfilePath
    val filmography = details?.filmography.orEmpty()
    // The subtitle stays null while loading, and also when there is no department and no parseable
    // birthday; the subtitle Text is then skipped.
    val subtitle = details?.let { personSubtitle(it) }

    // The exit rule cancels D-pad moves that would leave the group, keeping focus inside the
    // panel. The first padding sits outside the clip and background as a margin, and the 24dp
    // padding sits inside them.
    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(slate950)
            .padding(24.dp)
            .clickable(enabled = false) { },
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                PersonAvatar(
                    profilePath,
                    name,
                    false,
                    128.dp,
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyLarge,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
                if (subtitle != null) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center,
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
            // The loading case is checked first because filmography is also empty while details is
            // null.
            when {
                details == null -> CenteredMessage("Loading…", initialFocusRequester)
                filmography.isEmpty() -> CenteredMessage(
                    "Nothing else from $name is in your library yet.",
                    initialFocusRequester,
                )
                else -> {
                    Text(
                        text = "In your library",
                        style = sectionLabelStyle,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    // The weight makes the list take the height left under the header, so it
                    // scrolls instead of pushing past the panel.
                    LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        // LazyColumn keys must be unique, so two entries sharing an item id are
                        // not allowed. Only the row at index 0 carries the initial focus
                        // requester.
                        itemsIndexed(filmography, key = { _, f -> f.item.item.id }) { index, filmographyItem ->
                            FilmographyRow(
                                film = filmographyItem,
                                onClick = { onOpenItem(filmographyItem.item) },
                                modifier = if (index == 0) Modifier.focusRequester(initialFocusRequester) else Modifier,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.CenteredMessage(text: String, requester: FocusRequester) {
    // The weight lets the box fill the space under the header and centre the text vertically,
    // which is why this needs a ColumnScope receiver.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            // Focusable stand-in for the first filmography row so the initial
            // focus request still has a target.
            .focusRequester(requester)
            .focusable(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.5f),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
internal fun FilmographyRow(
    film: PersonFilmographyItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The row keeps its own focus flag because the text colour, black when focused and white
    // otherwise, depends on it.
    var isFocused by remember { mutableStateOf(false) }
    val resolver = LocalArtworkResolver.current
    val media = film.item
    val meta = media.metadata
    val artworkUrl = resolver.resolvePoster(media, media.isAvailable)
    val contentColor = if (isFocused) Color.Black else Color.White

    // onFocusChanged comes before primaryClickable, so it reports the focus state of the focus
    // target that follows it in the chain.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(shape = RoundedCornerShape(6.dp), onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 40 by 60 slate box shows as a placeholder behind the image, and stays visible
        // when the image has not loaded or artworkUrl gives nothing.
        Box(
            modifier = Modifier
                .width(40.dp)
                .height(60.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(slate700),
        ) {
            AsyncImage(
                model = artworkUrl,
                contentDescription = meta?.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }

        Spacer(Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            // Items without metadata still get a row, shown as "Untitled" with no second line
            // unless they have roles.
            Text(
                text = meta?.title ?: "Untitled",
                style = MaterialTheme.typography.bodySmall,
                color = contentColor,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Example: year 1999 and roles ["Neo", "Thomas"] give "1999  ·  Neo, Thomas". No year
            // and no roles give an empty string, and the second line and its spacer are left out.
            val meta2Line = listOfNotNull(
                meta?.releaseYear?.toString(),
                film.roles.takeIf { it.isNotEmpty() }?.joinToString(", "),
            ).joinToString("  ·  ")
            if (meta2Line.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = meta2Line,
                    style = MaterialTheme.typography.labelSmall,
                    color = contentColor.copy(alpha = 0.7f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** "Acting  ·  1902–1983 (aged 81)" for the dead, "Acting  ·  Age 42" for the living. */
private fun personSubtitle(person: PersonDetails): String? {
    // Missing parts drop out: with only a department the result is that department alone, and with
    // neither part it returns null rather than an empty string.
    val dept = person.knownForDepartment
    val age = ageText(person.birthday, person.deathday)
    return listOfNotNull(dept, age).takeIf { it.isNotEmpty() }?.joinToString("  ·  ")
}

/**
 * Birthday is required: if it is missing or unparseable no age is shown, even when a death date
 * exists. Example: born 1902-05-10 and died 1983-03-01 gives "1902–1983 (aged 80)", because Period
 * counts only completed years. A living person's age uses today's date in the system default zone
 * and is recomputed on each call.
 */
private fun ageText(birthday: String?, deathday: String?): String? {
    val birth = parseDate(birthday) ?: return null
    val end = parseDate(deathday)
    return if (end != null) {
        "${birth.year}–${end.year} (aged ${Period.between(birth, end).years})"
    } else {
        "Age ${Period.between(birth, LocalDate.now()).years}"
    }
}

/**
 * LocalDate.parse takes ISO dates such as 1983-03-01. Null, blank and malformed input all give
 * null, and only DateTimeParseException is caught.
 */
private fun parseDate(value: String?): LocalDate? =
    if (value.isNullOrBlank()) null else try { LocalDate.parse(value) } catch (e: DateTimeParseException) { null }
