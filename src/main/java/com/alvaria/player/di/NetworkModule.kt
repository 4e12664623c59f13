package com.alvaria.player.di

import com.alvaria.player.data.prefs.SettingsRepository

import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** A User-Agent set on the request wins; otherwise the one from the settings. */
    @Provides
    @Singleton
    fun provideApiClient(settings: Lazy<SettingsRepository>): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(
                    if (request.header("User-Agent") != null) request
                    else request.newBuilder().header("User-Agent", settings.get().current.userAgent).build(),
                )
            }
            .build()

    /** Same pool and User-Agent as the API client, without a read timeout for long streams. */
    @Provides
    @Singleton
    @Named("stream")
    fun provideStreamClient(api: OkHttpClient): OkHttpClient =
        api.newBuilder().readTimeout(0, TimeUnit.SECONDS).build()

    @Provides
    @Named("tmdbApi")
    fun tmdbApi(): String = "https://api.themoviedb.org"

    @Provides
    @Named("tmdbImages")
    fun tmdbImages(): String = "https://image.tmdb.org/t/p/"
}
