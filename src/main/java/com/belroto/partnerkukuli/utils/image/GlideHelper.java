/*
 * Configures Glide as a GlideModule and offers static helpers for loading images into an
 * ImageView. The module puts Glide's disk cache in the app's internal cache directory, under a
 * folder named by the channel_name string resource, capped at 250,000,000 bytes. loadImage builds
 * a request from a URL, file or resource id. It applies at most one transformation, caches the
 * transformed result on disk, and swallows any exception, so a bad argument simply leaves the view
 * unchanged.
 */
package com.belroto.partnerkukuli.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestListener;
import com.belroto.partnerkukuli.R;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideHelper implements GlideModule {

    public void applyOptions(Context context, GlideBuilder glideBuilder) {

        // 250·1000·1000 is 250,000,000 bytes, about 238 MiB.
        glideBuilder.setDiskCache(
                new InternalCacheDiskCacheFactory(context, context.getResources().getString(R.string.channel_name), 250 * 1000 * 1000));

    }

    /**
     * No custom components are registered; Glide's defaults stay in place.
     */
    public void registerComponents(Context context, Glide glide) {
    }

    public static enum SourceType {URL, FILE, RESOURCE}

    public static enum Transformation {ROUNDED, CENTERCROP, CIRCLE, NONE}

    /**
     * args[0] must match the source type: a File for FILE, an Integer resource id for RESOURCE,
     * and a String otherwise. ROUNDED also needs an Integer corner radius in args[1], applied with
     * margin 0. A wrong type or missing argument throws a cast or index exception, which the catch
     * swallows.
     */
    public static void loadImage(Context mContext, SourceType s, Transformation transform,
                                 ImageView imageView, RequestListener requestListener,
                                 Object... args) {
        try {

            DrawableRequestBuilder requestBuilder;

            if (s == SourceType.FILE)
                requestBuilder = Glide.with(mContext).load((File) args[0]);
            else if (s == SourceType.RESOURCE)
                requestBuilder = Glide.with(mContext).load((Integer) args[0]);
            else
                requestBuilder = Glide.with(mContext).load((String) args[0]);

            if (transform == Transformation.ROUNDED) {
                int mRoundedSize = (Integer) args[1];
                requestBuilder.bitmapTransform(new RoundedCornersTransformation(mContext, mRoundedSize, 0));

            } else if (transform == Transformation.CENTERCROP) {
                requestBuilder.centerCrop();

            } else if (transform == Transformation.CIRCLE) {
                requestBuilder.bitmapTransform(new CropCircleTransformation(mContext));

            }
            // A null listener is passed straight through here, as the shorter overload does.
            requestBuilder.listener(requestListener);
            // RESULT caches the decoded and transformed image rather than the source, so each
            // transformation of the same source is cached separately.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
            requestBuilder.into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * The same load with no request listener.
     */
    public static void loadImage(Context mContext, SourceType s, Transformation transform,
                                 ImageView imageView,
                                 Object... args) {

        loadImage(mContext, s, transform, imageView, null, args);

    }

}
