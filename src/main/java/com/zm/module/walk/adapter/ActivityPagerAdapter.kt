/*
 * Feeds a looping ViewPager banner of campaign images. setData copies the list and refreshes the
 * pager, and getCount reports a huge count so that positions wrap. instantiateItem maps each page
 * position back onto the list and builds an ImageView with a click handler. That ImageView is
 * itself the page key, which isViewFromObject and destroyItem rely on.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zm.common.ui.InfinitePagerAdapter
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity

class ActivityPagerAdapter : PagerAdapter(),
    InfinitePagerAdapter {

    /**
     * The adapter owns this copy, so later changes to a list passed to setData do not reach the
     * pager.
     */
    private val data = ArrayList<ActivityEntity>()

    fun setData(data: List<ActivityEntity>?) {
        // A null list is ignored, and an equal list skips the refresh because List equality
        // compares elements.
        if (data != null && this.data != data) {
            this.data.clear()
            this.data.addAll(data)
            notifyDataSetChanged()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }


    // With more than one item the page count is huge so the pager can loop endlessly
    override fun getCount(): Int {
        return when {
            data.size > 1 -> {
                Int.MAX_VALUE
            }
            data.size == 1 -> {
                1
            }
            else -> {
                0
            }
        }
    }

    override fun getIconResId(index: Int): Int {
        return R.drawable.selector_activity_indicator
    }

    override fun getIndicatorCount(): Int {
        return if (data.size > 1) {
            data.size
        } else {
            0
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Wraps the large virtual position onto the list: with 3 entries, position 7 gives 7 % 3 =
        // 1, the second entry.
        val realPos = position % data.size
        val item = data[realPos]
        val img = ImageView(container.context)
        img.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        img.scaleType = ImageView.ScaleType.FIT_XY
        val options = RequestOptions()
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        if (item.img.endsWith(".gif", true)) {
            val builder = Glide.with(img.context).asGif().load(item.img)
            builder.apply(options)
            builder.into(img)
        } else {
            val builder = Glide.with(img.context).load(item.img)
            builder.apply(options)
            builder.into(img)
        }
        val link = item.link
        img.setOnClickListener(PageItemClickListener(link, img, item))
        container.addView(img)
        return img
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new data
        // replaces pages already on screen.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }
}
