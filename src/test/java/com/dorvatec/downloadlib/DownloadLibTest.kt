package com.dorvatec.downloadlib

import android.app.Activity
import com.dorvatec.downloadlib.interfaces.DownloadCallback
import com.dorvatec.downloadlib.pojo.DownloadEntity
import com.dorvatec.downloadlib.pojo.Status
import com.zalsavel.trumpet.AppRunner
import com.zalsavel.trumpet.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(AppRunner::class)
class DownloadLibTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val base = stubserver.Backend.server.baseUrl()
    private val reports = ArrayList<Map<Int, Status>>()
    private val progress = ArrayList<Int>()
    private var cancelled = false
    private lateinit var dir: File

    private val callback = object : DownloadCallback {
        override fun onProgressUpdate(status: Status, position: Int, p: Int, libId: String) { progress.add(p) }
        override fun getReport(report: HashMap<Int, Status>, lib: DownloadLib) { reports.add(HashMap(report)) }
        override fun onCancel() { cancelled = true }
        override fun onProgress(p: Int, libId: String) {}
    }

    @Before
    fun setUp() {
        Ui.reset()
        dir = File(app.getExternalFilesDir(null), "lib")
    }

    private fun runToReport(lib: DownloadLib) {
        lib.startDownload()
        Ui.waitFor("report") { Ui.runStartedServices(); reports.isNotEmpty() }
    }

    @Test
    fun manyUrlsWithProgressDialogFinishWithEachFile() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val lib = DownloadLib(activity, "1002", listOf(base + "files/book.pdf", base + "media/lib-d.png"), dir.path, callback, 300, 130, false)
        lib.startDownload()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        Ui.waitFor("report") { Ui.runStartedServices(); reports.isNotEmpty() }
        assertFalse(dialog.isShowing || lib.isRunning)
        assertEquals(mapOf(0 to Status.SUCCESS, 1 to Status.SUCCESS), reports.single())
        assertTrue(File(dir, "book.pdf").length() > 0 && File(dir, "lib-d.png").length() > 0)
    }

    @Test
    fun manyUrlsWithCallbackReportEachFile() {
        val urls = listOf("a", "b", "c").map { base + "media/lib-$it.png" }
        runToReport(DownloadLib(app, "7", urls, Any(), dir.path, callback))
        assertEquals(mapOf(0 to Status.SUCCESS, 1 to Status.SUCCESS, 2 to Status.SUCCESS), reports.single())
        assertEquals(listOf(34, 67), progress)
        for (name in listOf("a", "b", "c")) assertTrue(File(dir, "lib-$name.png").length() > 0)
    }

    @Test
    fun failureOfAnEarlierFileIsReported() {
        val lib = DownloadLib(app, "8", arrayListOf("http://127.0.0.1:1/missing.png", base + "media/lib-ok.png"), dir.path, callback)
        runToReport(lib)
        assertEquals(mapOf(0 to Status.FAILURE, 1 to Status.SUCCESS), reports.single())
        assertFalse(lib.isRunning)
    }

    @Test
    fun cancelDownloadStopsTheServiceItRunsIn() {
        // A server that takes the request and never answers keeps the download in flight.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            val lib = DownloadLib(app, "1003", arrayListOf("http://127.0.0.1:${silent.localPort}/slow.pdf"), dir.path, callback)
            lib.startDownload()
            val entity = Ui.runStartedServices().single().getParcelableArrayListExtra<DownloadEntity>("entities")!!.single()
            Ui.waitFor("request sent") { entity.future != null }
            lib.cancelDownload()
            assertTrue(entity.future.isCancelled && cancelled && !lib.isRunning)
        }
    }
}
