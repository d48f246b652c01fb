package stubserver

/**
 * One backend replacement for the whole test JVM. The package stubserver is shared between
 * Robolectric's sandbox and the runner, so the app and the tests reach the same server.
 */
object Backend {
    val server: ShopServer by lazy {
        ShopServer.start(0).also { System.setProperty("trumpet.backend", it.baseUrl()) }
    }
}
