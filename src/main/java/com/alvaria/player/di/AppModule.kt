/*
 * Hilt bindings for the process-wide component. It supplies one Room database with its migrations,
 * the DAOs taken from that database, one preferences DataStore, an application coroutine scope and
 * the Retrofit Xtream API. The DAO providers are unscoped, but each one only asks the single
 * database instance for its DAO.
 */
package com.alvaria.player.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room

import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.CategoryDao
import com.alvaria.player.data.db.ChannelDao
import com.alvaria.player.data.db.EpgDao
import com.alvaria.player.data.db.FavoriteDao
import com.alvaria.player.data.db.HistoryDao
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.xtream.XtreamApi

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import okhttp3.OkHttpClient

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Migrations run step by step from schema version 1 through 4. No destructive fallback is set,
     * so a device whose version has no migration path makes Room throw on open instead of wiping
     * data.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "alvaria.db")
            .addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4)
            .build()

    @Provides
    fun sourceDao(db: AppDatabase): SourceDao = db.sourceDao()

    @Provides
    fun categoryDao(db: AppDatabase): CategoryDao = db.categoryDao()

    @Provides
    fun channelDao(db: AppDatabase): ChannelDao = db.channelDao()

    @Provides
    fun favoriteDao(db: AppDatabase): FavoriteDao = db.favoriteDao()

    @Provides
    fun historyDao(db: AppDatabase): HistoryDao = db.historyDao()

    @Provides
    fun epgDao(db: AppDatabase): EpgDao = db.epgDao()

    /**
     * A single instance is needed because DataStore rejects two active instances on the same file
     * in one process.
     */
    @Provides
    @Singleton
    fun dataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") }

    /** Lives as long as the process; one failing child does not cancel the others. */
    @Provides
    @Singleton
    fun appScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Every call passes a full URL (@Url), so the base URL is never used. */
    @Provides
    @Singleton
    fun xtreamApi(http: OkHttpClient): XtreamApi =
        Retrofit.Builder().baseUrl("http://localhost/").client(http).build().create(XtreamApi::class.java)
}
