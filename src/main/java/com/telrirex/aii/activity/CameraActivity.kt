/*
 * Hosts the camera screens in one container. onCreate places the preview once, and pushToBackStack
 * swaps in each later screen, tagged with its class name.
 */
package com.telrirex.aii.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.telrirex.aii.R
import com.telrirex.aii.camera.CameraPreviewFragment

/**
 * The web page's camera: CameraPreviewFragment with the intent's "sizeType" and "cameraDirection",
 * then the confirm screen pushed on top. The confirm screen sets the result ("localMedia") and
 * finishes; back pops one screen, or finishes on the preview.
 */
class CameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        // Only on a fresh start: after recreation the fragment manager restores the preview with
        // its arguments, and adding another would stack a second one.
        if (savedInstanceState == null) {
            val args = Bundle()
            args.putString("sizeType", intent.getStringExtra("sizeType"))
            args.putString("cameraDirection", intent.getStringExtra("cameraDirection"))
            val fragment = CameraPreviewFragment()
            fragment.arguments = args
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        }
    }

    /** Shows a new [cls] with [args] over the current screen; back returns to it. */
    fun pushToBackStack(cls: Class<out Fragment>, args: Bundle?) {
        // newInstance needs a public no-argument constructor on cls and throws otherwise.
        val fragment = cls.newInstance()
        fragment.arguments = args
        // commitAllowingStateLoss lets the push happen even after the activity saved its state. If
        // the activity is then recreated, that step is lost.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, cls.simpleName)
            .addToBackStack(cls.simpleName)
            .commitAllowingStateLoss()
    }
}
