/*
 * Provides process-wide Hilt singletons: one coroutine scope and one unbounded track extraction
 * channel, on which sends never suspend and queued requests wait until received.
 */
package com.welsaza.tv.di

import com.welsaza.tv.data.model.TrackExtractionRequest
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel

@Module
@InstallIn(SingletonComponent::class)
object CoroutinesModule {

    /**
     * The qualifier means injection sites must ask for this scope explicitly.
     */
    @Provides
    @Singleton
    @ApplicationScope
    fun provideApplicationScope(): CoroutineScope {
        // SupervisorJob stops one failing child from cancelling its siblings or the scope.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    /**
     * Application-wide, unbounded channel for dispatching track extraction requests.
     */
    @Provides
    @Singleton
    fun provideTrackExtractionChannel(): Channel<TrackExtractionRequest> =
        Channel(capacity = Channel.UNLIMITED)
}
