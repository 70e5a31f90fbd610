/*
 * Supplies repositories to ViewModels through Hilt's ViewModelComponent, each built around the
 * singleton RequestQueue from the app-wide module. None of these providers is scoped, so every
 * injection point gets a fresh repository instance while all of them share the one queue.
 */
package com.callavia.android.di

import com.android.volley.RequestQueue
import com.callavia.android.articledetail.ArticleDetailRepository
import com.callavia.android.articledetail.ArticleDetailRepositoryImpl
import com.callavia.android.electiondetail.ElectionDetailRepository
import com.callavia.android.electiondetail.ElectionDetailRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepository
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@InstallIn(ViewModelComponent::class)
@Module
object ViewModelModule {
    /**
     * Not scoped: two ViewModels asking for NotificationRepository get two separate objects, and
     * so would two constructor parameters in one ViewModel.
     */
    @Provides
    fun provideNotificationRepository(requestQueue: RequestQueue): NotificationRepository{
        return NotificationRepositoryImpl(requestQueue)
    }

    @Provides
    fun provideWeatherRepository(requestQueue: RequestQueue): WeatherRepository{
        return WeatherRepositoryImpl(requestQueue)
    }

    @Provides
    fun provideArticleDetailRepository(requestQueue: RequestQueue):ArticleDetailRepository{
        return ArticleDetailRepositoryImpl(requestQueue)
    }

    @Provides
    fun provideElectionDetailRepository(requestQueue: RequestQueue):ElectionDetailRepository{
        return ElectionDetailRepositoryImpl(requestQueue)
    }

}
