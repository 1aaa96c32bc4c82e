package com.im.conver.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hw.photomovie.render.GLTextureView
import com.im.conver.App
import com.im.conver.R
import com.im.conver.ViewIds
import com.im.conver.ad.AdActivity
import com.im.conver.adapter.BaseSelectAdapter
import com.im.conver.entity.MediaModel
import com.im.conver.entity.TurnModel
import com.im.conver.util.AdSdkUtils
import com.im.conver.util.MediaLoader
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import g.d.a.e.d_2
import org.jetbrains.anko.startActivity

/**
 * Plays the chosen pictures as a movie with a selectable transition and exports the result as an
 * mp4.
 */
class ToVideoActivity : AdActivity() {
    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?, picture: ArrayList<MediaModel>) {
            context?.let {
                it.startActivity<ToVideoActivity>("Picture" to picture)
            }
        }
    }

    private val topTBL: QMUITopBarLayout
        get() = findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout

    private val textureView: GLTextureView
        get() = findCachedViewById(ViewIds.texture_view) as GLTextureView

    private val turnRy: RecyclerView
        get() = findCachedViewById(ViewIds.recycler_turn) as RecyclerView

    private val viewBanner: FrameLayout
        get() = findCachedViewById(ViewIds.banner_view) as FrameLayout


    private val sources = ArrayList<g.d.a.e.b>()


    private lateinit var player: g.d.a.c

    private lateinit var renderer: com.hw.photomovie.render.b

    private var movie: g.d.a.a<Any>? = null

    private var transition = g.d.a.b.b_2.VERTICAL_TRANS

    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_to_video
    }

    override fun initViews() {

        val picture = intent.getParcelableArrayListExtra<MediaModel>("Picture")
        // A null or empty list closes the screen at once, because the movie needs at least one
        // picture.
        if (picture == null || picture.isEmpty()) {
            finish()
            return
        }

        topTBL.setTitle("图片转视频").setTextColor(Color.WHITE)
        val backBtn = topTBL.addLeftBackImageButton()
        backBtn.setColorFilter(Color.WHITE)
        backBtn.setOnClickListener {
            finish()
        }
        val finishBtn = topTBL.addRightTextButton("完成", R.id.top_bar_right_text)
        finishBtn.setTextColor(
            ContextCompat.getColor(
                activityContext, R.color.topbar_btn_color_light
            )
        )
        finishBtn.setOnClickListener {
            requestProceed()
        }

        // The player must exist before the posted setMediaSources runs.
        initPlayer()

        // Posting delays source setup until the texture view is attached.
        textureView.post {
            setMediaSources(picture)
        }

        val adapter = TurnAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                quickAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // The movie is rebuilt only when selectItem returns true.
                if (adapter.selectItem(position)) {
                    transition = adapter.getItem(position).type
                    applyTransition()
                }
            }

        })
        val layoutManager = GridLayoutManager(activityContext, 7)
        turnRy.layoutManager = layoutManager
        val animator = turnRy.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        turnRy.adapter = adapter

        showBanner(viewBanner)
    }

    override fun onProceed() {
        super.onProceed()
        // The export is posted on topTBL rather than run directly inside onProceed.
        topTBL.post{ exportVideo() }
    }

    // Looks up views by id once and keeps them for later calls
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        sources.clear()
    }

    private fun exportVideo() {
        player.o()
        showProgressNotCancelable("正在导出")
        val exportor = g.d.a.i.b(this)
        val file = AdSdkUtils.createFile(
            "${
                App.getContext().getSaveDir()
            }/${AdSdkUtils.createFileName()}.mp4"
        )

        // Only the output path varies between exports; every other argument is fixed.
        exportor.b(1080, 1920, 8000000, 30, 1, file.absolutePath)

        // The export always uses the transition that is selected at the moment of export, not the
        // one the movie was first built with.
        var source = g.d.a.b.c(
            movie!!.f(), transition
        )
        val render = com.hw.photomovie.render.b(renderer)
        render.k(source)
        exportor.j(render)
        exportor.k(object : g.d.a.i.b.c {
            override fun a(currentTime: Int, totalTime: Int) {
                // For example, currentTime 1500 and totalTime 6000 prints 25.
                println(
                    "onRecordProgress: ${(currentTime.toFloat() / totalTime * 100).toInt()}"
                )
            }

            override fun b(success: Boolean) {
                dismissProgressDialog()
                // A non-null exportor.f() is reported as a failure even when success is true.
                if (exportor.f() != null) {
                    showFailToast(topTBL, "导出失败")
                    return
                }
                if (success) {
                    val toast = Toast.makeText(
                        this@ToVideoActivity, "导出成功", Toast.LENGTH_SHORT
                    )
                    toast.show()
                    // Scanning the file makes the new mp4 visible to other media apps.
                    MediaLoader.scanFile(activityContext, file.absolutePath)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showFailToast(topTBL, "导出失败")
                }
            }
        })
    }

    private fun initPlayer() {
        renderer = com.hw.photomovie.render.c(textureView)
        player = g.d.a.c(App.getContext())
        player.x(renderer)
        player.w(true)
        player.y(object : g.d.a.c.f_2 {
            override fun a(audioPlayer: g.d.a.c?, file: Int, index: Int) {
                // player.A() is called on the UI thread because the callback may come from another
                // thread.
                runOnUiThread {
                    player.A()
                }
            }

            override fun b(audioPlayer: g.d.a.c?) {
            }

            override fun c(audioPlayer: g.d.a.c?, progress: Float) {
            }
        })
    }

    private fun setMediaSources(list: ArrayList<MediaModel>) {

        // player.B() runs only when earlier sources exist, that is, on a repeat call.
        if (sources.isNotEmpty()) {
            player.B()
        }
        sources.clear()

        list.forEach {
            sources.add(
                g.d.a.e.e_2(
                    this, it.getPath(), 2
                )
            )
        }

        val source = d_2(sources)

        movie = g.d.a.b.c(source, transition)

        player.v(movie)
        player.p()
    }

    private fun applyTransition() {
        // Reuses the current movie's f() and wraps it with the new transition, so the pictures are
        // not reloaded.
        player.B()

        val source = g.d.a.b.c(movie!!.f(), transition)

        movie = source

        player.v(movie)
        player.p()
    }

    override fun onPause() {
        super.onPause()
        // textureView.l() here pairs with textureView.m() in onResume.
        textureView.l()
    }

    override fun onResume() {
        super.onResume()
        textureView.m()
        // Playback is restarted only after sources are loaded and when player.l() is false.
        if (sources.isNotEmpty()) {
            if (!player.l()) {
                player.p()
            }
        }
    }

    private class TurnAdapter : BaseSelectAdapter<TurnModel, BaseViewHolder>(
        R.layout.item_turn, TurnModel.getTurnModel()
    ) {
        override fun convert(holder: BaseViewHolder, item: TurnModel) {
            val img = holder.getView<ImageView>(R.id.iv_item)
            img.setImageResource(item.icon)
            // The highlight comes from comparing the item's position getItemPosition(item) with
            // selectedPosition.
            if (getItemPosition(item) == selectedPosition) {
                img.setBackgroundResource(R.drawable.bg_turn_sel)
            } else {
                img.setBackgroundColor(Color.TRANSPARENT)
            }
        }

    }
}
