/*
 * Lets the user pick images, videos or audio files from local storage in a four-column grid and
 * returns the picks to the caller. Startup reads a PickerMediaParameter and any preselected
 * MediaModel list from the intent, builds a MediaSelectAdapter capped at parameter.max, then asks
 * XXPermissions for MANAGE_EXTERNAL_STORAGE. Once access is granted, loadMediaByType sends
 * parameter.type to one MediaLoader call, whose callback fills the adapter and toggles the empty
 * view. A denial shows a button that opens the system permission screen, and
 * handleSystemPermissionBack retries loading after the user returns. The top-bar button checks the
 * selection against parameter.min before finishing with the result.
 */
package com.im.conver.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.im.conver.R
import com.im.conver.ViewIds
import com.im.conver.ad.AdActivity
import com.im.conver.adapter.MediaSelectAdapter
import com.im.conver.entity.MediaModel
import com.im.conver.entity.PickerMediaParameter
import com.im.conver.util.MediaLoader
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerMediaActivity : AdActivity() {

    /**
     * Each view is fetched through findCachedViewById, so after the first access a getter costs
     * one map lookup; the casts throw if the id is missing or holds another view type.
     */
    private val topTBL: QMUITopBarLayout
        get() = findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout
    private val bannerView: FrameLayout
        get() = findCachedViewById(ViewIds.banner_view) as FrameLayout
    private val emptyView: QMUIEmptyView
        get() = findCachedViewById(ViewIds.empty_view) as QMUIEmptyView
    private val mediaRy: RecyclerView
        get() = findCachedViewById(ViewIds.recycler_picker_media) as RecyclerView

    /**
     * parameter, adapter and title are set in initViews and read by every later method, so none of
     * them may be used before initViews runs.
     */
    private lateinit var parameter: PickerMediaParameter
    private lateinit var adapter: MediaSelectAdapter

    private lateinit var title: String

    /**
     * Created on the first lookup; it maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initViews() {
        topTBL.addLeftBackImageButton().setOnClickListener { finish() }
        topTBL.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener {
            confirmSelection()
        }

        // Falls back to a default PickerMediaParameter when the caller passed none, so parameter
        // is never null afterwards.
        parameter = intent.getParcelableExtra("PickerMediaOptions") ?: PickerMediaParameter()
        // Type 1 maps to images, 2 to videos and any other value to audio; loadMediaByType uses
        // the same mapping, so the title matches the media that is loaded.
        title = when (parameter.type) {
            2 -> "视频"
            1 -> "图片"
            else -> "音频"
        }
        topTBL.setTitle("选择${title}")

        val selected = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")

        // Preselected items reach the adapter only when the list is non-empty; a null or empty
        // extra uses the two-argument constructor.
        adapter = if (!selected.isNullOrEmpty()) {
            MediaSelectAdapter(ArrayList(), parameter.max, selected)
        } else {
            MediaSelectAdapter(ArrayList(), parameter.max)
        }
        // The adapter calls back when a pick would go past parameter.max; the toast uses one
        // measure word for images (type 1) and another for videos and audio.
        adapter.setSelectListener(object : MediaSelectAdapter.OnSelectLimitListener {
            override fun onLimitReached() {
                val type = if (parameter.type == 1) "张" else "个"
                showFailToast(topTBL, "最多${parameter.max}${type}${title}")
            }
        })
        val layoutManager = GridLayoutManager(this, 4)
        mediaRy.layoutManager = layoutManager
        mediaRy.adapter = adapter
        // Turning off change animations stops grid cells from flashing when a selection toggle
        // rebinds them; the cast throws if the RecyclerView has no SimpleItemAnimator.
        val animator = mediaRy.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false

        // Loading waits for the permission result, so the grid stays empty until storage access is
        // granted.
        requestStoragePermissions()

        showBanner(bannerView)
    }

    override fun handleSystemPermissionBack() {
        super.handleSystemPermissionBack()
        // After returning from the system screen, media is reloaded only when XXPermissions.isGranted reports true
        // for MANAGE_EXTERNAL_STORAGE.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            emptyView.show(true, "正在加载...", null, null, null)
            loadMediaByType()
        }
    }

    // Looks up views by id once and keeps them for later calls
    fun findCachedViewById(id: Int): View? {
        // A null result from findViewById is stored as well, but a stored null reads the same as a
        // missing key, so an id not found in the layout is searched again on each call.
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

    private fun updateEmptyState() {
        // Runs after every load: a non-zero count hides the empty view and shows the grid,
        // otherwise the empty view shows a no-items message without the loading spinner.
        if (adapter.getItemCount() > 0) {
            emptyView.hide()
            mediaRy.visibility = View.VISIBLE
        } else {
            emptyView.show(false, "暂无" + title, null, null, null)
        }
    }

    private fun requestStoragePermissions() {
        val permissions = XXPermissions.with(this)
        permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        permissions.request(object : OnPermissionCallback {
            override fun onGranted(
                permissions: MutableList<String>,
                allGranted: Boolean
            ) {
                // allGranted false means only part of the request was granted, which is handled
                // the same as a denial.
                if (allGranted) {
                    loadMediaByType()
                } else {
                    showPermissionDenied()
                }
            }

            override fun onDenied(
                permissions: MutableList<String>,
                doNotAskAgain: Boolean
            ) {
                showPermissionDenied()
            }
        })
    }

    private fun loadMediaByType() {
        when (parameter.type) {
            1 -> pickImages()
            2 -> pickVideos()
            else -> pickAudios()
        }
    }

    private fun pickImages() {
        MediaLoader.loadImages(this, object : MediaLoader.MediaCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyState()
            }
        })
    }

    private fun pickVideos() {
        MediaLoader.loadVideos(this, object : MediaLoader.MediaCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyState()
            }
        })
    }

    private fun pickAudios() {
        MediaLoader.loadAudios(this, object : MediaLoader.MediaCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyState()
            }
        })
    }

    private fun confirmSelection() {
        // Checks run in order: with nothing selected the user is asked to choose, then too few
        // picks shows the minimum; for example, with min 3 and two picks the second check fails
        // and the screen stays open.
        if (adapter.getSelectedItems().isEmpty()) {
            showFailToast(topTBL, "请选择${title}")
            return
        }
        if (adapter.getSelectedItems().size < parameter.min) {
            val type = if (parameter.type == 1) "张" else "个"
            showFailToast(topTBL, "最少${parameter.min}${type}${title}")
            return
        }
        // The selected items go back under the same PickerMediaOptions key that carried the input
        // parameter, with result code 1000, which the caller has to match.
        val intent = Intent()
        intent.putExtra("PickerMediaOptions", adapter.getSelectedItems())
        setResult(1000, intent)
        finish()
    }

    private fun showPermissionDenied() {
        // The action button opens the system page for MANAGE_EXTERNAL_STORAGE; coming back from it
        // triggers handleSystemPermissionBack.
        emptyView.show(false, "未授予访问存储权限，无法访问本地${title}！", "", "去授权",
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    XXPermissions.startPermissionActivity(this@PickerMediaActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")
                }
            })
    }
}
