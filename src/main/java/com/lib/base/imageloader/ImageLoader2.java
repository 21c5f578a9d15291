/*
 * Starts Glide loads into an ImageView from files, URIs, strings, resource ids or drawables, and
 * also offers a preload and a load that only reports to a listener. Most methods return early when
 * the host fails its check (ContextUtils2.isContextAlive, Activity state or Fragment attachment)
 * or when imageView is null. They then set R.drawable.ic_image_failed as the placeholder and merge
 * RequestOptions from the caller or built locally. With useCircleCrop they decode a Bitmap and
 * crop it to a circle. Most catch and print any Exception raised while building the request. The
 * class keeps no state, and Glide's into(ImageView) must run on the main thread.
 */
package com.lib.base.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lib.base.R;
import com.lib.base.util.ContextUtils2;
import com.lib.base.util.ScreenUtils;

import java.io.File;

public class ImageLoader2 {

    public static void loadFileWithOptions(Context context, ImageView imageView, File file,
                                           RequestOptions options, boolean useCircleCrop) {
        // When ContextUtils2.isContextAlive reports false the call returns without touching
        // imageView, so the view keeps whatever it showed before.
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                if (options == null) {
                    // useCircleCrop adds asBitmap() before load and circleCrop() before into in
                    // every method of this class.
                    if (useCircleCrop) {
                        // asBitmap decodes to a single Bitmap, so an animated source such as a GIF
                        // shows only its first frame once it is cropped to a circle.
                        Glide.with(context).asBitmap().load(file).placeholder(R.drawable.ic_image_failed)
                                .circleCrop().into(imageView);
                    } else {
                        // Without asBitmap this is Glide's default Drawable request. With no
                        // transformation set, into(ImageView) derives one from the view's scale
                        // type, for example a centre crop for CENTER_CROP.
                        Glide.with(context).load(file).placeholder(R.drawable.ic_image_failed)
                                .into(imageView);
                    }
                } else {
                    if (useCircleCrop) {
                        // circleCrop comes after apply(options), so it replaces any bitmap
                        // transformation the caller put in options. For example, options holding
                        // RoundedCorners still give a plain circle.
                        Glide.with(context).asBitmap().load(file).placeholder(R.drawable.ic_image_failed)
                                .apply(options).circleCrop().into(imageView);
                    } else {
                        // apply copies only the fields that options actually set, so a placeholder
                        // set there overrides ic_image_failed, while an unset placeholder leaves
                        // it in place.
                        Glide.with(context).load(file).placeholder(R.drawable.ic_image_failed)
                                .apply(options).into(imageView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only null checks guard this variant. It skips ContextUtils2.isContextAlive, so Glide.with
     * decides whether the context can host a load, and the IllegalArgumentException that
     * Glide.with throws for a destroyed Activity lands in the catch below.
     */
    public static void loadUriWithOptions(Context context, ImageView imageView, Uri uri,
                                          RequestOptions options, boolean useCircleCrop) {
        if (context != null && imageView != null) {
            try {
                if (options == null) {
                    if (useCircleCrop) {
                        Glide.with(context).asBitmap().load(uri).placeholder(R.drawable.ic_image_failed)
                                .circleCrop().into(imageView);
                    } else {
                        Glide.with(context).load(uri).placeholder(R.drawable.ic_image_failed)
                                .into(imageView);
                    }
                } else {
                    if (useCircleCrop) {
                        Glide.with(context).asBitmap().load(uri).placeholder(R.drawable.ic_image_failed)
                                .apply(options).circleCrop().into(imageView);
                    } else {
                        Glide.with(context).load(uri).placeholder(R.drawable.ic_image_failed)
                                .apply(options).into(imageView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadStringForActivity(Activity activity, ImageView imageView, String str,
                                             RequestOptions options, boolean useCircleCrop) {
        // Glide.with(activity) throws for a destroyed activity and ties the request to the
        // activity's lifecycle. Destroyed or finishing activities are therefore filtered out
        // before that call, and the method simply returns.
        if (activity == null || activity.isDestroyed()
                || activity.isFinishing() || imageView == null) {
            return;
        }
        try {
            if (options == null) {
                if (useCircleCrop) {
                    Glide.with(activity).asBitmap().load(str).placeholder(R.drawable.ic_image_failed)
                            .circleCrop().into(imageView);
                } else {
                    Glide.with(activity).load(str).placeholder(R.drawable.ic_image_failed)
                            .into(imageView);
                }
            } else {
                if (useCircleCrop) {
                    Glide.with(activity).asBitmap().load(str).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                } else {
                    Glide.with(activity).load(str).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadStringForFragment(Fragment fragment, ImageView imageView, String str,
                                             RequestOptions options, boolean useCircleCrop) {
        // isAdded is checked first because Glide.with(fragment) needs an attached fragment. The
        // request then follows the fragment's lifecycle instead of the activity's.
        if (fragment == null || !fragment.isAdded() || imageView == null) {
            return;
        }
        try {
            if (options == null) {
                if (useCircleCrop) {
                    Glide.with(fragment).asBitmap().load(str).placeholder(R.drawable.ic_image_failed)
                            .circleCrop().into(imageView);
                } else {
                    Glide.with(fragment).load(str).placeholder(R.drawable.ic_image_failed)
                            .into(imageView);
                }
            } else {
                if (useCircleCrop) {
                    Glide.with(fragment).asBitmap().load(str).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                } else {
                    Glide.with(fragment).load(str).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * str goes to Glide untouched as a URL, a path or another string model. A null str reaches
     * Glide as a null model, which Glide reports as a failed load; it then shows the error
     * drawable if options set one, otherwise the placeholder.
     */
    public static void loadStringWithOptions(Context context, ImageView imageView, String str,
                                             RequestOptions options, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                if (options == null) {
                    if (useCircleCrop) {
                        Glide.with(context).asBitmap().load(str).placeholder(R.drawable.ic_image_failed)
                                .circleCrop().into(imageView);
                    } else {
                        Glide.with(context).load(str).placeholder(R.drawable.ic_image_failed)
                                .into(imageView);
                    }
                } else {
                    if (useCircleCrop) {
                        Glide.with(context).asBitmap().load(str).placeholder(R.drawable.ic_image_failed)
                                .apply(options).circleCrop().into(imageView);
                    } else {
                        Glide.with(context).load(str).placeholder(R.drawable.ic_image_failed)
                                .apply(options).into(imageView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The options built here hold only an error drawable and the memory-cache flag, so any
     * reshaping comes only from useCircleCrop or from the ImageView's scale type.
     */
    public static void loadStringTransformed(Context context, ImageView imageView, String imageUrl, int errorResId, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            // skipMemoryCache(false) restates Glide's default, so a repeat call with the same
            // imageUrl may take the decoded image from the memory cache.
            try {
                // errorResId is passed into the options here, while the builder's placeholder still
                // gets R.drawable.ic_image_failed. Both resources end up in the request.
                RequestOptions options = RequestOptions.errorOf(errorResId)
                        .skipMemoryCache(false);
                if(useCircleCrop) {
                    Glide.with(context).asBitmap().load(imageUrl).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageUrl).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, with placeholderResId A and errorResId B, A shows while the url loads and B
     * replaces it on failure. Apply leaves A in place because these options set no placeholder.
     * Apart from that, this matches loadStringTransformed.
     */
    public static void loadStringWithPlaceholder(Context context, ImageView imageView, String imageUrl, int errorResId, int placeholderResId, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                RequestOptions options = RequestOptions.errorOf(errorResId)
                        .skipMemoryCache(false);
                // This is the only loader that passes a caller-supplied resource,
                // placeholderResId, to placeholder instead of R.drawable.ic_image_failed.
                if(useCircleCrop) {
                    Glide.with(context).asBitmap().load(imageUrl).placeholder(placeholderResId)
                            .apply(options).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageUrl).placeholder(placeholderResId)
                            .apply(options).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File counterpart of loadStringTransformed. A missing or unreadable file makes the load fail,
     * and Glide then swaps the placeholder for errorResId.
     */
    public static void loadFileTransformed(Context context, ImageView imageView, File imageFile, int errorResId, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                RequestOptions options = RequestOptions.errorOf(errorResId)
                        .skipMemoryCache(false);
                if(useCircleCrop) {
                    Glide.with(context).asBitmap().load(imageFile).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageFile).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a decode size of width by height instead of the ImageView's measured size. For
     * example, 200 and 200 make Glide decode for 200x200 pixels even inside a larger view.
     */
    public static void loadUriResized(Context context, ImageView imageView, Uri imageUri, int errorResId, int width, int height, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                RequestOptions options = RequestOptions.errorOf(errorResId)
                        .skipMemoryCache(false);
                // The size override(width, height) is set after apply(options), so these arguments
                // come later in the chain than the options.
                if(useCircleCrop) {
                    // circleCrop takes the shorter side of the requested size as the diameter, so
                    // width 300 and height 200 give a 200-pixel circle.
                    Glide.with(context).asBitmap().load(imageUri).placeholder(R.drawable.ic_image_failed)
                            .apply(options)
                            .override(width, height).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageUri).placeholder(R.drawable.ic_image_failed)
                            .apply(options)
                            .override(width, height).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rounded passes through ScreenUtils.dp2px before it reaches RoundedCorners, which takes its
     * radius in pixels.
     */
    public static void loadFileRounded(Context context, ImageView imageView, File imageFile, float rounded, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            // CenterCrop runs before RoundedCorners inside the MultiTransformation, so the corners
            // are cut on the bitmap already cropped to the target size. RoundedCorners rejects a
            // radius of 0 or less with IllegalArgumentException. The catch prints it and no load
            // starts.
            try {
                // 组合两个变换作为请求选项
                RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(rounded))))
                        .skipMemoryCache(false);
                if(useCircleCrop) {
                    // circleCrop after apply(options) replaces the MultiTransformation for
                    // bitmaps, so with useCircleCrop the image is a plain circle without the
                    // rounded corners or the separate centre crop.
                    Glide.with(context).asBitmap().load(imageFile).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageFile).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String-model version of loadFileRounded. For example, rounded 8 becomes a corner radius of
     * ScreenUtils.dp2px(8) pixels on the centre-cropped image, unless useCircleCrop is set.
     */
    public static void loadStringRounded(Context context, ImageView imageView, String imageUrl, float rounded, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                // 组合两个变换作为请求选项
                RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(rounded))))
                        .skipMemoryCache(false);

                if(useCircleCrop){
                    Glide.with(context).asBitmap().load(imageUrl)
                            .placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageUrl)
                            .placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * imageResId is itself the model, so the placeholder and errorResId appear only while that
     * resource decodes or if decoding it fails.
     */
    public static void loadResourceTransformed(Context context, ImageView imageView, int imageResId, int errorResId, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                RequestOptions options = RequestOptions.errorOf(errorResId)
                        .skipMemoryCache(false);
                if(useCircleCrop) {
                    Glide.with(context).asBitmap().load(imageResId).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageResId).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resource-id twin of loadFileWithOptions. Null options leave just the placeholder; otherwise
     * options merge after the placeholder and before any circleCrop.
     */
    public static void loadResourceWithOptions(Context context, ImageView imageView, int resId,
                                               RequestOptions options, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                if (options == null) {
                    if (useCircleCrop) {
                        Glide.with(context).asBitmap().load(resId).placeholder(R.drawable.ic_image_failed)
                                .circleCrop().into(imageView);
                    } else {
                        Glide.with(context).load(resId).placeholder(R.drawable.ic_image_failed)
                                .into(imageView);
                    }
                } else {
                    if (useCircleCrop) {
                        Glide.with(context).asBitmap().load(resId).placeholder(R.drawable.ic_image_failed)
                                .apply(options).circleCrop().into(imageView);
                    } else {
                        Glide.with(context).load(resId).placeholder(R.drawable.ic_image_failed)
                                .apply(options).into(imageView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uri twin of loadFileRounded, built from the same centre-crop-then-round options and the same
     * dp-to-pixel radius.
     */
    public static void loadUriRounded(Context context, ImageView imageView, Uri imageUri, float rounded, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                // 组合两个变换作为请求选项
                RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(rounded))))
                        .skipMemoryCache(false);
                if(useCircleCrop) {
                    Glide.with(context).asBitmap().load(imageUri).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                }else {
                    Glide.with(context).load(imageUri).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only null checks guard this method, with no isDestroyed or isFinishing test as in
     * loadStringForActivity, so the exception Glide.with throws for a destroyed activity ends in
     * the catch. Glide's load(Drawable) turns disk caching off for this model unless options set
     * another strategy.
     */
    public static void loadDrawable(Activity activity, ImageView imageView, Drawable drawable,
                                    RequestOptions options, boolean useCircleCrop) {
        if (activity == null || imageView == null) {
            return;
        }
        try {
            if (options == null) {
                if (useCircleCrop) {
                    Glide.with(activity).asBitmap().load(drawable).placeholder(R.drawable.ic_image_failed)
                            .circleCrop().into(imageView);
                } else {
                    Glide.with(activity).load(drawable).placeholder(R.drawable.ic_image_failed)
                            .into(imageView);
                }
            } else {
                if (useCircleCrop) {
                    Glide.with(activity).asBitmap().load(drawable).placeholder(R.drawable.ic_image_failed)
                            .apply(options).circleCrop().into(imageView);
                } else {
                    Glide.with(activity).load(drawable).placeholder(R.drawable.ic_image_failed)
                            .apply(options).into(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预加载图片，不显示到ImageView
     * @param context 上下文
     * @param url 图片路径或URL
     */
    public static void preloadImage(Context context, String url) {
        // This method has no try/catch, so exceptions from Glide.with or from the request reach
        // the caller. DiskCacheStrategy.DATA writes only the fetched source bytes to disk, so a
        // later load of the same url can decode from disk at any size or transformation. preload()
        // fetches at the original size.
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .preload();
    }

    /**
     * 按文件路径加载图片
     * @param context 上下文
     * @param filePath 文件路径
     * @param imageView 目标ImageView
     * @param thumbnailSize 缩略图尺寸
     */
    public static void loadFileThumbnail(Context context, String filePath, ImageView imageView, int thumbnailSize) {
        if (!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                // The second override(SIZE_ORIGINAL, SIZE_ORIGINAL) replaces
                // override(thumbnailSize), so, for example, thumbnailSize 120 still decodes the
                // file at its full pixel size. skipMemoryCache(true) with DiskCacheStrategy.ALL
                // keeps the result out of memory while storing both source and decoded data on
                // disk. A null filePath makes new File throw NullPointerException, which the catch
                // prints.
                Glide.with(context)
                        .load(new File(filePath))
                        .override(thumbnailSize)
                        .placeholder(R.drawable.ic_image_failed)
                        .skipMemoryCache(true)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听图片加载结果
     * @param context 上下文
     * @param url 图片路径或URL
     * @param loadListener 加载结果监听器
     */
    public static void loadWithListener(Context context, String url, ImageLoadListener loadListener) {
        // No view is involved: the result goes to an empty SimpleTarget, so the Drawable reaches
        // the app only through loadListener.onLoadSuccess and the placeholder is never seen. There
        // is no try/catch, so exceptions from Glide.with propagate to the caller.
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url).placeholder(R.drawable.ic_image_failed).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // Both callbacks tolerate a null loadListener; the load still runs, but its
                // outcome is dropped.
                if (loadListener != null) {
                    loadListener.onLoadSuccess(resource);
                }
                // Returning false lets Glide go on to call the target's onResourceReady, which is
                // the empty method below.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target,
                                        boolean isFirstResource) {
                if (loadListener != null) {
                    loadListener.onLoadFail();
                }
                return false; // 返回false以允许默认的错误占位图显示
            }
        }).into(new SimpleTarget<Drawable>() {
            // SimpleTarget's no-argument constructor requests Target.SIZE_ORIGINAL, so the
            // Drawable passed to onLoadSuccess is decoded at the source's full size.
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            }
        });
    }
    /**
     * 加载文件并调整到指定尺寸
     * @param context 上下文
     * @param imageView 目标ImageView
     * @param imageFile 图片文件
     * @param rounded 转换前的dp值
     * @param width 图片宽度
     * @param height 图片高度
     */
    public static void loadFileResized(Context context, ImageView imageView, final File imageFile, float rounded, int width, int height, boolean useCircleCrop) {
        if(!ContextUtils2.isContextAlive(context)) {
            return;
        }
        if (imageView != null) {
            try {
                // 组合两个变换作为请求选项
                RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(rounded))))
                        .skipMemoryCache(false);

                // override(width, height) after apply(options) sets the size that CenterCrop and
                // RoundedCorners work against. For example, width 100, height 100 and rounded 8
                // give a 100x100 bitmap with corners of dp2px(8) pixels. With useCircleCrop,
                // circleCrop replaces both transformations and cuts a 100-pixel circle.
                if(useCircleCrop) {
                    Glide.with(context).asBitmap()
                            .load(imageFile)
                            .placeholder(R.drawable.ic_image_failed)
                            .apply(options)
                            .override(width, height).circleCrop().into(imageView);
                }else {
                    Glide.with(context)
                            .load(imageFile)
                            .placeholder(R.drawable.ic_image_failed)
                            .apply(options)
                            .override(width, height).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
