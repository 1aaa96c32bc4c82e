/*
 * Turns a list of picked pictures into a looping slideshow preview and exports it as an MP4 video.
 * The pictures arrive through start under the Picture extra. initViews builds a PhotoMoviePlayer
 * on a GLTextureView, then, after a posted delay, wraps each picture in a SimplePhotoData and
 * prepares a movie with the current transition. Picking an entry in the transition grid rebuilds
 * the movie from the same photo source with the new type, and the prepared listener starts
 * playback each time. The finish button goes through requireAdOrProceed, and onProceed records the
 * movie with GLMovieRecorder into the app save directory, scans the file and closes with
 * RESULT_OK; initPlayer must have created player and renderer before any source is set.
 */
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
import com.hw.photomovie.PhotoMovie
import com.hw.photomovie.PhotoMovieFactory
import com.hw.photomovie.PhotoMoviePlayer
import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource
import com.hw.photomovie.model.SimplePhotoData
import com.hw.photomovie.record.GLMovieRecorder
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import com.hw.photomovie.render.GLTextureMovieRender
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
import org.jetbrains.anko.startActivity

class ToVideoActivity : AdActivity() {
    companion object {
        /**
         * Does nothing when context is null; the pictures travel as a parcelable list under the
         * Picture key that initViews reads.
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


    /**
     * Holds the per-picture data of the current movie; onDestroy, onResume and setMediaSources use
     * its emptiness to tell whether the player has been given sources.
     */
    private val sources = ArrayList<PhotoData>()


    private lateinit var player: PhotoMoviePlayer

    private lateinit var renderer: GLSurfaceMovieRenderer

    /**
     * Null until the first setMediaSources run; applyTransition and exportVideo dereference it
     * with !!, so both rely on that run having happened.
     */
    private var movie: PhotoMovie<Any>? = null

    /**
     * The current transition type, starting at vertical translation; the preview uses it and so
     * does the export, so the file uses the transition last chosen.
     */
    private var transition = PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS

    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_to_video
    }

    override fun initViews() {

        val picture = intent.getParcelableArrayListExtra<MediaModel>("Picture")
        // A missing or empty list closes the screen before initPlayer runs, and onDestroy then
        // skips player.stop because sources stays empty.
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
            requireAdOrProceed()
        }

        initPlayer()

        // Posted to the view's queue, so the sources are set after initViews returns rather than
        // during it.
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

                // The movie is rebuilt only when selectItem returns true; the new type is read
                // from the tapped TurnModel.
                if (adapter.selectItem(position)) {
                    transition = adapter.getItem(position).type
                    applyTransition()
                }
            }

        })
        // Seven columns hold the transition icons.
        val layoutManager = GridLayoutManager(activityContext, 7)
        turnRy.layoutManager = layoutManager
        val animator = turnRy.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        turnRy.adapter = adapter

        showBanner(viewBanner)
    }

    /**
     * Runs once requireAdOrProceed lets the user continue; the export is posted to the top bar's
     * queue, so it starts after the current callback returns.
     */
    override fun onProceed() {
        super.onProceed()
        topTBL.post{ exportVideo() }
    }

    // Looks up views by id once and keeps them for later calls
    fun findCachedViewById(id: Int): View? {
        // A stored null reads as a missing key, so an id not found in the layout is searched again
        // on each call.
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
        // The looping player stops with the screen; it exists once sources are set.
        if (sources.isNotEmpty()) {
            player.stop()
        }
        sources.clear()
    }

    private fun exportVideo() {
        player.pause()
        showProgressNotCancelable("正在导出")
        val recorder = GLMovieRecorder(this)
        // The output file gets a generated name with an .mp4 extension under the app save
        // directory, and its path is used both for recording and for the later scan.
        val file = AdSdkUtils.createFile(
            "${
                App.getContext().getSaveDir()
            }/${AdSdkUtils.generateFileName()}.mp4"
        )

        // These numeric settings are fixed, so every export has the same output settings whatever
        // the number or size of the pictures.
        recorder.configOutput(1080, 1920, 8000000, 30, 1, file.absolutePath)

        // A new movie is built from the preview's photo source and the chosen transition, so the
        // recorder gets its own movie instance instead of the one the preview player holds.
        val exportMovie = PhotoMovieFactory.generatePhotoMovie(
            movie!!.photoSource, transition
        )
        // The export renderer is built from the preview renderer and given the new movie; the
        // recorder then draws through it.
        val exportRenderer = GLSurfaceMovieRenderer(renderer)
        exportRenderer.setPhotoMovie(exportMovie)
        recorder.setDataSource(exportRenderer)
        recorder.startRecord(object : GLMovieRecorder.OnRecordListener {
            override fun onRecordProgress(currentTime: Int, totalTime: Int) {
                // Only prints a whole-number percentage; for example, 1500 of 6000 prints 25.
                println(
                    "onRecordProgress: ${(currentTime.toFloat() / totalTime * 100).toInt()}"
                )
            }

            override fun onRecordFinish(success: Boolean) {
                // The progress dialog is dismissed first, so it closes on every outcome.
                dismissProgressDialog()
                // A non-null recorder.audioRecordException is reported as a failure even when success is true.
                if (recorder.audioRecordException != null) {
                    showFailToast(topTBL, "导出失败")
                    return
                }
                if (success) {
                    val toast = Toast.makeText(
                        this@ToVideoActivity, "导出成功", Toast.LENGTH_SHORT
                    )
                    toast.show()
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
        // The preview draws into the texture view; renderer is kept as a field because exportVideo
        // builds its recording renderer from it.
        renderer = GLTextureMovieRender(textureView)
        player = PhotoMoviePlayer(App.getContext())
        player.setMovieRenderer(renderer)
        // With looping on, the preview keeps running until stop is called in setMediaSources,
        // applyTransition or onDestroy.
        player.setLoop(true)
        player.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
            override fun onPrepared(moviePlayer: PhotoMoviePlayer?, prepared: Int, total: Int) {
                // player.start() is called on the UI thread because the callback may come from another
                // thread.
                runOnUiThread {
                    player.start()
                }
            }

            override fun onError(moviePlayer: PhotoMoviePlayer?) {
            }

            override fun onPreparing(moviePlayer: PhotoMoviePlayer?, progress: Float) {
            }
        })
    }

    private fun setMediaSources(list: ArrayList<MediaModel>) {

        // player.stop() runs only when earlier sources exist, that is, on a repeat call.
        if (sources.isNotEmpty()) {
            player.stop()
        }
        sources.clear()

        list.forEach {
            // Each picture becomes a SimplePhotoData built from its path with the value 2, and the
            // whole list then forms one PhotoSource.
            sources.add(
                SimplePhotoData(
                    this, it.getPath(), 2
                )
            )
        }

        val source = PhotoSource(sources)

        movie = PhotoMovieFactory.generatePhotoMovie(source, transition)

        player.setDataSource(movie)
        // Playback does not start here; it begins when the prepared listener calls start on the UI
        // thread.
        player.prepare()
    }

    private fun applyTransition() {
        // Reuses the current movie's photoSource and wraps it with the new transition, so the pictures are
        // not reloaded.
        player.stop()

        movie = PhotoMovieFactory.generatePhotoMovie(movie!!.photoSource, transition)

        player.setDataSource(movie)
        player.prepare()
    }

    override fun onPause() {
        super.onPause()
        // textureView.onPause() here pairs with textureView.onResume() in onResume.
        textureView.onPause()
    }

    override fun onResume() {
        super.onResume()
        textureView.onResume()
        // Playback is restarted only after sources are loaded and when player.isPlaying is false.
        if (sources.isNotEmpty()) {
            if (!player.isPlaying) {
                player.prepare()
            }
        }
    }

    /**
     * Shows the fixed list from TurnModel.getTurnModel as icons and gives the selected one a
     * highlighted background.
     */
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
