/*
 * Provides two test fixtures: a Stub server process that serves provider data over HTTP, and
 * TestGraph, which builds the repositories the way the app's modules wire them. The Stub server is
 * started in `before` and stopped in `after` by JUnit's class-rule handling, and its `base`
 * address is set only once it is running. TestGraph shares one scope, one in-memory database, one
 * cipher and one HTTP client among all of its repositories. `close` cancels that scope and closes
 * the database.
 */
package com.alvaria.player.data.repository

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.xtream.XtreamClient
import com.alvaria.player.di.AppModule
import com.alvaria.player.di.NetworkModule
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.cancel
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** The stand-in provider, stubs/StubServer.java, run as a subprocess for one test class (its class rule). */
object Stub : ExternalResource() {
    private var process: Process? = null
    val log: File = File.createTempFile("stub", ".log")
    var base = ""

    override fun before() {
        // Opens a socket on port 0 and closes it again to learn a free port. The server then binds
        // that port itself, so another process could take it in between.
        val port = ServerSocket(0).use { it.localPort }
        base = "http://127.0.0.1:$port"
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Launches the Java source file with the same JVM, passing the port and the data folder.
        // The paths are relative to the working directory, which must be the module folder.
        process = ProcessBuilder(java, "-XX:TieredStopAtLevel=1", "../stubs/StubServer.java", "$port", "--data", "../stubs")
            .redirectErrorStream(true).redirectOutput(log).start()
        // Polls the log every 100 ms for the ready line, for up to 60 seconds. If the process dies
        // or time runs out, the check fails and the log text is its message.
        val until = System.currentTimeMillis() + 60_000
        while ("stub server on" !in log.readText()) {
            check(process!!.isAlive && System.currentTimeMillis() < until) { log.readText() }
            Thread.sleep(100)
        }
    }

    override fun after() {
        // `waitFor` ensures the process has exited, so its port is free for the next class.
        process?.destroy()
        process?.waitFor()
    }
}

/** The repositories joined by hand as AppModule and NetworkModule join them, over an in-memory database. */
class TestGraph {
    val context = RuntimeEnvironment.getApplication()
    val scope = AppModule.appScope()
    /**
     * Unlike DbTest, this is an in-memory database, built without AppModule's file or migrations,
     * so every TestGraph starts empty.
     */
    val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    val cipher = CredentialCipher(context)
    val settings = SettingsRepository(
        PreferenceDataStoreFactory.create(scope = scope) { File.createTempFile("settings", ".preferences_pb").apply { delete() } },
        cipher,
        scope,
    )
    /**
     * The client is given a lambda returning the settings repository, not the settings themselves.
     */
    val http = NetworkModule.provideApiClient { settings }
    val epg = EpgRepository(db, http)
    val sources = SourceRepository(context, db, cipher, XtreamClient(AppModule.xtreamApi(http)), settings, epg, http, scope)

    fun close() {
        // Cancelling the scope also stops the DataStore, which runs in it.
        scope.cancel()
        db.close()
    }
}
