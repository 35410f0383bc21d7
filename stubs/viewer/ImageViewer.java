// Stand-in for a full-screen image viewer library (StfalconImageViewer), which Maven Central does
// not serve: a full-screen Dialog with a ViewPager of ImageViews, an optional overlay View on top,
// image change and dismiss callbacks.
package viewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageViewer<T> {
    /** Puts the image for one item into an ImageView. */
    public interface ImageLoader<T> {
        void loadImage(ImageView imageView, T image);
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> loader;
        private int startPosition = 0;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener dismissListener;
        private int backgroundResource = 0;

        /** A null loader shows items that are a File, a Uri, a file path String or a Bitmap. */
        public Builder(Context context, List<T> images, ImageLoader<T> loader) {
            this.context = context;
            this.images = images;
            this.loader = loader;
        }

        public Builder<T> withStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> withOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> withImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        public Builder<T> withDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder<T> withBackgroundResource(int drawableRes) {
            backgroundResource = drawableRes;
            return this;
        }

        public ImageViewer<T> build() {
            return new ImageViewer<>(this);
        }

        public ImageViewer<T> show() {
            ImageViewer<T> viewer = build();
            viewer.show();
            return viewer;
        }
    }

    private final List<T> images = new ArrayList<>();
    private final ImageLoader<T> loader;
    private final OnImageChangeListener imageChangeListener;
    private final Dialog dialog;
    private final ViewPager pager;

    private ImageViewer(final Builder<T> builder) {
        images.addAll(builder.images);
        loader = builder.loader;
        imageChangeListener = builder.imageChangeListener;

        Context context = builder.context;
        FrameLayout root = new FrameLayout(context);
        if (builder.backgroundResource != 0)
            root.setBackgroundResource(builder.backgroundResource);
        else
            root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new ImagesAdapter());
        if (!images.isEmpty())
            pager.setCurrentItem(Math.max(0, Math.min(builder.startPosition, images.size() - 1)), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (imageChangeListener != null)
                    imageChangeListener.onImageChange(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (builder.dismissListener != null)
                    builder.dismissListener.onDismiss();
            }
        });
    }

    /** Shows the viewer at the start position and reports that position as the current image. */
    public void show() {
        dialog.show();
        if (imageChangeListener != null && !images.isEmpty())
            imageChangeListener.onImageChange(pager.getCurrentItem());
    }

    public void close() {
        dialog.dismiss();
    }

    public int currentPosition() {
        return pager.getCurrentItem();
    }

    /** Replaces the shown images; the position stays where it is as far as the new list allows. */
    public void updateImages(List<T> newImages) {
        images.clear();
        images.addAll(newImages);
        pager.getAdapter().notifyDataSetChanged();
    }

    /** Decodes a File, a Uri, a file path String or a Bitmap into the ImageView. */
    public static void loadInto(ImageView view, Object image) {
        Bitmap bitmap = null;
        if (image instanceof Bitmap) {
            bitmap = (Bitmap) image;
        } else if (image instanceof File) {
            bitmap = BitmapFactory.decodeFile(((File) image).getPath());
        } else if (image instanceof String) {
            bitmap = BitmapFactory.decodeFile((String) image);
        } else if (image instanceof Uri) {
            try (InputStream in = view.getContext().getContentResolver().openInputStream((Uri) image)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                bitmap = null;
            }
        }
        view.setImageBitmap(bitmap);
    }

    private final class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a plain ImageView, so the pages cannot be pinch-zoomed or swiped away
            // to dismiss, as they can in the real viewer library; only paging between images and
            // dismissing the dialog are supported.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            T image = images.get(position);
            if (loader != null)
                loader.loadImage(imageView, image);
            else
                loadInto(imageView, image);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt after updateImages, so a removed image is not shown again.
            return POSITION_NONE;
        }
    }
}
