package com.alvaria.player

import android.app.Application
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import okhttp3.OkHttpClient

/**
 * Application : construit le graphe Hilt et fournit à Coil le chargeur d'images,
 * qui passe par le client HTTP de l'app (créé au premier chargement).
 */
@HiltAndroidApp(Application::class)
class IptvApp : Hilt_IptvApp(), SingletonImageLoader.Factory {

    @Inject lateinit var httpClient: dagger.Lazy<OkHttpClient>

    override fun newImageLoader(context: PlatformContext): ImageLoader =
        ImageLoader.Builder(context)
            .components { add(OkHttpNetworkFetcherFactory(callFactory = { httpClient.get() })) }
            .build()
}
