/*
 * Runs as a foreground service that puts a draggable Compose overlay above other apps. onCreate
 * posts the notification and attaches the saved-state registry. It then builds a ComposeView owned
 * by this service's lifecycle and saved state, hands it to FloatManager with the shared window
 * params, shows the icon view and adds the view to the window. A touch listener moves the window
 * while dragging and opens the content view on a release within touch slop. It collapses back to
 * the icon on outside touches. onDestroy removes FloatManager's window view.
 */
package com.sytaza.bsq.floating

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.PixelFormat
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.sytaza.bsq.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.abs

/**
 * 浮窗显示服务
 *
 */
class FloatService : LifecycleService(), SavedStateRegistryOwner, KoinComponent {
    private val floatManager: FloatManager by inject()

    /**
     * ComposeView needs a SavedStateRegistryOwner in its view tree; this controller backs
     * savedStateRegistry.
     */
    private val savedStateRegistryController = SavedStateRegistryController.create(this)
    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry

    private lateinit var windowManager: WindowManager
    /**
     * Sized to its content, drawn in the overlay layer, never given key focus, and sent
     * ACTION_OUTSIDE for touches beyond it; the same object is handed to FloatManager and its x
     * and y are changed while dragging.
     */
    private var windowParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        PixelFormat.TRANSLUCENT
    )


    /**
     * Window position and raw touch point captured at ACTION_DOWN; each move and the tap test are
     * measured from these.
     */
    private var initialX: Int = 0
    private var initialY: Int = 0
    private var initialTouchX: Float = 0f
    private var initialTouchY: Float = 0f
    private fun createNotification(): Notification {
        //创建通知
        val channelId = "recoder"
        val channelName = "Record"
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(channelId, channelName, importance)
        // Creating a channel whose id already exists does not make a second one, so this can run
        // on every create.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        return Notification.Builder(this, channelId)
            .setContentTitle("应用正在使用悬浮模式")
            .setSmallIcon(R.drawable.icon_welfare_mic)
            .build()
    }


    override fun onCreate() {
        super.onCreate()
        startForeground(1, createNotification())

        savedStateRegistryController.performAttach()
        // Restoring with null starts from empty state; attach and restore happen before the
        // ComposeView that uses this owner is built.
        savedStateRegistryController.performRestore(null)
        windowManager = getSystemService(WindowManager::class.java)!!

        val view = ComposeView(this)
        view.setViewTreeLifecycleOwner(this)
        view.setViewTreeSavedStateRegistryOwner(this)
        view.setContent { }

        // showIconView runs before addView, so the overlay first appears in its icon state.
        floatManager.setComposeView(windowManager, windowParams, view).showIconView()

        windowManager.addView(view, windowParams)

        val touchSlop = ViewConfiguration.get(this).scaledTouchSlop

        Log.i("touchSlop", "$touchSlop")
        view.setOnTouchListener { v, event ->
            var handled = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    // 记录初始位置，以便准确移动
                    initialX = windowParams.x
                    initialY = windowParams.y
                }

                MotionEvent.ACTION_MOVE -> {
                    // 计算触摸点移动
                    windowParams.x = initialX + (event.rawX - initialTouchX).toInt()
                    windowParams.y = initialY + (event.rawY - initialTouchY).toInt()
                    // 更新视图位置
                    windowManager.updateViewLayout(v!!, windowParams)
                }

                MotionEvent.ACTION_UP -> {
                    // 计算触摸点移动
                    val diffX = event.rawX - initialTouchX
                    val diffY = event.rawY - initialTouchY
                    // A release counts as a tap only if both axes moved less than touchSlop; with
                    // slop 24, a 10-pixel drag opens the content view while a 30-pixel drag only
                    // moves the window.
                    if (abs(diffX) < touchSlop && abs(diffY) < touchSlop) {
                        floatManager.showContentView()
                    }
                }

                // Sent because of FLAG_WATCH_OUTSIDE_TOUCH; touching elsewhere on screen collapses
                // the overlay to its icon.
                MotionEvent.ACTION_OUTSIDE -> {
                    floatManager.showIconView()
                }

                else -> handled = false
            }
            // Consuming ACTION_DOWN lets MOVE and UP reach this listener; unlisted actions return
            // false.
            handled
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The overlay leaves with the service, so a later show does not add a second one.
        windowManager.removeView(floatManager.windowView)
        Log.i("FloatService", "onDestroy")
    }
}
