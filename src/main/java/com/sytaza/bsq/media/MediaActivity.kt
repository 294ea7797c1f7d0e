package com.sytaza.bsq.media

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.ComponentActivity

/**
 * Plays the video its extras name: "url", with "title" as the window title; it closes at the end.
 */
class MediaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val video = VideoView(this)
        video.setMediaController(MediaController(this))
        video.setOnCompletionListener { finish() }
        setContentView(video)
        intent.getStringExtra("url")?.let { video.setVideoURI(Uri.parse(it)) }
        video.start()
    }
}
