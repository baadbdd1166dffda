/*
 * Builds placeholder layouts from SkeletonBox shapes that stand in for a carousel row, a poster
 * grid, a poster-plus-list panel and a hero-with-thumbnails strip. Each public composable takes no
 * data and keeps no state, so every size and gap comes from its parameters. SkeletonGrid and
 * SkeletonListPanel share the private SkeletonHeaderRow, which they draw above their content only
 * when showHeader is true. The caller's modifier comes first in each chain, ahead of the padding
 * and sizing the function adds.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SkeletonCarouselRow(
	itemSize: SkeletonItemSize,
	modifier: Modifier = Modifier,
	count: Int = 6,
	headerWidth: Dp = 200.dp,
	startPadding: Dp = 24.dp,
	spacing: Dp = 16.dp,
	showText: Boolean = false
) {
	Column(modifier = modifier) {
		// Section header
		SkeletonBox(
			modifier = Modifier
				.padding(start = startPadding, end = 0.dp, top = 0.dp, bottom = 12.dp)
				.height(20.dp)
				.width(headerWidth),
			shape = RoundedCornerShape(4.dp)
		)

		// Card row
		Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(spacing)) {
			// This Spacer makes the start inset instead of padding, and spacedBy adds a gap after
			// it too, so the first card starts at startPadding + spacing, which is 40dp with the
			// defaults.
			Spacer(modifier = Modifier.width(startPadding))
			// A count of zero leaves only the leading Spacer in the row.
			repeat(count) {
				if (showText) {
					// Each card becomes a column with its image, then a title bar at 85% and a
					// subtitle bar at 45% of the card width. A 200dp card gets a 170dp and a 90dp
					// bar, and the column grows 8 + 16 + 6 + 14 = 44dp below the image.
					Column {
						SkeletonBox(Modifier.size(itemSize.width, itemSize.height))
						Spacer(modifier = Modifier.height(8.dp))
						// Title line
						SkeletonBox(
							modifier = Modifier.height(16.dp).width(itemSize.width * 0.85f),
							shape = RoundedCornerShape(4.dp)
						)
						Spacer(modifier = Modifier.height(6.dp))
						// Subtitle line
						SkeletonBox(
							modifier = Modifier.height(14.dp).width(itemSize.width * 0.45f),
							shape = RoundedCornerShape(4.dp)
						)
					}
				} else {
					// Without text, only the image-sized box is drawn.
					SkeletonBox(Modifier.size(itemSize.width, itemSize.height))
				}
			}
		}
	}
}

@Composable
fun SkeletonGrid(
	columns: Int = 7,
	modifier: Modifier = Modifier,
	cellAspect: Float = 2f / 3f,
	horizontalPadding: Dp = 24.dp,
	spacing: Dp = 16.dp,
	topPadding: Dp = 72.dp,
	showHeader: Boolean = true,
	itemCount: Int = 21
) {
	Column(
		modifier = modifier
			.padding(start = horizontalPadding, top = topPadding, end = horizontalPadding, bottom = 0.dp)
			.fillMaxSize()
	) {
		if (showHeader) {
			SkeletonHeaderRow()
			Spacer(modifier = Modifier.height(16.dp))
		}
		// GridCells.Fixed splits the width left after spacing into equal cells. Each cell's height
		// comes from aspectRatio, so the default 2/3 makes cells 1.5 times taller than wide. The
		// default 21 items in 7 columns fill exactly three rows.
		LazyVerticalGrid(
			columns = GridCells.Fixed(columns),
			verticalArrangement = Arrangement.spacedBy(spacing),
			horizontalArrangement = Arrangement.spacedBy(spacing),
			modifier = Modifier.fillMaxSize()
		) {
			items(itemCount) {
				SkeletonBox(Modifier.aspectRatio(cellAspect))
			}
		}
	}
}

@Composable
fun SkeletonListPanel(
	modifier: Modifier = Modifier,
	count: Int = 8,
	topPadding: Dp = 72.dp,
	horizontalPadding: Dp = 24.dp,
	showHeader: Boolean = true
) {
	// The weights give the poster column 35% and the list column 65% of the width left after
	// horizontal padding.
	Row(
		modifier = modifier
			.padding(start = horizontalPadding, top = topPadding, end = horizontalPadding, bottom = 24.dp)
			.fillMaxSize()
	) {
		// Left poster skeleton
		Box(
			modifier = Modifier
				.weight(0.35f)
				.fillMaxHeight(),
			contentAlignment = Alignment.CenterStart
		) {
			// The poster takes the full column height and gets its width from the 2:3 ratio.
			// CenterStart pins it to the left edge of its column.
			SkeletonBox(
				modifier = Modifier
					.fillMaxHeight()
					.aspectRatio(2f / 3f)
			)
		}
		// Right list skeleton
		Column(modifier = Modifier.weight(0.65f).fillMaxHeight().padding(start = 12.dp)) {
			if (showHeader) {
				SkeletonHeaderRow()
				Spacer(modifier = Modifier.height(16.dp))
			}
			Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(18.dp)) {
				// Bars are 22dp tall with 18dp gaps, so the default 8 bars need 8 × 22 + 7 × 18 =
				// 302dp.
				repeat(count) {
					SkeletonBox(
						modifier = Modifier
							.fillMaxWidth()
							.height(22.dp),
						shape = RoundedCornerShape(4.dp)
					)
				}
			}
		}
	}
}

@Composable
fun SkeletonCarouselHero(
	modifier: Modifier = Modifier,
	heroSize: SkeletonItemSize = SkeletonItemSize(440.dp, 220.dp),
	thumbSize: SkeletonItemSize = SkeletonItemSize(120.dp, 180.dp),
	thumbCount: Int = 5,
	topPadding: Dp = 72.dp,
	horizontalPadding: Dp = 24.dp
) {
	Column(
		modifier = modifier.padding(
			start = horizontalPadding,
			top = topPadding,
			end = horizontalPadding,
			bottom = 0.dp
		)
	) {
		Row(
			verticalAlignment = Alignment.Top,
			horizontalArrangement = Arrangement.spacedBy(24.dp)
		) {
			// Hero
			SkeletonBox(Modifier.size(heroSize.width, heroSize.height))
			// Thumbnails
			Row(
				verticalAlignment = Alignment.Top,
				horizontalArrangement = Arrangement.spacedBy(12.dp)
			) {
				// The default 5 thumbnails of 120dp with 12dp gaps span 648dp, beside the 440dp
				// hero and its 24dp gap.
				repeat(thumbCount) {
					SkeletonBox(Modifier.size(thumbSize.width, thumbSize.height))
				}
			}
		}
	}
}

@Composable
private fun SkeletonHeaderRow() {
	Row(
		modifier = Modifier.fillMaxWidth(),
		verticalAlignment = Alignment.CenterVertically,
		horizontalArrangement = Arrangement.SpaceBetween
	) {
		// SpaceBetween puts this title bar at the left edge and the pill-shaped box at the right.
		SkeletonBox(modifier = Modifier.width(160.dp).height(16.dp), shape = RoundedCornerShape(4.dp))
		SkeletonBox(modifier = Modifier.width(112.dp).height(32.dp), shape = RoundedCornerShape(48.dp))
	}
}
