/*
 * Supplies the picture selector's ImageEngine with one shared loader in which every method starts
 * a Glide request tied to the given Context and delivers the result into the given view. The
 * preview overload decodes to a Bitmap first so it can measure the picture, then routes it to
 * either the long-image view or the ordinary ImageView, showing one and hiding the other.
 */
package com.ixvafen.carlife;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片选择器的图片加载引擎，均由Glide加载
 */
public class GlideEngine implements ImageEngine {

    /**
     * Built eagerly and holds no state; the private constructor leaves createGlideEngine as the
     * only way to obtain it.
     */
    private static final GlideEngine instance = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 预览图：长图交给longImageView，其余交给imageView
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        Glide.with(context).asBitmap().load(url).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // A null bitmap returns early and leaves both views' visibility as it was.
                if (resource == null) {
                    return;
                }
                // MediaUtils decides from width and height, and the two visibilities are set
                // opposite, so exactly one view shows the picture.
                boolean longImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                longImageView.setVisibility(longImage ? View.VISIBLE : View.GONE);
                imageView.setVisibility(longImage ? View.GONE : View.VISIBLE);
                if (longImage) {
                    longImageView.setImage(ImageSource.bitmap(resource));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // asBitmap makes folder covers show a still frame of an animated image, while grid cells
        // keep Glide's default decoding.
        Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
