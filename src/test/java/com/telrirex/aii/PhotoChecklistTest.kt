/*
 * Drives the order photo checklist screen end to end under Robolectric, against a backend whose
 * JSON data each test seeds and reads back. Each test stores local photos through PhotoDao or adds
 * entries to the order's imageList and videoList, then opens PhotoDetailActivty. Rows and tiles
 * are found by scrolling the checklist RecyclerView and pumping the main looper until their views
 * are bound. An upload never runs by itself: the screen or UploadImageService.start only queues a
 * service intent, and runStartedUpload must be called to run it.
 */
package com.telrirex.aii

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.activity.PhotoDetailActivty
import com.telrirex.aii.adapter.PhotoDetailAdapter
import com.telrirex.aii.media.media.UploadImageService
import com.telrirex.aii.model.LoadFailStatus
import com.telrirex.aii.model.photo.PhotoItem
import com.telrirex.aii.viewmodel.PhotoDetailViewModel
import library.PhotoDao
import library.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/** The order's photo and video checklist, its uploads, viewing and deleting. */
@RunWith(RobolectricTestRunner::class)
class PhotoChecklistTest {
    /**
     * Recreated in setUp, and again partway through the retry test; tearDown stops whichever
     * instance is current at that point.
     */
    private lateinit var backend: Backend
    /**
     * Controller of the activity most recently opened by open, kept so a test can drive it through
     * pause, stop and destroy.
     */
    private lateinit var opened: ActivityController<PhotoDetailActivty>
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend()
        // Set before any activity is built, so the screen's requests are made with a token
        // present.
        UserSession.UserProfile.token = "stub-token-10001"
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun checklistShowsTheTemplateWithServerAndLocalMedia() {
        // An order whose template cannot be had: nothing is shown, and leaving saves no progress.
        order("O1001").addProperty("templateId", "missing")
        // Built directly rather than through open, because open waits for rows and this order's
        // adapter stays empty.
        val failed = Robolectric.buildActivity(PhotoDetailActivty::class.java,
            Intent(app, PhotoDetailActivty::class.java).putExtra(PhotoDetailActivty.orderIdKey, "O1001")).setup()
        // Here the load status, not the adapter, is what shows that loading has ended.
        until { ViewModelProvider(failed.get()).get(PhotoDetailViewModel::class.java).getLoadStatusLiveData().value == LoadFailStatus }
        assertTrue(adapter(failed.get())!!.data.isEmpty())
        failed.get().onBackPressed()
        // Destroyed before the next order is opened, so only one checklist is alive at a time.
        failed.pause().stop().destroy()

        seedVideo("O2001", "injury/seed-video.mp4")
        // Status 2 is what makes this local tile show the failed text asserted below.
        saveLocalPhoto("O2001", "1001", "车辆正面", 2)
        val activity = open("O2001")
        // A volume key goes on to the system's handling.
        assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))

        // Header rows have type 1 and carry the first-level kind; every other row is a group
        // carrying the second-level kind.
        val header = row(activity) { it.type == 1 && it.photoFirstKind.primaryName == "现场照片" }
        assertEquals("现场照片", header.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("请按示例拍摄事故现场与车辆", header.findViewById<TextView>(R.id.tv_desc).text.toString())
        // The server's photo, then the local one (its add button last).
        val front = tiles(activity, "车辆正面")
        assertEquals(listOf("图片上传成功", "上传失败,点击重新上传"), front.map { status(it) })
        assertEquals(listOf(View.GONE, View.VISIBLE), front.map { it.findViewById<View>(R.id.iv_last).visibility })
        assertTrue(isPlaceholder(tiles(activity, "车辆侧面").single()))
        assertTrue(isPlaceholder(tiles(activity, "驾驶证").single()))
        val video = tiles(activity, "现场视频").single()
        assertEquals("视频上传成功", video.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.iv_delete).visibility)
        // Looked up again because scrolling to other rows in between may have recycled the earlier
        // header view.
        row(activity) { it.type == 1 && it.photoFirstKind.primaryName == "现场照片" }
            .findViewById<View>(R.id.iv_example_photo).performClick()
        // Robolectric records the started activity instead of launching it, so its intent is read
        // back from the shadow.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PageWebViewActivity::class.java.name, page.component!!.className)
        // The kind code 01 comes from the tapped header's group; only the suffix is checked, so
        // the host part does not matter.
        assertTrue(page.getStringExtra(PageWebViewActivity.URL_KEY)!!.endsWith("/h5/photograph-example?kind=01"))
        assertEquals("现场照片", page.getStringExtra(PageWebViewActivity.TITLE_KEY))

        // Leaving saves the progress: 1 of the 5 required photo groups is filled.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        opened.pause().stop().destroy()
        until { order("O2001").has("progress") }
        // Worked example: one filled group out of five gives 1 * 100 / 5 = 20.
        assertEquals(20, order("O2001")["progress"].asInt)
        // The order whose template failed to load never had a progress value written.
        assertFalse(order("O1001").has("progress"))
    }

    @Test
    fun localPhotoUploadsJoinsTheOrderAndShowsUploaded() {
        // What the camera hands over after a shot: the stored photo, then the upload service.
        val photo = saveLocalPhoto("O1001", "1001", "车辆正面", 1)
        // Queues the service intent before the screen exists, so the tile is already listed when
        // the upload runs.
        UploadImageService.start(app, photo)
        val activity = open("O1001")
        assertEquals(1, tiles(activity, "车辆正面").size)

        // Consumes the intent queued by the start call above.
        runStartedUpload()
        until { status(tiles(activity, "车辆正面").single()) == "图片上传成功" }
        // single() also checks that exactly one image record reached the order.
        val saved = serverImages("O1001").single().asJsonObject
        assertEquals("1001", saved["type"].asString)
        assertEquals("车辆正面", saved["picName"].asString)
        // The 2048 bytes written by saveLocalPhoto arrive whole, looked up in the backend's
        // uploads by the picId the save returned.
        assertEquals(2048, backend.server.data().getAsJsonObject("uploads")[saved["picId"].asString].asJsonObject["size"].asInt)

        // Opened again, the photo comes from the server only, not twice.
        val again = open("O1001")
        assertEquals(listOf("图片上传成功"), tiles(again, "车辆正面").map { status(it) })
    }

    @Test
    fun failedUploadShowsFailedAndATapRetriesIt() {
        saveLocalPhoto("O1001", "1001", "车辆正面", 2)
        val activity = open("O1001")
        // With the backend down, the upload started by the tap below can only fail.
        backend.stop()

        // Tapping a failed local picture restarts its upload, which first switches the text to the
        // uploading state.
        tiles(activity, "车辆正面").single().findViewById<View>(R.id.iv_pic).performClick()
        assertEquals("正在上传...", status(tiles(activity, "车辆正面").single()))
        runStartedUpload()
        until { status(tiles(activity, "车辆正面").single()) == "上传失败,点击重新上传" }
        // A failed upload also raises a toast; only its presence is checked, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast())

        // A fresh backend lets the same tap-to-retry path succeed this time.
        backend = Backend()
        tiles(activity, "车辆正面").single().findViewById<View>(R.id.iv_pic).performClick()
        runStartedUpload()
        until { status(tiles(activity, "车辆正面").single()) == "图片上传成功" }
        assertEquals("1001", serverImages("O1001").single().asJsonObject["type"].asString)
    }

    @Test
    fun anEmptySaveReplyShowsFailedAndFreesTheUploadSlot() {
        // The file went up earlier (its picId is kept); the server answers the save with empty data.
        saveLocalPhoto("O1001", "1001", "车辆正面", 2).apply { picId = "pic-1" }.save()
        val activity = open("O1001")
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // below.
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        empty.createContext("/") { x ->
            val body = """{"code":0,"message":"","data":""}""".toByteArray()
            x.sendResponseHeaders(200, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        empty.start()
        // Points the app's requests at this server instead of the backend.
        UserSession.ServerConfig.baseUrl = "http://127.0.0.1:${empty.address.port}/"
        tiles(activity, "车辆正面").single().findViewById<View>(R.id.iv_pic).performClick()
        assertEquals("正在上传...", status(tiles(activity, "车辆正面").single()))
        val service = runStartedUpload()
        until { status(tiles(activity, "车辆正面").single()) == "上传失败,点击重新上传" }
        // The count back at 0 shows that the failed save released the service's upload slot.
        assertEquals(0, service.uploadingCount)
        // stop(0) closes the server without waiting for open exchanges.
        empty.stop(0)
    }

    @Test
    fun rotatingABigPictureThatHasNotLoadedDoesNothing() {
        // A second server photo of type 1002, which the checklist lists under 车辆侧面.
        seedPhoto("O2001", "pic-away", "1002")
        // Loopback port 1, so the big picture cannot be fetched.
        serverImages("O2001").last().asJsonObject.addProperty("picUrl", "http://127.0.0.1:1/pic-away.jpg")
        val activity = open("O2001")
        val fm = activity.supportFragmentManager
        tiles(activity, "车辆侧面").single().findViewById<View>(R.id.iv_pic).performClick()
        // Fragments attach asynchronously, so each screen is waited for by its tag until its view
        // exists.
        until { fm.findFragmentByTag("LookPhotoFragment")?.view != null }
        val viewPager = fm.findFragmentByTag("LookPhotoFragment")!!.requireView().findViewById<ViewPager2>(R.id.viewPager)
        // The pager binds its current page only after a layout pass.
        until { page(viewPager) != null }
        page(viewPager)!!.findViewById<View>(R.id.iv_photo).performClick()
        until { fm.findFragmentByTag("PhotoOperationFragment")?.view != null }
        fm.findFragmentByTag("PhotoOperationFragment")!!.requireView().findViewById<View>(R.id.iv_rotate).performClick()
        // With no loaded picture, rotate raises only this toast.
        until { ShadowToast.getTextOfLatestToast() == "图片加载失败或者图片失效" }
    }

    @Test
    fun uploadedPhotosAreViewedRotatedAndDeletedWithTheirVideo() {
        // The server list now holds pic-seed-1 under 车辆正面 and pic-seed-2 under 车辆侧面, as the
        // deletions below confirm.
        seedPhoto("O2001", "pic-seed-2", "1002")
        seedVideo("O2001", "injury/seed-video.mp4")
        val local = saveLocalPhoto("O2001", "1003", "碰撞部位", 2)
        val activity = open("O2001")
        val fm = activity.supportFragmentManager

        // The uploaded tile opens the pager at that photo.
        tiles(activity, "车辆侧面").single().findViewById<View>(R.id.iv_pic).performClick()
        until { fm.findFragmentByTag("LookPhotoFragment")?.view != null }
        val pager = fm.findFragmentByTag("LookPhotoFragment")!!.requireView()
        val viewPager = pager.findViewById<ViewPager2>(R.id.viewPager)
        // Three pages; the tapped 车辆侧面 photo is the second, index 1.
        assertEquals(3, viewPager.adapter!!.itemCount)
        assertEquals(1, viewPager.currentItem)
        // The title joins the first-level and second-level names with a hyphen.
        assertEquals("现场照片-车辆侧面", pager.findViewById<TextView>(R.id.tv_type_name).text.toString())

        // The big picture, turned a quarter.
        until { page(viewPager) != null }
        page(viewPager)!!.findViewById<View>(R.id.iv_photo).performClick()
        // Waits until the picture itself has decoded, not just the fragment, since shape stays
        // null until then.
        until { fm.findFragmentByTag("PhotoOperationFragment")?.view?.let { shape(it) } != null }
        val big = fm.findFragmentByTag("PhotoOperationFragment")!!.requireView()
        assertEquals(120 to 90, shape(big))
        big.findViewById<View>(R.id.iv_rotate).performClick()
        // A quarter turn swaps the sides: 120 by 90 becomes 90 by 120.
        assertEquals(90 to 120, shape(big))
        // Back closes the big picture and returns to the pager.
        activity.onBackPressed()

        // The rotate screen.
        pager.findViewById<View>(R.id.btn_rotation).performClick()
        until { fm.findFragmentByTag("RotateFragment2")?.view?.let { shape(it) } != null }
        val rotate = fm.findFragmentByTag("RotateFragment2")!!.requireView()
        // The rotate screen first shows the picture wider than tall; a tap on rotateView turns it
        // upright.
        assertTrue(shape(rotate)!!.let { it.first > it.second })
        rotate.findViewById<View>(R.id.rotateView).performClick()
        until { shape(rotate)!!.let { it.first < it.second } }
        activity.onBackPressed()

        // Deleted from the pager: gone on the server and from the pager.
        pager.findViewById<View>(R.id.btn_delete).performClick()
        // The delete only happens once the confirm dialog is accepted.
        confirm()
        until { viewPager.adapter!!.itemCount == 2 }
        // Only pic-seed-1 is left on the server.
        assertEquals(listOf("pic-seed-1"), serverImages("O2001").map { it.asJsonObject["picId"].asString })
        activity.onBackPressed()
        until { fm.findFragmentByTag("LookPhotoFragment") == null }
        // With its only photo gone, the group falls back to its placeholder tile.
        assertTrue(isPlaceholder(tiles(activity, "车辆侧面").single()))

        // Deleted from the checklist: a server photo, a local one and a video.
        tiles(activity, "车辆正面").single().findViewById<View>(R.id.iv_temple).performClick()
        confirm()
        until { isPlaceholder(tiles(activity, "车辆正面").single()) }
        assertEquals(0, serverImages("O2001").size())
        tiles(activity, "碰撞部位").single().findViewById<View>(R.id.iv_temple).performClick()
        confirm()
        until { isPlaceholder(tiles(activity, "碰撞部位").single()) }
        // Deleting a local photo also removes its file from app storage.
        assertFalse(File(local.picUrl).exists())
        tiles(activity, "现场视频").single().findViewById<View>(R.id.iv_delete).performClick()
        confirm()
        until { tiles(activity, "现场视频").single().findViewById<View>(R.id.iv_delete).visibility == View.GONE }
        // The video's removal reaches the order's videoList on the server.
        assertEquals(0, media("O2001").getAsJsonArray("videoList").size())
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the checklist as the page bridge's openPhotosPage does, and waits for its rows. */
    private fun open(orderId: String): PhotoDetailActivty {
        // The case number is built as "C" plus the order id, e.g. "CO2001".
        val intent = Intent(app, PhotoDetailActivty::class.java)
            .putExtra(PhotoDetailActivty.caseNoKey, "C$orderId").putExtra(PhotoDetailActivty.orderIdKey, orderId)
        opened = Robolectric.buildActivity(PhotoDetailActivty::class.java, intent).setup()
        val activity = opened.get()
        // Rows arrive after setup returns; for an order without a template this wait never ends.
        until { adapter(activity)?.data?.isNotEmpty() == true }
        return activity
    }

    /** Runs the main looper (advancing its clock a frame at a time, so layouts happen) until [done]. */
    private fun until(done: () -> Boolean) = awaitMain(15) {
        // Each poll moves the simulated clock 16 ms, runs whatever fell due, then tests done;
        // awaitMain decides how long polling goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        done()
    }

    /**
     * Null until the RecyclerView and its adapter exist, which open and until rely on.
     */
    private fun adapter(activity: PhotoDetailActivty) =
        activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as PhotoDetailAdapter?

    /** The checklist row matching [which], scrolled into view. */
    private fun row(activity: PhotoDetailActivty, which: (com.telrirex.aii.model.photo.ShowPhotoKind) -> Boolean): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // indexOfFirst gives -1 when nothing matches; no holder then appears and the wait fails.
        val position = adapter(activity)!!.data.indexOfFirst(which)
        // Scrolling first gets the row bound, since off-screen positions have no holder.
        list.scrollToPosition(position)
        var holder: RecyclerView.ViewHolder? = null
        // Captures the holder inside the wait, so it is read as soon as it exists.
        until { list.findViewHolderForAdapterPosition(position)?.also { holder = it } != null }
        return holder!!.itemView
    }

    /** The tiles of the photo or video group [typeName], in order. */
    private fun tiles(activity: PhotoDetailActivty, typeName: String): List<View> {
        // Photo and video groups share this row lookup; the grid is rv_photo for photos and
        // rv_video for videos.
        val row = row(activity) { it.type != 1 && it.photoSecondKind.typeName == typeName }
        val grid = row.findViewById<RecyclerView>(R.id.rv_photo) ?: row.findViewById(R.id.rv_video)
        var views: List<View?> = emptyList()
        until {
            // Rebuilt on every poll, because holders get bound across several layout passes.
            views = (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)?.itemView }
            views.isNotEmpty() && views.all { it != null }
        }
        // Views come in adapter order, so index 0 is the group's first tile.
        return views.map { it!! }
    }

    private fun status(tile: View) = tile.findViewById<TextView>(R.id.tv_upload_status).text.toString()

    /**
     * Photo tiles use iv_temple, bottom and iv_last, and video tiles use iv_delete, ll_status and
     * iv_add. A placeholder has its delete control and status hidden and its add control shown.
     */
    private fun isPlaceholder(tile: View): Boolean =
        (tile.findViewById<View>(R.id.iv_temple) ?: tile.findViewById(R.id.iv_delete)).visibility == View.GONE &&
            (tile.findViewById<View>(R.id.bottom) ?: tile.findViewById(R.id.ll_status)).visibility == View.GONE &&
            (tile.findViewById<View>(R.id.iv_last) ?: tile.findViewById(R.id.iv_add)).visibility == View.VISIBLE

    /** The pager's current page. */
    private fun page(viewPager: ViewPager2): View? =
        (viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(viewPager.currentItem)?.itemView

    /** Width and height of the picture shown in a screen's photoView, or null before it loads. */
    private fun shape(screen: View): Pair<Int, Int>? {
        // No drawable means the picture has not loaded, so callers keep polling.
        val d: Drawable = screen.findViewById<ImageView>(R.id.photoView).drawable ?: return null
        // Bitmaps give their pixel size; other drawables report their intrinsic size.
        return if (d is BitmapDrawable) d.bitmap.width to d.bitmap.height else d.intrinsicWidth to d.intrinsicHeight
    }

    private fun confirm() {
        // Takes whichever dialog was shown last, so call this right after the tap that raised it.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.confirm).performClick()
    }

    /** Runs the upload the app started, as the system would start the service. */
    private fun runStartedUpload(): UploadImageService {
        // Each call consumes the next started service intent, so it must follow the call that
        // started the upload.
        val intent = shadowOf(app).nextStartedService
        assertEquals(UploadImageService::class.java.name, intent.component!!.className)
        // Runs create, then onStartCommand with flags 0 and startId 1, and returns the instance so
        // its counters can be read.
        return Robolectric.buildService(UploadImageService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** A photo taken on this device and stored as the camera stores it. */
    private fun saveLocalPhoto(orderId: String, type: String, typeName: String, status: Int): PhotoItem {
        // One file per order and type, e.g. O1001-1001.jpg; a second photo of the same type
        // overwrites it.
        val file = File(app.filesDir, "$orderId-$type.jpg")
        // 2048 bytes, the size the upload test expects to find on the server.
        file.writeBytes(ByteArray(2048) { it.toByte() })
        val item = PhotoItem()
        item.isLocal = true
        item.orderId = orderId
        item.type = type
        item.typeName = typeName
        item.picUrl = file.absolutePath
        item.uploadStatus = status
        // Stored as a local record, so the checklist lists it when opened.
        PhotoDao.save(item)
        return item
    }

    /**
     * single() throws when the order id is missing or appears twice.
     */
    private fun order(orderId: String): JsonObject = backend.server.data().getAsJsonArray("orders")
        .map { it.asJsonObject }.single { it["orderId"].asString == orderId }

    private fun media(orderId: String): JsonObject = order(orderId).getAsJsonObject("media")

    private fun serverImages(orderId: String) = media(orderId).getAsJsonArray("imageList")

    /**
     * picName is set to the type code, and both urls are relative paths.
     */
    private fun seedPhoto(orderId: String, picId: String, type: String) = serverImages(orderId).add(JsonObject().apply {
        addProperty("picId", picId)
        addProperty("type", type)
        addProperty("picName", type)
        addProperty("picUrl", "/static/sample/$picId.jpg")
        addProperty("accessUrl", "/static/sample/$picId.jpg")
    })

    private fun seedVideo(orderId: String, key: String) = media(orderId).getAsJsonArray("videoList").add(JsonObject().apply {
        // Type 2001 is the group listed as 现场视频.
        addProperty("type", "2001")
        addProperty("yunFileName", key)
        addProperty("orginFileName", "scene.mp4")
        addProperty("fileLength", "2048")
        addProperty("fileUrl", "/static/sample/scene.mp4")
        addProperty("frameUrl", "/static/sample/scene.jpg")
    })
}
