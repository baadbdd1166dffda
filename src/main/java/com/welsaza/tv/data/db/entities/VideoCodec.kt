/*
 * Names the video codecs as a fixed enum, with OTHER for unlisted formats.
 */
package com.welsaza.tv.data.db.entities

enum class VideoCodec {
    H264,
    H265,
    AV1,
    VP9,
    MPEG4,
    XVID,
    DIVX,
    OTHER,
}
