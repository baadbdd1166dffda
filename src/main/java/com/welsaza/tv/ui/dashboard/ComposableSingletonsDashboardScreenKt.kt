package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest

// Full-screen, semi-transparent backdrop image for the given model (URL or other Coil data)
internal val dynamicBackdrop: @Composable (Any?) -> Unit =
        { bgUrl: Any? ->
            val context = LocalContext.current
            AsyncImage(
                    model =
                            ImageRequest.Builder(context)
                                    .data(bgUrl)
                                    .decoderFactory(SvgDecoder.Factory())
                                    .crossfade(true)
                                    .build(),
                    contentDescription = "Dynamic Backdrop",
                    modifier =
                            Modifier.fillMaxSize()
                                    .alpha(0.7f),
                    contentScale = ContentScale.Crop
            )
        }
