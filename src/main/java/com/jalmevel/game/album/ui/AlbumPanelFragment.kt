package com.jalmevel.game.album.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.jalmevel.game.R
import com.jalmevel.game.album.bean.FunctionBean
import com.jalmevel.game.album.interfaces.AlbumPanelNode
import com.jalmevel.game.supers.agent.AgentFragment

/**
 * The picker screen: asks for the media permission, then loads AlbumFragment (and later its
 * preview pages) into its own stack.
 */
class AlbumPanelFragment : AgentFragment(), AlbumPanelNode {
    private var functionBean: FunctionBean? = null

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { loadAlbum() }

    override fun getLayoutId(): Int = R.layout.agent_album_panel_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (permissions.all { ContextCompat.checkSelfPermission(_mActivity, it) == PackageManager.PERMISSION_GRANTED }) {
            loadAlbum()
        } else {
            permissionLauncher.launch(permissions)
        }
    }

    private fun loadAlbum() {
        if (childFragmentManager.findFragmentById(R.id.mAlbumContainer) == null) {
            loadRootFragment(R.id.mAlbumContainer, AlbumFragment.newInstance())
        }
    }

    override fun getFunctionBean(): FunctionBean? = functionBean

    override fun finish() {
        pop()
    }

    override fun onBackPressed() {
        pop()
    }

    companion object {
        fun newInstance(functionBean: FunctionBean): AlbumPanelFragment =
            AlbumPanelFragment().also { it.functionBean = functionBean }
    }
}
