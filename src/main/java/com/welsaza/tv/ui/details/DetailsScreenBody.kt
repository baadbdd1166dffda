/*
 * Renders the body of a media details screen from state that the caller owns and passes in: a logo
 * or title header, then a vertically scrolling column with the metadata row, overview, source and
 * track row, action buttons, and an optional section holding cast, recommendations and a closing
 * refrain. It keeps no state of its own. Panel visibility, focus-restore counters and measured
 * layout offsets all arrive as MutableState objects, so other composables sharing them see each
 * write. Two offsets, secondaryContentYPx and recommendationsOffsetInBoxPx, are written during
 * positioning and then read by focus handlers and by the backing's offset, which drive
 * bodyScrollState. Clicks go to DetailsViewModel, to panel flags, to a Toast or to the
 * NavController, and TrackInfo builds the active file's quality and language line.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.ExperimentalFoundationApi
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Theaters
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.welsaza.tv.R
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.ScoredRecommendation
import com.welsaza.tv.ui.components.ButtonChevron
import com.welsaza.tv.ui.components.ButtonIconOnly
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.CuratedByYouRefrain
import com.welsaza.tv.ui.theme.Orange800
import com.welsaza.tv.ui.theme.Slate700
import com.welsaza.tv.util.TmdbGenreNames
import com.welsaza.tv.util.formatRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The body of the details screen: logo/title + the primary column (metadata, actions, cast & crew). */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun DetailsScreenBody(
    detailsViewModel: DetailsViewModel,
    navController: NavController,
    logoUrl: String?,
    metadata: MediaMetadataV2?,
    item: MediaItem?,
    userState: MediaUserState?,
    logicalItem: State<LogicalMediaItem?>,
    activeFile: State<MediaFileInfo?>,
    mediaFiles: State<List<MediaFileInfo>>,
    trailer: State<MediaItem?>,
    recommendations: State<List<ScoredRecommendation>>,
    castAndCrew: State<List<MediaItemCreditWithPerson>>,
    uiState: State<DetailsUiState>,
    hideAdditionalDetailsData: State<Boolean>,
    watchedPercentage: State<Float>,
    canResume: State<Boolean>,
    minutesLeftText: State<String>,
    defaultBringIntoViewSpec: BringIntoViewSpec,
    bodyScrollState: ScrollState,
    coroutineScope: CoroutineScope,
    playButtonFocusRequester: FocusRequester,
    markWatchedFocusRequester: FocusRequester,
    favouriteFocusRequester: FocusRequester,
    fileInfoButtonFocusRequester: FocusRequester,
    personPanelScrollSuppressed: MutableState<Boolean>,
    showFileInfo: MutableState<Boolean>,
    fileInfoRestoreTrigger: MutableIntState,
    showSourcePanel: MutableState<Boolean>,
    secondaryContentYPx: MutableState<Int>,
    recommendationsOffsetInBoxPx: MutableState<Int>,
    selectedPerson: MutableState<MediaItemCreditWithPerson?>,
    personPanelVisible: MutableState<Boolean>,
    castFocusRestoreTrigger: MutableIntState,
    context: Context,
) {
                // Right Panel - Metadata & Actions
                Column(
                    modifier = Modifier
                        .padding(top = 32.dp)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // LOGO or Title (Always visible)
                    if (logoUrl != null) {
                        // The SVG decoder factory is added so SVG logos can be decoded. Coil still
                        // uses its usual decoders for other image formats. The fixed 280 by 80 dp
                        // box, with Fit and CenterStart, keeps any logo's aspect ratio and pins it
                        // to the left edge at the same 32 dp inset as the body.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(logoUrl)
                                .decoderFactory(SvgDecoder.Factory())
                                .build(),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 32.dp)
                                .width(280.dp)
                                .height(80.dp),
                            contentScale = ContentScale.Fit,
                            alignment = Alignment.CenterStart
                        )
                    } else {
                        // Used when there is no logo URL. "Loading..." appears both while metadata
                        // is null and when the metadata carries no title.
                        Text(
                            text = metadata?.title ?: "Loading...",
                            style = MaterialTheme.typography.headlineLarge,
                            color = Color.White,
                            modifier = Modifier.padding(start = 32.dp)
                        )
                    }

                    // This gap sits outside the scrolling column, so the header stays fixed while
                    // the body below it scrolls.
                    Spacer(modifier = Modifier.height(24.dp))

                    // Scrollable Body Content — page-level scroll surface.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(bodyScrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // This must match the 32 dp start padding of the logo and title above, or
                        // the body text will not line up under the header.
                        val leftPaddingOffset = 32.dp // Aligned with the title logo
                        
                        // Full content (details, actions, carousels)
                        Column(
                            modifier = Modifier
                                .padding(start = leftPaddingOffset)
                                .width(520.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Metadata Row (Certification | Rating | Episode | Year | Runtime | Genres)
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier.padding(bottom = 16.dp)
                            ) {
                                // The chip and its trailing 12 dp spacer sit inside the same let.
                                // When there is no certification, both disappear and no empty gap
                                // is left at the start of the row.
                                metadata?.certification?.let { cert ->
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(4.dp))
                                            .background(Slate700)
                                            .padding(horizontal = 4.dp, vertical = 2.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        Text(
                                            text = cert,
                                            color = Color.LightGray,
                                            style = MaterialTheme.typography.labelSmall,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                    Spacer(modifier = Modifier.width(12.dp))
                                }

                                (metadata?.voteAverage ?: 0f).takeIf { it > 0f }?.let { voteAverage ->
                                    Row(
                                        verticalAlignment = Alignment.Top, // Align icon with text top
                                        modifier = Modifier,
                                        horizontalArrangement = Arrangement.Start
                                    ) {
                                        // The rating block appears only when voteAverage is above
                                        // zero. A null average becomes 0f and is dropped by
                                        // takeIf, so unrated items show no star.
                                        Icon(
                                            imageVector = Icons.Default.Star,
                                            contentDescription = null,
                                            tint = Orange800,
                                            modifier = Modifier.size(16.dp)
                                        )
                                        // A small gap between the star icon and the number.
                                        Spacer(modifier = Modifier.width(4.dp))
                                        // Formats with one decimal in the default locale, so 7.46
                                        // shows as "7.5/10". The decimal separator follows the
                                        // device locale. The value is known to be positive here
                                        // because of the takeIf guard.
                                        Text(
                                            text = String.format("%.1f/10", metadata?.voteAverage),
                                            color = Color.White,
                                            style = MaterialTheme.typography.bodySmall,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                    // The trailing spacer belongs to the rating block, so it is
                                    // absent when the rating is hidden.
                                    Spacer(modifier = Modifier.width(8.dp))
                                }

                                // The season and episode marker is shown only for episode items.
                                // Movies and other types skip straight to the year.
                                if (item?.type == MediaItemType.EPISODE) {
                                    // Needs a season number. The format zero-pads both numbers to
                                    // two digits, so season 2, episode 5 renders as "•  S02 E05".
                                    item.seasonNumber?.let { seasonNum ->
                                        Text(
                                            text = "•  S%02d E%02d".format(seasonNum, item.episodeNumber),
                                            color = Color.White,
                                            style = MaterialTheme.typography.bodySmall,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                        // Trailing gap after the episode marker, in the same way
                                        // as the other segments.
                                        Spacer(modifier = Modifier.width(8.dp))
                                    }
                                }

                                // Each segment from here on starts with its own bullet, so a
                                // missing earlier segment never leaves a stray separator.
                                metadata?.releaseYear?.let {
                                    // The year is shown exactly as stored, after the bullet.
                                    Text(
                                        text = "•  $it",
                                        color = Color.White,
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    // Trailing gap after the year, kept inside the let so it
                                    // vanishes with the year.
                                    Spacer(modifier = Modifier.width(8.dp))
                                }

                                // The runtime has no trailing spacer. The genre segment adds its
                                // own leading spacer instead, so nothing dangles when there are no
                                // genres.
                                metadata?.runtimeMinutes?.let {
                                    // The minute count is turned into display text by
                                    // formatRuntime.
                                    Text(
                                        text = "•  ${formatRuntime(it)}",
                                        color = Color.White,
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }

                                // Splits the CSV, trims each entry and drops blanks, then maps
                                // each to a display name. The second argument is true for every
                                // type except MOVIE, including when item is null. distinct runs
                                // after mapping, so two ids with the same name collapse into one.
                                // Example: "a, b,,a,c,d" gives [a,b,a,c,d], then four distinct
                                // names, then the first three. Null metadata or null CSV gives an
                                // empty list.
                                val genres = metadata?.genresCsv?.split(",")
                                    ?.mapNotNull { it.trim().takeIf { genre -> genre.isNotBlank() } }
                                    ?.map { TmdbGenreNames.displayName(it, item?.type != MediaItemType.MOVIE) }
                                    ?.distinct()
                                    ?.take(3) ?: emptyList()
                                // The leading 8 dp spacer lives inside this check, pairing with
                                // the runtime segment's lack of a trailing one.
                                if (genres.isNotEmpty()) {
                                    // Provides the gap that the runtime segment leaves out.
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // At most three names, joined with commas after a single
                                    // bullet.
                                    Text(
                                        text = "•  ${genres.joinToString(", ")}",
                                        color = Color.White,
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }
                            }

                            // Episode title — shown for episodes
                            if (item?.type == MediaItemType.EPISODE) {
                                // The episode title comes from the same metadata title that the
                                // header uses when there is no logo. It is repeated here under the
                                // metadata row so it is visible even when a logo replaces the
                                // header text.
                                val episodeTitle = metadata?.title
                                // isNullOrEmpty skips both a missing title and an empty one, so no
                                // empty line with 8 dp padding is left.
                                if (!episodeTitle.isNullOrEmpty()) {
                                    // Shown in medium body style, a step above the small metadata
                                    // text.
                                    Text(
                                        text = episodeTitle,
                                        color = Color.White,
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = FontWeight.SemiBold,
                                        modifier = Modifier.padding(bottom = 8.dp)
                                    )
                                }
                            }

                            // Overview
                            metadata?.overview?.let { overview ->
                                Text(
                                    text = overview,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = Color.White.copy(alpha = 0.8f),
                                    maxLines = 4,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.padding(bottom = 24.dp)
                                )
                            }

                            // Source and track info of the active file
                            val activeFileInfo = activeFile.value
                            // This row is always laid out, with 24 dp bottom padding, even when
                            // there is no active file. In that case it holds nothing and only
                            // takes up space.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier.padding(bottom = 24.dp)
                            ) {
                                // The source segment needs both an active file and a source on it.
                                // Without a source, the track info still shows on its own.
                                activeFileInfo?.source?.let { source ->
                                    val logoRes = when (source.sourceType) {
                                        // Each source type maps to its own drawable. WEBDAV and
                                        // SMB share the network logo. Any type not listed falls to
                                        // null and gets no icon.
                                        SourceType.REALDEBRID -> R.drawable.realdebrid_logo
                                        SourceType.TORBOX -> R.drawable.torbox_logo
                                        SourceType.ALLDEBRID -> R.drawable.alldebrid_logo
                                        SourceType.PREMIUMIZE -> R.drawable.premiumize_logo
                                        SourceType.DROPBOX -> R.drawable.dropbox_logo
                                        SourceType.WEBDAV -> R.drawable.network_logo
                                        SourceType.SMB -> R.drawable.network_logo
                                        // Local files use the USB logo.
                                        SourceType.LOCAL -> R.drawable.usb_logo
                                        else -> null
                                    }
                                    // With no mapped logo, the icon and its 6 dp gap are skipped,
                                    // but the source name is still shown.
                                    if (logoRes != null) {
                                        // An Unspecified tint keeps the drawable's own colours
                                        // instead of recolouring it.
                                        Icon(
                                            painter = painterResource(id = logoRes),
                                            contentDescription = null,
                                            tint = Color.Unspecified,
                                            modifier = Modifier.size(16.dp)
                                        )
                                        // Gap between the source icon and the source name.
                                        Spacer(modifier = Modifier.width(6.dp))
                                    }
                                    // Falls back to the enum constant's name when the source has
                                    // no display name.
                                    Text(
                                        text = source.displayName ?: source.sourceType.name,
                                        color = Color.White.copy(alpha = 0.7f),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    // The bullet and the spaces around it separate the source from
                                    // the track info that follows in the same row.
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // The separator is dimmed to match the source text.
                                    Text(
                                        text = "•",
                                        color = Color.White.copy(alpha = 0.7f),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    // Trailing gap before the crossfaded track info.
                                    Spacer(modifier = Modifier.width(8.dp))
                                }
                                // The crossfade key is the pair of file id and isExtracting.
                                // Switching files, or extraction starting or finishing, fades over
                                // 300 ms. Other changes to the file info recompose in place
                                // without a fade.
                                activeFileInfo?.let { fileInfoVal ->
                                    Crossfade(
                                        targetState = fileInfoVal.file.id to fileInfoVal.isExtracting,
                                        animationSpec = tween(300),
                                        label = "trackInfo"
                                    ) {
                                        // The whole file list is passed as State, so TrackInfo can
                                        // show "1 of N versions" and track later list changes.
                                        TrackInfo(fileInfo = fileInfoVal, allFiles = mediaFiles)
                                    }
                                }
                                // The info button appears only once track extraction has finished
                                // for the active file.
                                if (activeFileInfo != null && !activeFileInfo.isExtracting) {
                                    // Gap between the track info and the info button.
                                    Spacer(modifier = Modifier.width(12.dp))
                                    // The click only raises the showFileInfo flag, which the panel
                                    // owner reads. The int value of the restore trigger is passed,
                                    // so a bump by the panel's owner recomposes the button with
                                    // the new value.
                                    FileInfoButton(
                                        onClick = { showFileInfo.value = true },
                                        focusRequester = fileInfoButtonFocusRequester,
                                        restoreFocusTrigger = fileInfoRestoreTrigger.intValue,
                                    )
                                }
                            }
                            // Unsupported codec of the active file — shared by the play button
                            // and the warning below.
                            val unsupportedCodec = activeFileInfo?.unsupportedVideoCodec
                            // Action Buttons
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier
                                    .onFocusChanged { focusState ->
                                        // When any control in the action row takes focus (play,
                                        // chevron, trailer, watched, fav), reset body scroll to
                                        // the top so the page never leaves a half-scrolled view.
                                        if (focusState.hasFocus && bodyScrollState.value != 0 && !personPanelScrollSuppressed.value) {
                                            // A coroutine is launched because onFocusChanged
                                            // cannot suspend. The scroll to the top is skipped
                                            // when the page is already at 0, and while the person
                                            // panel has set personPanelScrollSuppressed.
                                            coroutineScope.launch { bodyScrollState.animateScrollTo(0) }
                                        }
                                    }
                            ) {
                                // Any value other than an explicit false counts as available. A
                                // null logical item, or a null isAvailable, leaves the play button
                                // enabled.
                                val isAvailableNow = logicalItem.value?.isAvailable != false
                                // Order sets precedence. Unavailable beats an unsupported codec,
                                // which beats watch progress. At 95 % or more watched, "Watch
                                // Again" wins even when canResume is true; e.g. 96 % shows "Watch
                                // Again", not "Resume".
                                val (text, icon) = when {
                                    // Cloud-off icon for the unavailable case. Every later branch
                                    // uses the play arrow, except the codec warning.
                                    !isAvailableNow -> "Unavailable" to Icons.Outlined.CloudOff
                                    unsupportedCodec != null -> "Unsupported codec" to Icons.Outlined.Warning
                                    watchedPercentage.value >= 95f -> "Watch Again" to Icons.Filled.PlayArrow
                                    // minutesLeftText is inserted as given, inside parentheses
                                    // after "Resume".
                                    canResume.value -> "Resume (${minutesLeftText.value})" to Icons.Filled.PlayArrow
                                    else -> "Watch Now" to Icons.Filled.PlayArrow
                                }
                                // Read from the view model's UI state and passed to the button as
                                // its loading flag.
                                val isLoading = uiState.value.isPlayLoading
                                // More than one file means the play button is paired with the
                                // source chevron, and it gets square = true.
                                val hasMultipleSources = mediaFiles.value.size > 1

                                // Checks the same conditions in the same order as the label above.
                                // A button labelled "Unavailable" or "Unsupported codec" therefore
                                // shows a Toast and never starts playback.
                                val onPlayClicked: () -> Unit = {
                                    if (!isAvailableNow) {
                                        // With several files, the message says no source has it.
                                        // Otherwise it names the first file's source by display
                                        // name, then by type name, and uses "this source" when the
                                        // list is empty.
                                        val msg = if (mediaFiles.value.size > 1) "This item isn't available on any sources"
                                                  else "This item isn't available on ${mediaFiles.value.firstOrNull()?.source?.displayName ?: mediaFiles.value.firstOrNull()?.source?.sourceType?.name ?: "this source"}"
                                        // A short toast for the unavailable case.
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                    } else if (unsupportedCodec != null) {
                                        // A long toast, since this message is longer. It repeats
                                        // the same wording as the persistent warning shown below
                                        // the row.
                                        Toast.makeText(
                                            context,
                                            "This file uses codec $unsupportedCodec, which your device can't decode.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        // Only reached when the item is available and the codec is
                                        // supported. Playback itself belongs to the view model.
                                        detailsViewModel.onPlayClicked()
                                    }
                                }

                                // The play button carries playButtonFocusRequester, which lets
                                // other parts of the screen move focus back to it.
                                ButtonPrimary(
                                    onClick = onPlayClicked,
                                    modifier = Modifier.focusRequester(playButtonFocusRequester),
                                    text = text,
                                    icon = icon,
                                    loading = isLoading,
                                    square = hasMultipleSources
                                )

                                // The same more-than-one-file test as hasMultipleSources. The
                                // chevron opens the source panel by setting its flag.
                                if (mediaFiles.value.size > 1) {
                                    // The -2 dp offset pulls the chevron against the play button
                                    // so the two read as one control.
                                    ButtonChevron(
                                        onClick = { showSourcePanel.value = true },
                                        contentDescription = "Choose source",
                                        modifier = Modifier.offset(x = -2.dp)
                                    )
                                }

                                // The trailer button, and the spacer before it, appear only when a
                                // trailer item is present. Playing it is left to the view model.
                                if (trailer.value != null) {
                                    Spacer(modifier = Modifier.width(12.dp))
                                    ButtonIconOnly(
                                        onClick = { detailsViewModel.onPlayTrailer() },
                                        icon = Icons.Filled.Theaters,
                                        text = "Trailer",
                                        color = Color.White
                                    )
                                }

                                // Gap before the watched toggle, which is always shown.
                                Spacer(modifier = Modifier.width(12.dp))
                                // Counts as watched only when user state exists and isCompleted is
                                // true. A null user state shows "Mark Watched".
                                val isWatched = userState?.isCompleted == true
                                // The icon, label and colour all switch on isWatched.
                                // focusProperties sends a D-pad right from this button to whatever
                                // carries favouriteFocusRequester, overriding Compose's default
                                // spatial search.
                                ButtonIconOnly(
                                    onClick = { detailsViewModel.toggleWatched() },
                                    icon = if (isWatched) Icons.Filled.CheckCircle else Icons.Outlined.CheckCircle,
                                    text = if (isWatched) "Mark Unwatched" else "Mark Watched",
                                    modifier = Modifier
                                        .focusRequester(markWatchedFocusRequester)
                                        .focusProperties { right = favouriteFocusRequester },
                                    color = if (isWatched) Orange800 else Color.White
                                )
                            }

                            // Persistent hint below the action row when the active file's codec
                            // can't be decoded on this device.
                            if (unsupportedCodec != null) {
                                // Shown whenever the active file reports an unsupported codec,
                                // whatever else the play label says.
                                Spacer(modifier = Modifier.height(8.dp))
                                // Uses the same sentence as the long toast, so the reason stays
                                // visible without pressing play.
                                Text(
                                    text = "This file uses codec $unsupportedCodec, which your device can't decode.",
                                    color = androidx.compose.ui.graphics.Color(0xFFFF8A80),
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }

                            // The whole secondary plane is skipped when the flag hides extra
                            // details, or when both cast and recommendations are empty. In that
                            // case the refrain is not shown either.
                            if (!hideAdditionalDetailsData.value && (castAndCrew.value.isNotEmpty() || recommendations.value.isNotEmpty())) {
                                // Space between the primary block and the top of the secondary
                                // plane.
                                Spacer(modifier = Modifier.height(32.dp))

                                // Secondary content plane — fills the first viewport immediately
                                // below the primary metadata block. A vertical linear gradient at
                                // the top dissolves the page->section boundary; the inner black Box
                                // covers the rest of the viewport.
                                //
                                // Measure this Box's body-content-relative Y every layout pass. The
                                // recommendations viewport is nested inside this Box (after the cast
                                // section + 40dp spacer), so the recommendations-specific offset
                                // is secondaryContentYPx + recommendationsOffsetInBoxPx — used by
                                // the recs onFocusChanged handler below to compute the correct
                                // absolute body-content scroll target for the recs carousel.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .onGloballyPositioned { coords ->
                                            secondaryContentYPx.value = coords.boundsInParent().top.toInt()
                                        },
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // Follows bodyScrollState so the backing stays pinned to the
                                    // top of the viewport once this section scrolls past it.
                                    Column(
                                        modifier = Modifier
                                            .matchParentSize()
                                            .offset {
                                                // Pushes the backing down by however far the body
                                                // has scrolled past the section's top, and never up.
                                                // With the section at 900 px, a scroll of 400 gives
                                                // 0 and a scroll of 1200 gives 300. The lambda form
                                                // of offset reads the scroll during placement, so
                                                // scrolling moves the backing without recomposing.
                                                IntOffset(
                                                    0,
                                                    (bodyScrollState.value - secondaryContentYPx.value)
                                                        .coerceAtLeast(0)
                                                )
                                            }
                                    ) {
                                        // Dissolve seam between the backdrop and the secondary
                                        // content plane. Black inner Box fills the rest below.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(160.dp)
                                                .background(
                                                    Brush.verticalGradient(
                                                        colors = listOf(Color.Transparent, Color.Black)
                                                    )
                                                )
                                        )
                                        // weight(1f) lets the black fill take all the height left
                                        // under the 160 dp gradient within the matched parent
                                        // size.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .weight(1f)
                                                .background(Color.Black)
                                        )
                                    }

                                    // Cast, recommendations and refrain, drawn over the black backing.
                                    Column(
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start,
                                        modifier = Modifier.padding(top = 120.dp)
                                    ) {
                                    // The cast section is drawn only when there are credits. The
                                    // provider gives it the caller's default BringIntoViewSpec, in
                                    // place of whichever spec the enclosing scope provides.
                                    if (castAndCrew.value.isNotEmpty()) {
                                        // Restore the default bring-into-view behavior within
                                        // the cast section.
                                        CompositionLocalProvider(
                                            LocalBringIntoViewSpec provides defaultBringIntoViewSpec
                                        ) {
                                            // Receives the shared scroll state, scope and section
                                            // offset, plus the person panel state, which a cast
                                            // selection updates.
                                            CastAndCrewSection(
                                                castAndCrew = castAndCrew,
                                                bodyScrollState = bodyScrollState,
                                                coroutineScope = coroutineScope,
                                                secondaryContentYPx = secondaryContentYPx,
                                                detailsViewModel = detailsViewModel,
                                                selectedPerson = selectedPerson,
                                                personPanelVisible = personPanelVisible,
                                                castFocusRestoreTrigger = castFocusRestoreTrigger
                                            )
                                        }
                                    }
                                    // The carousel is laid out after the cast section, so its
                                    // measured offset includes the cast height and the 40 dp
                                    // spacer when cast is shown.
                                    if (recommendations.value.isNotEmpty()) {
                                        // The 40 dp spacer is added only when cast sits above.
                                        // Without cast, recommendations start right at the 120 dp
                                        // top padding.
                                        if (castAndCrew.value.isNotEmpty()) {
                                            // Keeps the cast and recommendations from touching.
                                            Spacer(modifier = Modifier.height(40.dp))
                                        }
                                        // The top position is stored on every positioning pass, so
                                        // the focus handler below always adds current values. A
                                        // click navigates to a fresh "details/<id>" destination on
                                        // the back stack.
                                        RecommendationsCarousel(
                                            items = recommendations.value,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .onGloballyPositioned { coords ->
                                                    recommendationsOffsetInBoxPx.value =
                                                        coords.boundsInParent().top.toInt()
                                                }
                                                .onFocusChanged { focusState ->
                                                    if (focusState.hasFocus) {
                                                        // Recs viewport top in body-content-relative
                                                        // coords = secondaryContentYPx +
                                                        // recommendationsOffsetInBoxPx. Animate the
                                                        // body so the heading lands at the top of
                                                        // the visible viewport.
                                                        val target = secondaryContentYPx.value +
                                                            recommendationsOffsetInBoxPx.value
                                                        // Example: with the section at 900 px and the
                                                        // carousel at 620 px inside it, the target is 1520.
                                                        // When the body already sits there, no animation is
                                                        // started.
                                                        if (bodyScrollState.value != target) {
                                                            // Launched on the caller's scope, because focus
                                                            // callbacks cannot suspend.
                                                            coroutineScope.launch {
                                                                // Animates rather than jumps, so focus moving into
                                                                // the carousel glides the heading to the top.
                                                                bodyScrollState.animateScrollTo(target)
                                                            }
                                                        }
                                                    }
                                                },
                                            onClick = { mediaItemId ->
                                                navController.navigate("details/$mediaItemId")
                                            }
                                        )
                                    }
                                    // Bottom clearance when only the cast section is shown.
                                    if (castAndCrew.value.isNotEmpty() && recommendations.value.isEmpty()) {
                                        // Without recommendations, this 120 dp spacer gives the
                                        // last cast row room above the refrain.
                                        Spacer(modifier = Modifier.height(120.dp))
                                    }

                                    // Always the last element of the secondary plane, 40 dp below
                                    // whichever section comes before it.
                                    CuratedByYouRefrain(
                                        modifier = Modifier.padding(top = 40.dp)
                                    )
                                    }
                                }
                            }
                        }
                    }
                }
}

/**
 * The active file's quality and languages: resolution with HDR, the audio summary, and the audio
 * and subtitle languages. While tracks are read, or when none were found, the status text stands
 * in for them.
 */
@Composable
private fun TrackInfo(fileInfo: MediaFileInfo, allFiles: State<List<MediaFileInfo>>) {
    // A non-empty trackSummary wins and replaces the whole label list. Otherwise the labels are
    // built from the parsed file fields.
    if (fileInfo.trackSummary.isNotEmpty()) {
        Text(
            text = fileInfo.trackSummary,
            color = Color.White.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall
        )
        // The early return keeps the summary from being followed by the label line.
        return
    }
    // listOfNotNull drops each missing piece, leaving no empty segments. Resolution needs a
    // resolution class, languages need non-empty lists, and the version count needs more than one
    // file. Example: audio [en, fr], subtitles [en] and three files give "en / fr  •  CC en  •  1
    // of 3 versions" after the resolution and audio labels.
    val labels = listOfNotNull(
        fileInfo.file.resolutionClass?.let { resolutionAndHdrLabel(it, fileInfo.file.videoHdrType) },
        audioSummaryLabel(fileInfo),
        fileInfo.audioLangs.takeIf { it.isNotEmpty() }?.joinToString(" / "),
        fileInfo.subtitleLangs.takeIf { it.isNotEmpty() }?.let { "CC ${it.joinToString(" / ")}" },
        // With several versions, the count tells that this is one of them.
        allFiles.value.size.takeIf { it > 1 }?.let { "1 of $it versions" },
    )
    // When every piece is missing, the joined string is empty and the Text renders blank.
    Text(
        text = labels.joinToString("  •  "),
        color = Color.White.copy(alpha = 0.7f),
        style = MaterialTheme.typography.bodySmall
    )
}
