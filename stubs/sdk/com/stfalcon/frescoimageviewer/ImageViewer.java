// Stand-in for frescoimageviewer's ImageViewer: a full-screen image gallery built through
// ImageViewer.Builder. Here show() opens an android.app.Dialog holding a ViewPager of ImageViews
// (images loaded with Picasso), the optional overlay view on top, starting at the given position
// and reporting page changes to the OnImageChangeListener.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewer {

    private ImageViewer() {
    }

    /** Told the index of the image now shown: once for the start image, then on each page change. */
    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public static class Builder<T> {

        private final Context context;
        private final List<T> dataSet;
        private View overlayView;
        private boolean hideStatusBar = true;
        private boolean allowZooming = true;
        private boolean allowSwipeToDismiss = true;
        private int startPosition;
        private OnImageChangeListener imageChangeListener;

        public Builder(Context context, List<T> dataSet) {
            this.context = context;
            this.dataSet = dataSet == null ? new ArrayList<T>() : new ArrayList<T>(dataSet);
        }

        /** A view laid over the whole gallery, above the images. */
        public Builder<T> setOverlayView(View view) {
            this.overlayView = view;
            return this;
        }

        /** true: the dialog covers the status bar; false: the status bar stays visible. */
        public Builder<T> hideStatusBar(boolean hide) {
            this.hideStatusBar = hide;
            return this;
        }

        /** Pinch to zoom, drag to pan while zoomed, double tap to reset. */
        public Builder<T> allowZooming(boolean allow) {
            this.allowZooming = allow;
            return this;
        }

        /** A vertical drag of a quarter of the image height closes the gallery. */
        public Builder<T> allowSwipeToDismiss(boolean allow) {
            this.allowSwipeToDismiss = allow;
            return this;
        }

        public Builder<T> setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            this.imageChangeListener = listener;
            return this;
        }

        public void show() {
            final Dialog dialog = new Dialog(context, hideStatusBar
                    ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                    : android.R.style.Theme_Black_NoTitleBar);

            FrameLayout root = new FrameLayout(context);
            root.setBackgroundColor(Color.BLACK);

            ViewPager pager = new ViewPager(context);
            pager.setId(View.generateViewId());
            pager.setAdapter(new ImagePagerAdapter<T>(dataSet, dialog, allowZooming, allowSwipeToDismiss));
            root.addView(pager, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (overlayView != null) {
                ViewParent parent = overlayView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(overlayView);
                }
                root.addView(overlayView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            int start = 0;
            if (!dataSet.isEmpty()) {
                start = Math.max(0, Math.min(startPosition, dataSet.size() - 1));
                pager.setCurrentItem(start, false);
            }
            final OnImageChangeListener listener = imageChangeListener;
            if (listener != null) {
                pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        listener.onImageChange(position);
                    }
                });
            }

            dialog.setContentView(root);
            dialog.setCancelable(true);
            dialog.show();

            if (listener != null && !dataSet.isEmpty()) {
                listener.onImageChange(start);
            }
        }
    }

    /** One ImageView per item; the item is loaded by Picasso. */
    private static class ImagePagerAdapter<T> extends PagerAdapter {

        private final List<T> items;
        private final Dialog dialog;
        private final boolean zoom;
        private final boolean swipeToDismiss;

        ImagePagerAdapter(List<T> items, Dialog dialog, boolean zoom, boolean swipeToDismiss) {
            this.items = items;
            this.dialog = dialog;
            this.zoom = zoom;
            this.swipeToDismiss = swipeToDismiss;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnTouchListener(new ImageTouchHandler(context, dialog, zoom, swipeToDismiss));
            load(context, items.get(position), imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            if (view instanceof ImageView) {
                Picasso.with(container.getContext()).cancelRequest((ImageView) view);
            }
            container.removeView(view);
        }

        private static void load(Context context, Object item, ImageView target) {
            Picasso picasso = Picasso.with(context);
            if (item instanceof Uri) {
                picasso.load((Uri) item).into(target);
            } else if (item instanceof File) {
                picasso.load((File) item).into(target);
            } else if (item instanceof Integer) {
                picasso.load((Integer) item).into(target);
            } else if (item != null) {
                String url = item.toString().trim();
                if (!url.isEmpty()) {
                    picasso.load(url).into(target);
                }
            }
        }
    }

    /** Pinch zoom / pan / double-tap reset, and vertical swipe to dismiss when not zoomed. */
    private static class ImageTouchHandler implements View.OnTouchListener {

        private static final float MAX_SCALE = 4f;

        private final Dialog dialog;
        private final boolean zoom;
        private final boolean swipeToDismiss;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector tapDetector;
        private View view;
        private float scale = 1f;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean dragging;

        ImageTouchHandler(Context context, Dialog dialog, boolean zoom, boolean swipeToDismiss) {
            this.dialog = dialog;
            this.zoom = zoom;
            this.swipeToDismiss = swipeToDismiss;
            this.scaleDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            setScale(scale * detector.getScaleFactor());
                            return true;
                        }
                    });
            this.tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    setScale(scale > 1f ? 1f : 2f);
                    return true;
                }
            });
        }

        private void setScale(float newScale) {
            scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (scale == 1f) {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            view = v;
            if (zoom) {
                scaleDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
            }
            ViewParent parent = v.getParent();
            boolean zoomed = scale > 1f || event.getPointerCount() > 1;
            if (parent != null) {
                // Keep the pager from turning pages while the image is zoomed or pinched.
                parent.requestDisallowInterceptTouchEvent(zoomed);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    dragging = true;
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    if (dragging && event.getPointerCount() == 1) {
                        if (scale > 1f) {
                            v.setTranslationX(v.getTranslationX() + (x - lastX));
                            v.setTranslationY(v.getTranslationY() + (y - lastY));
                        } else if (swipeToDismiss && Math.abs(y - downY) > Math.abs(x - downX)) {
                            v.setTranslationY(y - downY);
                        }
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging && scale == 1f && swipeToDismiss
                            && Math.abs(event.getRawY() - downY) > v.getHeight() / 4f) {
                        dialog.dismiss();
                    } else if (scale == 1f) {
                        v.animate().translationY(0f).setDuration(150).start();
                    }
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (scale == 1f) {
                        v.setTranslationY(0f);
                    }
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
