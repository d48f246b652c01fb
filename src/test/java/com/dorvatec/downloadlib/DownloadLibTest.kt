/*
 * Runs DownloadLib against the stub backend under Robolectric. Each test builds a batch, starts
 * it, drives any started download service, and waits for the callback's report. The shared
 * callback records into reports, progress and cancelled, which JUnit creates afresh for every test
 * instance. Cancel tests point the batch at a local ServerSocket that accepts connections and
 * never answers, so a request stays in flight. Other tests call onStartCommand directly to control
 * when a service takes its batch.
 */
package com.dorvatec.downloadlib

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import com.dorvatec.downloadlib.interfaces.DownloadCallback
import com.dorvatec.downloadlib.pojo.DownloadEntity
import com.dorvatec.downloadlib.pojo.DownloadObject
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(AppRunner::class)
class DownloadLibTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every working URL is this base with a path appended, such as files/book.pdf or
     * media/lib-a.png.
     */
    private val base = stubserver.Backend.server.baseUrl()
    /**
     * One entry per getReport call. Tests expect exactly one entry, which they check with
     * single().
     */
    private val reports = ArrayList<Map<Int, Status>>()
    /**
     * Percentages in the order onProgressUpdate delivers them.
     */
    private val progress = ArrayList<Int>()
    private var cancelled = false
    /**
     * Set in setUp to a lib folder under the app's external files directory; downloaded files are
     * checked there by name.
     */
    private lateinit var dir: File

    private val callback = object : DownloadCallback {
        override fun onProgressUpdate(status: Status, position: Int, p: Int, libId: String) { progress.add(p) }
        // Stores a copy, so later changes the library makes to its own map cannot alter what was
        // recorded.
        override fun getReport(report: HashMap<Int, Status>, lib: DownloadLib) { reports.add(HashMap(report)) }
        override fun onCancel() { cancelled = true }
        override fun onProgress(p: Int, libId: String) {}
    }

    @Before
    fun setUp() {
        Ui.reset()
        dir = File(app.getExternalFilesDir(null), "lib")
    }

    /**
     * Starts the batch, then polls: each round runs any started services, until the first report
     * arrives.
     */
    private fun runToReport(lib: DownloadLib) {
        lib.startDownload()
        Ui.waitFor("report") { Ui.runStartedServices(); reports.isNotEmpty() }
    }

    @Test
    fun manyUrlsWithProgressDialogFinishWithEachFile() {
        // This constructor takes an activity and shows a progress dialog, which the test checks is
        // open before the report and closed after it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val lib = DownloadLib(activity, "1002", listOf(base + "files/book.pdf", base + "media/lib-d.png"), dir.path, callback, 300, 130, false)
        lib.startDownload()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        Ui.waitFor("report") { Ui.runStartedServices(); reports.isNotEmpty() }
        assertFalse(dialog.isShowing || lib.isRunning)
        // Report keys are the URLs' positions in the list, and both files succeeded.
        assertEquals(mapOf(0 to Status.SUCCESS, 1 to Status.SUCCESS), reports.single())
        assertTrue(File(dir, "book.pdf").length() > 0 && File(dir, "lib-d.png").length() > 0)
    }

    @Test
    fun manyUrlsWithCallbackReportEachFile() {
        val urls = listOf("a", "b", "c").map { base + "media/lib-$it.png" }
        runToReport(DownloadLib(app, "7", urls, Any(), dir.path, callback))
        assertEquals(mapOf(0 to Status.SUCCESS, 1 to Status.SUCCESS, 2 to Status.SUCCESS), reports.single())
        // With three files, exactly two values arrive, 34 and 67; none arrives for the last file.
        assertEquals(listOf(34, 67), progress)
        for (name in listOf("a", "b", "c")) assertTrue(File(dir, "lib-$name.png").length() > 0)
    }

    @Test
    fun failureOfAnEarlierFileIsReported() {
        // Nothing answers the first URL, so it fails while the second URL still downloads.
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
            // Takes the one service intent started, and the single entity from its entities extra,
            // to watch that entity's request.
            val entity = Ui.runStartedServices().single().getParcelableArrayListExtra<DownloadEntity>("entities")!!.single()
            // Waits until the entity's future is non-null, meaning its request has been handed
            // off. Cancelling before this point would not test cancelling a live request.
            Ui.waitFor("request sent") { entity.future != null }
            lib.cancelDownload()
            // One cancel must cancel the request, call onCancel and leave the library not running.
            assertTrue(entity.future.isCancelled && cancelled && !lib.isRunning)
        }
    }

    @Test
    fun finishedBatchHearsNoLaterBatch() {
        val urls = listOf("a", "b", "c").map { base + "media/lib-$it.png" }
        runToReport(DownloadLib(app, "7", urls, Any(), dir.path, callback))
        // The same category downloaded again, as after deleting its offline copy.
        progress.clear()
        reports.clear()
        // Same id and URLs into another folder. Only the second batch's 34 and 67 may appear, so
        // any progress the first batch reacts to would show up here as extra values.
        runToReport(DownloadLib(app, "7", urls, Any(), File(dir, "again").path, callback))
        assertEquals(listOf(34, 67), progress)
    }

    @Test
    fun repeatedUrlIsOneFileOfTheBatch() {
        val url = base + "media/lib-r.png"
        runToReport(DownloadLib(app, "9", arrayListOf(url, url), dir.path, callback))
        // Two copies of one URL count as one file: a single 100 and a report with only position 0.
        assertEquals(listOf(100), progress)
        assertEquals(mapOf(0 to Status.SUCCESS), reports.single())
    }

    @Test
    fun batchWithoutUrlsDoesNotCrashTheService() {
        val crashes = ArrayList<Throwable>()
        // The service's background task runs where it is started, so its crash is caught here.
        ShadowPausedAsyncTask.overrideExecutor { task -> try { task.run() } catch (e: RuntimeException) { crashes.add(e) } }
        // A list holding only an empty string, started through the normal path.
        DownloadLib(app, "9", arrayListOf(""), dir.path, callback).startDownload()
        val intent = shadowOf(app).nextStartedService
        // Built with the started intent and then driven directly, with start id 1.
        val service = Robolectric.buildService(ConcurrentDownloadService::class.java, intent).create().get()
        service.onStartCommand(intent, 0, 1)
        // The service must stop itself after taking the batch, and the overridden executor must
        // catch no crash.
        Ui.waitFor("batch taken") { shadowOf(service).isStoppedBySelf }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun cancelFromTheDialogEndsTheBatch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A batch started from an activity, so the dialog with its cancel button exists.
        val lib = DownloadLib(activity, "1004", listOf(base + "files/book.pdf"), dir.path, callback, 300, 130, true)
        lib.startDownload()
        // Android has made the service, which has not yet taken the batch from its intent.
        Robolectric.buildService(ConcurrentDownloadService::class.java).create()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnCancelProg).performClick()
        // Cancel must work at this stage: onCancel is heard, the dialog closes and the library
        // stops.
        assertTrue(cancelled && !dialog.isShowing && !lib.isRunning)
    }

    @Test
    fun cancelReachesABatchStartedBeforeAnother() {
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { silent ->
            // Batches without afterDownload run in the first service, batches with it in the second.
            for ((round, after) in listOf(null, Any()).withIndex()) {
                // One service instance per round, taking both batches of that round.
                val service = Robolectric.buildService(if (after == null) ConcurrentDownloadService::class.java else ConcurrentDownloadService2::class.java).create().get()
                // Two batches per round with ids such as 1001 and 1002, each with one URL on the
                // silent server.
                val libs = listOf(1, 2).map { DownloadLib(app, "10$round$it", listOf("http://127.0.0.1:${silent.localPort}/$round$it.pdf"), after, dir.path, callback) }
                // The second batch reaches the one running service while the first is in flight.
                val entities = libs.mapIndexed { i, lib ->
                    lib.startDownload()
                    val intent = shadowOf(app).nextStartedService
                    // Reads the entity from the intent's entities extra when present, else from
                    // the single DownloadObject's list.
                    val entity = (intent.getParcelableArrayListExtra<DownloadEntity>("entities") ?: DownloadObject.get().downloadEntities).single()
                    // Start ids 1 and 2, so the second batch arrives while the first is still
                    // waiting.
                    service.onStartCommand(intent, 0, i + 1)
                    Ui.waitFor("request sent") { entity.future != null }
                    entity
                }
                libs[0].cancelDownload()
                // Cancelling the first library must reach its own request even after a later batch
                // joined the service.
                assertTrue(entities[0].future.isCancelled)
            }
        }
    }

    @Test
    fun dialogCancelStopsABatchRunWithAfterDownload() {
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val lib = DownloadLib(activity, "1009", listOf("http://127.0.0.1:${silent.localPort}/3d.pdf"), Any(), dir.path, callback)
            // Requests the dialog before starting, on a batch that has an afterDownload argument.
            lib.showProgressDialog(true)
            lib.startDownload()
            // This batch's entity is read from the DownloadObject singleton rather than from an
            // intent.
            val entity = DownloadObject.get().downloadEntities.single()
            Ui.runStartedServices()
            Ui.waitFor("request sent") { entity.future != null }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancelProg).performClick()
            // The dialog's cancel button must cancel the live request and call onCancel.
            assertTrue(entity.future.isCancelled && cancelled)
        }
    }

    @Test
    fun downloadServiceTalliesEachBatchOnItsOwn() {
        val results = ArrayList<Intent>()
        // Collects each result DownloadService broadcasts locally under download_notification.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { results.add(intent) }
        }, IntentFilter("download_notification"))
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        // The first batch holds only a null entity; the second holds one real file with id 5.
        val batches = listOf(arrayListOf<DownloadEntity?>(null), arrayListOf(DownloadEntity(base + "media/lib-s.png", File(app.getExternalFilesDir(null), "lib-s.png"), 0, "5")))
        batches.forEachIndexed { i, batch ->
            service.onStartCommand(Intent(app, DownloadService::class.java).putParcelableArrayListExtra("entities", batch), 0, i + 1)
            // Sends each batch only after the previous result arrives, so results pair with
            // batches in order.
            Ui.waitFor("result of batch ${i + 1}") { results.size == i + 1 }
        }
        // Triples are downloded, failed and progress. The second batch must show 1 downloaded and
        // 0 failed, not carry over the first batch's failure.
        assertEquals(listOf(Triple(0, 1, 100), Triple(1, 0, 100)),
            results.map { Triple(it.getIntExtra("downloded", -1), it.getIntExtra("failed", -1), it.getIntExtra("progress", -1)) })
    }
}
