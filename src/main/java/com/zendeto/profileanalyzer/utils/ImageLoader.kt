/*
 * Wraps Glide loads and layout inflation for the list adapters. loadImage loads the URL as is,
 * with a chosen disk cache (automatic by default). loadThumbnail also center-crops the picture and
 * then rounds its corners. The extension at the end calls loadImage with the default cache.
 */
package com.zendeto.profileanalyzer.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads pictures (URLs or file paths) into image views with Glide, and inflates list rows.
 */
object ImageLoader {
    fun loadImage(view: ImageView, url: String?, strategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC) {
        Glide.with(view).load(url).diskCacheStrategy(strategy).into(view)
    }

    fun loadThumbnail(view: ImageView, url: String?, cornerRadiusPx: Int, strategy: DiskCacheStrategy) {
        // The transforms run in order: the picture is first cropped to fill the view, then its
        // corners are rounded by cornerRadiusPx.
        Glide.with(view).load(url).diskCacheStrategy(strategy).transform(CenterCrop(), RoundedCorners(cornerRadiusPx)).into(view)
    }

    fun inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, attachToRoot)
}

fun ImageView.loadImage(url: String?) = ImageLoader.loadImage(this, url)
