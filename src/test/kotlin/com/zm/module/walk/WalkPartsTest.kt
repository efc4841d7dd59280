/*
 * Starts MainActivity for each test and checks assorted walk-module pieces. These are the launcher
 * buttons' routes, the campaign adapters' click and layer behaviour, and the news adapter's
 * routing and empty ad slot. The test also covers CirclePercentView's drawing, MyRecyclerView's
 * touch handling and JpegEncoder's output. bind builds one item view outside any screen by
 * creating and binding a holder for a position. NATIVE graphics mode renders real pixels, which
 * the circle and JPEG checks read back.
 */
package com.zm.module.walk

import android.content.Intent
import android.graphics.*
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zm.common.router.KueRouter
import com.zm.module.walk.adapter.*
import com.zm.module.walk.component.CirclePercentView
import com.zm.module.walk.component.MyRecyclerView
import com.zm.module.walk.data.*
import image.jpeg.JpegEncoder
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import server.AppServer
import testing.AppDriver
import testing.AppTestRunner
import testing.ControlSteps

/** The walk module's launcher, its campaign and news lists, its views and the JPEG encoder. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalkPartsTest : ControlSteps() {
    private lateinit var host: MainActivity

    @Before
    fun setUp() {
        // The intent names its package and class explicitly, so the started activity has a
        // component.
        host = AppDriver.start(MainActivity::class.java, Intent().setClassName("com.mx.fenvivia", MainActivity::class.java.name))
    }

    /**
     * Creates a holder of the position's view type in a throwaway RecyclerView and binds it,
     * returning the item view so listeners set during binding can be clicked.
     */
    private fun <VH : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<VH>, position: Int): View {
        val list = RecyclerView(host).also { it.layoutManager = LinearLayoutManager(host); it.adapter = adapter }
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    @Test
    fun launcherButtonsOpenTheTabAndTheVipPage() {
        host.findViewById<View>(R.id.btn1).performClick()
        assertTrue(waitRoute("/module_walk/index"))
        host.findViewById<View>(R.id.btn2).performClick()
        assertTrue(waitRoute("/module_walk/vip"))
    }

    @Test
    fun campaignClicksDownloadTheLinkOrSayItIsComing() {
        // Counts fetches of the campaign apk on the fake server.
        val downloads = { AppServer.requests("apk/campaign.apk").size }
        val before = downloads()
        // Item 0 has a download link and item 1 an empty one.
        val items = listOf(ActivityEntity("", "https://api.app-service.example/apk/campaign.apk", "7"), ActivityEntity("", "", "8"))
        bind(ActivityAdapter(items), 0).performClick()
        // Clicking an item with a link starts a download that reaches the server.
        assertTrue(runUntil { downloads() == before + 1 })
        bind(ActivityAdapter(items), 1).performClick()
        // An empty link shows the coming-soon toast instead.
        assertTrue(waitToast("精心准备中，敬请期待~"))

        val pager = ActivityPagerAdapter().apply { setData(items + ActivityEntity("", "", "9")) }
        // The pager reports Int.MAX_VALUE pages for endless paging, while the indicator shows the
        // real item count, 3.
        assertEquals(Int.MAX_VALUE to 3, pager.count to pager.getIndicatorCount())
        (pager.instantiateItem(FrameLayout(host), 3) as View).performClick() // page 3 shows item 0
        // Page 3 maps to item 3 mod 3 = 0, the one with a link, so a second download is expected.
        assertTrue(runUntil { downloads() == before + 2 })

        val hot = ActivityHotAdapter().apply { setList(items) }
        // The hot list's image view is expected to use a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, bind(hot, 0).findViewById<View>(R.id.iv_img).layerType)
    }

    @Test
    fun newsOpenTheirPageAndAnEmptyAdSlotHides() {
        KueRouter.push("/module_walk/index")
        // Row 0 is a news item and row 1 an ad slot holding no ad.
        val news = NewsAdapter("walk").apply { setList(listOf(NewsListEntity("步行新闻", "来源", "https://h5.news.example/1"), AdViewEntity(null))) }
        assertEquals(View.GONE, bind(news, 1).findViewById<View>(R.id.frame_ad).visibility)
        bind(news, 0).performClick()
        // A news click opens the x5page web route with the item's url and title as arguments.
        assertTrue(waitRoute("/module_task/x5page"))
        val args = KueRouter.currentFragment!!.requireArguments()
        assertEquals("https://h5.news.example/1" to "步行新闻", args.getString("url") to args.getString("title"))
    }

    @Test
    fun circleDrawsItsPercentAndTheListGivesBackAnUpSwipe() {
        val circle = CirclePercentView(host, null).apply { layout(0, 0, 240, 240); setPercentage(25f) }
        // Draws the view into a bitmap so single pixels can be compared with colour resources.
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).also { circle.draw(Canvas(it)) }
        assertEquals(ContextCompat.getColor(host, R.color.skin_code_10000_progress_color), bitmap.getPixel(201, 39)) // 45° into the arc
        // The point (5,120) lies on the left side of the circle, outside the 25% arc, where the
        // background ring colour shows.
        assertEquals(ContextCompat.getColor(host, R.color.skin_code_10000_circle_bg), bitmap.getPixel(5, 120))

        val asked = ArrayList<Boolean>()
        val parent = object : FrameLayout(host) {
            // Records every requestDisallowInterceptTouchEvent call the list makes on its parent.
            override fun requestDisallowInterceptTouchEvent(disallow: Boolean) { asked += disallow }
        }
        val list = MyRecyclerView(host)
        parent.addView(list, FrameLayout.LayoutParams(-1, -1).apply { topMargin = 300 }) // below dp_98
        host.setContentView(parent)
        // Waits until layout has placed the list at its 300 px top margin.
        runUntil(2) { list.top == 300 }
        val t = SystemClock.uptimeMillis()
        // A down at y 200, then a move up to y 150.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 200f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50f, 150f, 0))
        // Exactly one call, with false: the list leaves the up swipe to its parent and made no
        // other request.
        assertEquals(listOf(false), asked)
    }

    @Test
    fun jpegIsTheSquareTopLeftOfTheBitmap() {
        val bmp = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        for (x in 0 until 30) for (y in 0 until 30) bmp.setPixel(x, y, Color.RED)
        // With true, the 60 by 30 bitmap is expected to come back as 30 by 30, its red left part.
        val bytes = JpegEncoder.encode(bmp, true)
        val out = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(30 to 30, out.width to out.height)
        // A pixel inside the red square still reads as red; the 200 and 60 bounds allow for JPEG
        // loss.
        assertTrue(Color.red(out.getPixel(25, 15)) > 200 && Color.blue(out.getPixel(25, 15)) < 60)
        // The encoder recycles the source bitmap.
        assertTrue(bmp.isRecycled)
    }
}
