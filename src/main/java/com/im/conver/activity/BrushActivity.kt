/*
 * Lets the user paint over an image with a brush or eraser and save the result. The image path
 * arrives as an intent extra, Glide decodes it asynchronously, and only then does setupDoodle
 * build the DoodleView, so every control listener uses safe calls and does nothing to the view
 * while it is null. Sizes and the base color live in fields, so choices made before the view
 * exists are applied in onReady. Saving runs through requireAdOrProceed and then onProceed, and
 * the view's onSaved callback writes the bitmap on a worker thread.
 */
package com.im.conver.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.im.conver.R
import com.im.conver.ViewIds
import com.im.conver.ad.AdActivity
import com.im.conver.adapter.BaseSelectAdapter
import com.im.conver.util.ColorUtils
import com.im.conver.util.ImageSaveUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class BrushActivity : AdActivity() {

    /**
     * Assigned at the start of initViews; it is read only through the Glide load.
     */
    private lateinit var mPicture: String
    private var doodleView: DoodleView? = null
    private var doodleTouchDetector: DoodleOnTouchGestureListener? = null
    /**
     * Brush and eraser sizes are kept apart so that switching pens restores each size. The default
     * 10 matches seek bar progress 0.
     */
    private var brushSize = 10
    private var eraserSize = 10
    /**
     * Holds the color without the opacity applied; every setColor call recombines it with the
     * opacity bar's alpha.
     */
    private var brushColor = Color.WHITE

    companion object {
        /**
         * With a null context nothing starts. The extra key must match the one read in initViews.
         */
        fun start(context: Context?, picture: String) {
            context?.startActivity<BrushActivity>("Picture" to picture)
        }
    }

    override fun getLayoutId() = R.layout.activity_brush

    override fun initViews() {
        // A missing extra becomes an empty string, which closes the screen.
        mPicture = intent.getStringExtra("Picture") ?: ""
        if (mPicture.isEmpty()) {
            finish()
            // finish only schedules the close, so the return keeps the listeners and the Glide
            // load from being set up.
            return
        }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("图片涂鸦")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener {
            requireAdOrProceed()
        }
        // The bitmap arrives later on the main thread, and only then is the doodle view created.
        Glide.with(this).asBitmap().load(mPicture).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                setupDoodle(resource)
            }
        })
        findViewById<SeekBar>(ViewIds.sb_brush).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Sizes are read only when a drag ends, not on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // progress is offset by 10 so the smallest size is 10
                if (findViewById<RadioButton>(ViewIds.rb_brush).isChecked) {
                    // For example, progress 15 stores a brush size of 25. If the view is not
                    // ready, the value is kept and applied in onReady.
                    brushSize = findViewById<SeekBar>(ViewIds.sb_brush).progress + 10
                    doodleView?.setSize(brushSize.toFloat()) ?: return
                } else {
                    eraserSize = findViewById<SeekBar>(ViewIds.sb_brush).progress + 10
                    doodleView?.setSize(eraserSize.toFloat()) ?: return
                }
            }
        })
        // Switching pens reapplies the stored size and moves the bar to match. For example, an
        // eraser size of 30 sets progress 20. A change of progress made in code does not fire
        // onStopTrackingTouch, so the other pen's stored size is left alone.
        findViewById<RadioGroup>(ViewIds.rg_brush).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_brush -> {
                    doodleView?.pen = DoodlePen.BRUSH
                    doodleView?.setSize(brushSize.toFloat())
                    findViewById<SeekBar>(ViewIds.sb_brush).progress = brushSize - 10
                }

                R.id.rb_brush_e -> {
                    doodleView?.pen = DoodlePen.ERASER
                    doodleView?.setSize(eraserSize.toFloat())
                    findViewById<SeekBar>(ViewIds.sb_brush).progress = eraserSize - 10
                }
            }
        }
        findViewById<SeekBar>(ViewIds.sb_opacity).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // For example, progress 100 gives alpha 155 on the current brushColor.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                doodleView?.run {
                    // alpha never drops below 55
                    setColor(DoodleColor(ColorUtils.applyAlpha(this@BrushActivity.findViewById<SeekBar>(ViewIds.sb_opacity).progress + 55, brushColor)))
                }
            }
        })
        val colorAdapter = ColorAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (selectItem(position)) {
                    brushColor = getItem(position)
                    doodleView?.run {
                        setColor(DoodleColor(ColorUtils.applyAlpha(this@BrushActivity.findViewById<SeekBar>(ViewIds.sb_opacity).progress + 55, brushColor)))
                    }
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.recycler_color).layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<RecyclerView>(ViewIds.recycler_color).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(ViewIds.recycler_color).adapter = colorAdapter
        // The list is set after the adapter is attached, so the swatches bind right away.
        colorAdapter.setList(createColorList())
        showBanner(findViewById(ViewIds.fl_banner))
    }

    /**
     * Called once the save button's check in requireAdOrProceed lets the save go on. Posting
     * queues save on the main thread, and if the image never loaded, nothing is saved.
     */
    override fun onProceed() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post {
            doodleView?.save()
        }
    }

    /**
     * The listener's callbacks refer to doodleView, which is assigned from this constructor call,
     * and touch handling is attached before the view is added to the layout.
     */
    private fun setupDoodle(bitmap: Bitmap) {
        doodleView = DoodleView(activityContext, bitmap, object : IDoodleListener {
            override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
                println("onSaved")
                showProgressNotCancelable("正在保存")
                // The bitmap is written off the main thread, and the result is handled back on it.
                thread {
                    val saved = ImageSaveUtils.saveBitmap(activityContext, doodleBitmap)
                    runOnUiThread {
                        dismissProgressDialog()
                        // A failed save keeps the screen open.
                        if (saved == null) {
                            showFailToast(findViewById(ViewIds.top_bar), "保存失败")
                            return@runOnUiThread
                        }
                        Toast.makeText(this@BrushActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                        // The screen closes only after a successful save.
                        finish()
                    }
                }
            }

            // The view is built after the controls may have changed, so the pen and size picked
            // in the radio group, the shape, and the color at the opacity bar's alpha are applied
            // here.
            override fun onReady(doodle: IDoodle?) {
                println("onReady")
                val brush = findViewById<RadioButton>(ViewIds.rb_brush).isChecked
                doodleView?.run {
                    // Edit mode is turned off so that touches draw strokes.
                    isEditMode = false
                    pen = if (brush) DoodlePen.BRUSH else DoodlePen.ERASER
                    shape = DoodleShape.HAND_WRITE
                    setColor(DoodleColor(ColorUtils.applyAlpha(this@BrushActivity.findViewById<SeekBar>(ViewIds.sb_opacity).progress + 55, brushColor)))
                    setSize((if (brush) brushSize else eraserSize).toFloat())
                }
            }
        })
        // The gesture listener wraps the new view and receives null as its second argument, and
        // the detector built from it becomes the view's default touch handler.
        doodleTouchDetector = DoodleOnTouchGestureListener(doodleView, null)
        doodleView?.setDefaultTouchDetector(DoodleTouchDetector(activityContext, doodleTouchDetector))
        // The view appears only once it is added to this container.
        findViewById<FrameLayout>(ViewIds.fl_doodle).addView(doodleView)
    }

    /**
     * Returns the 15 palette colors in display order. The first entry is white, which matches
     * brushColor's starting value.
     */
    private fun createColorList(): ArrayList<Int> {
        return ArrayList<Int>().apply {
            add(Color.WHITE)
            add(Color.parseColor("#B2B2B2"))
            add(Color.BLACK)
            add(Color.parseColor("#FE1D1D"))
            add(Color.parseColor("#671414"))
            add(Color.parseColor("#FFA216"))
            add(Color.parseColor("#12AAFF"))
            add(Color.parseColor("#4908FF"))
            add(Color.parseColor("#F619FB"))
            add(Color.parseColor("#CCDA27"))
            add(Color.parseColor("#720698"))
            add(Color.parseColor("#11DDAC"))
            add(Color.parseColor("#2819D0"))
            add(Color.parseColor("#0E6B55"))
            add(Color.parseColor("#DA9733"))
        }
    }

    /**
     * Each row tints its first image with its color and shows its second image only on the
     * selected row. The position is found by color value, so if a color appeared twice, only its
     * first position could show as selected.
     */
    private class ColorAdapter : BaseSelectAdapter<Int, BaseViewHolder>(R.layout.item_color) {
        override fun convert(holder: BaseViewHolder, item: Int) {
            holder.getView<ImageView>(R.id.iv_item1).setColorFilter(item)
            holder.setVisible(R.id.iv_item2, selectedPosition == getItemPosition(item))
        }
    }
}
