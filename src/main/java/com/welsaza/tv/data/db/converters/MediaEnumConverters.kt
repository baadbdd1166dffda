/*
 * Maps each media enum stored in Room to its constant name string and back, with one pair of
 * functions per enum type. Room picks the pair by the field's type. Pairs take non-null values for
 * required columns and nullable values where null stands for SQL NULL. Reading calls valueOf, so a
 * stored string that no longer matches a constant throws IllegalArgumentException and fails the
 * query.
 */
package com.welsaza.tv.data.db.converters

import androidx.room.TypeConverter
import com.welsaza.tv.data.db.entities.AudioCodec
import com.welsaza.tv.data.db.entities.CollectionSortMode
import com.welsaza.tv.data.db.entities.CollectionSource
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.ContainerFormat
import com.welsaza.tv.data.db.entities.ContentHint
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.db.entities.ResolutionClass
import com.welsaza.tv.data.db.entities.ScanMode
import com.welsaza.tv.data.db.entities.ShowStatus
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.db.entities.VideoCodec
import com.welsaza.tv.data.db.entities.VideoHdrType

/**
 * Explicit TypeConverters for media enums, stored by enum name.
 */
class MediaEnumConverters {
    /**
     * Values are stored by name rather than ordinal, so reordering or appending constants leaves
     * old rows readable. Renaming or removing a constant breaks those rows unless a migration
     * rewrites the column.
     */
    @TypeConverter fun fromMediaItemType(value: MediaItemType): String = value.name
    /**
     * valueOf is exact and case-sensitive, so a stored string that matches a constant name except
     * for letter case throws.
     */
    @TypeConverter fun toMediaItemType(value: String): MediaItemType = MediaItemType.valueOf(value)

    @TypeConverter fun fromIdentitySource(value: IdentitySource): String = value.name
    @TypeConverter fun toIdentitySource(value: String): IdentitySource = IdentitySource.valueOf(value)

    @TypeConverter fun fromMetadataSource(value: MetadataSource): String = value.name
    @TypeConverter fun toMetadataSource(value: String): MetadataSource = MetadataSource.valueOf(value)

    /**
     * In this nullable pair, null writes SQL NULL and NULL reads back as null, while any non-null
     * string must still match a constant exactly.
     */
    @TypeConverter fun fromContainerFormat(value: ContainerFormat?): String? = value?.name
    @TypeConverter fun toContainerFormat(value: String?): ContainerFormat? = value?.let { ContainerFormat.valueOf(it) }

    @TypeConverter fun fromVideoCodec(value: VideoCodec?): String? = value?.name
    @TypeConverter fun toVideoCodec(value: String?): VideoCodec? = value?.let { VideoCodec.valueOf(it) }

    @TypeConverter fun fromResolutionClass(value: ResolutionClass?): String? = value?.name
    @TypeConverter fun toResolutionClass(value: String?): ResolutionClass? = value?.let { ResolutionClass.valueOf(it) }

    @TypeConverter fun fromAudioCodec(value: AudioCodec?): String? = value?.name
    @TypeConverter fun toAudioCodec(value: String?): AudioCodec? = value?.let { AudioCodec.valueOf(it) }

    /**
     * These columns hold the same names the enums use in code, so raw SQL filters on them must
     * match letter for letter.
     */
    @TypeConverter fun fromMediaSource(value: MediaSource): String = value.name
    @TypeConverter fun toMediaSource(value: String): MediaSource = MediaSource.valueOf(value)

    @TypeConverter fun fromFetchState(value: FetchState): String = value.name
    @TypeConverter fun toFetchState(value: String): FetchState = FetchState.valueOf(value)

    @TypeConverter fun fromShowStatus(value: ShowStatus?): String? = value?.name
    @TypeConverter fun toShowStatus(value: String?): ShowStatus? = value?.let { ShowStatus.valueOf(it) }

    /**
     * Each from/to pair is an exact inverse: toX(fromX(v)) returns v for every constant.
     */
    @TypeConverter fun fromTrackKind(value: TrackKind): String = value.name
    @TypeConverter fun toTrackKind(value: String): TrackKind = TrackKind.valueOf(value)

    @TypeConverter fun fromTrackSource(value: TrackSource): String = value.name
    @TypeConverter fun toTrackSource(value: String): TrackSource = TrackSource.valueOf(value)

    @TypeConverter fun fromVideoHdrType(value: VideoHdrType?): String? = value?.name
    @TypeConverter fun toVideoHdrType(value: String?): VideoHdrType? = value?.let { VideoHdrType.valueOf(it) }

    @TypeConverter fun fromSubtitleFormat(value: SubtitleFormat?): String? = value?.name
    @TypeConverter fun toSubtitleFormat(value: String?): SubtitleFormat? = value?.let { SubtitleFormat.valueOf(it) }

    /**
     * A sort mode or source name stored earlier that no longer exists as a constant makes loading
     * its collection row fail.
     */
    @TypeConverter fun fromCollectionSource(value: CollectionSource): String = value.name
    @TypeConverter fun toCollectionSource(value: String): CollectionSource = CollectionSource.valueOf(value)

    @TypeConverter fun fromCollectionSortMode(value: CollectionSortMode): String = value.name
    @TypeConverter fun toCollectionSortMode(value: String): CollectionSortMode = CollectionSortMode.valueOf(value)

    @TypeConverter fun fromSourceType(value: SourceType): String = value.name
    @TypeConverter fun toSourceType(value: String): SourceType = SourceType.valueOf(value)

    @TypeConverter fun fromConnectionStatus(value: ConnectionStatus): String = value.name
    @TypeConverter fun toConnectionStatus(value: String): ConnectionStatus = ConnectionStatus.valueOf(value)

    @TypeConverter fun fromContentHint(value: ContentHint): String = value.name
    @TypeConverter fun toContentHint(value: String): ContentHint = ContentHint.valueOf(value)

    @TypeConverter fun fromScanMode(value: ScanMode): String = value.name
    @TypeConverter fun toScanMode(value: String): ScanMode = ScanMode.valueOf(value)

    /**
     * A new enum field on any entity needs its own pair here, because Room rejects at compile time
     * a field type it has no converter for.
     */
    @TypeConverter fun fromLibraryLayout(value: LibraryLayout): String = value.name
    @TypeConverter fun toLibraryLayout(value: String): LibraryLayout = LibraryLayout.valueOf(value)
}
