/*
 * Binds one ad item to a recycler row. The constructor finds the row's image, title, brief,
 * background and button views, and swaps a plain image view for an AdImageView when needed. bind
 * fills those views from an AdConfig.AdItem and, in parallel mode, applies the item's colors. A
 * click opens the item's app or deep link, then takes the adapter's next queued item from the
 * manager, round-robin. That item is shown at once if its image is ready; otherwise its image load
 * is started.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.log.IxtafenLog;
import com.safedk.android.utils.Logger;

import java.util.List;

public class AdViewHolder extends RecyclerView.ViewHolder {

    /**
     * True only when the CardView class loads at runtime, so the instanceof check and cast below
     * are never reached without that library.
     */
    static boolean cardViewDependencyExist = false;
    static {
        try {
            // Catching Throwable also covers linkage errors; the flag then stays false.
            Class.forName("androidx.cardview.widget.CardView");
            cardViewDependencyExist = true;
        } catch (Throwable throwable) {
        }
    }

    public AdImageView imageView;
    public TextView title;
    public TextView brief;
    public View background;
    public View button;

    public boolean isBackgroundCardView;

    AdViewHolder(View itemView) {
        super(itemView);

        ImageView view = itemView.findViewById(R.id.native_ad_image);
        if (view instanceof AdImageView) {
            imageView = (AdImageView) view;
        } else {
            // replace the plain ImageView from the layout with an AdImageView in the same place
            final ViewGroup vp = (ViewGroup) view.getParent();
            // The child index and layout params are kept so the replacement takes the same slot
            // and size in the parent.
            int index = vp.indexOfChild(view);
            vp.removeView(view);
            imageView = new AdImageView(view.getContext());
            imageView.setId(R.id.native_ad_image);
            // Only the id, scale type, padding and background are copied from the original view.
            imageView.setScaleType(view.getScaleType());
            imageView.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            // setBackground exists from API 16; older versions fall back to the deprecated setter.
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(view.getBackground());
            } else {
                //noinspection deprecation
                imageView.setBackgroundDrawable(view.getBackground());
            }
            vp.addView(imageView, index, view.getLayoutParams());
        }
        if (imageView == null) {
            throw new RuntimeException("miss native_ad_image");
        }

        // These four views are optional; each may be null and is checked before use.
        title = itemView.findViewById(R.id.native_ad_title);
        brief = itemView.findViewById(R.id.native_ad_brief);
        background = itemView.findViewById(R.id.native_ad_background);
        button = itemView.findViewById(R.id.native_ad_button);

        // Without the CardView library, isBackgroundCardView keeps its default of false.
        if (cardViewDependencyExist) {
            isBackgroundCardView = background != null && background instanceof CardView;
        }
    }

    /**
     * Each call installs a new click listener for the current item, replacing the one from any
     * earlier bind of this holder.
     */
    void bind(final NativeAdWrapAdapter adapter, final AdConfig.AdItem item, final AdManager2 manager, boolean isParallelMode) {
        imageView.setPromptApp(item);
        imageView.setCallback(manager.imageCallback);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // Per-listener flag that makes a nested click return early while the handler is still
            // running; it is cleared at the end.
            boolean clicking = false;

            @Override
            public void onClick(View v) {
                if (clicking) {
                    return;
                }
                clicking = true;
                Context context = v.getContext();

                // A positive click count is reported once and then zeroed, so later clicks on the
                // same item do not call onItemClicked again.
                if (item.clicks > 0) {
                    item.clicks = 0;
                    manager.onItemClicked(item.packageName);
                }
                imageView.notifyClick();

                // A non-empty deep link wins; otherwise the intent is built from the package name
                // and image URL.
                if (TextUtils.isEmpty(item.deepLink)) {
                    startActivitySafely(context, AdIntents.forApp(context, item.packageName, item.imageUrl));
                } else {
                    startActivitySafely(context, AdIntents.forDeepLink(context, item.deepLink));
                }

                List<AdConfig.AdItem> bindItems = manager.queues.get(adapter);
                if (bindItems != null && !bindItems.isEmpty()) {
                    // The per-adapter counter advances on every click. For example, offset 5 with
                    // 3 queued items picks index 5 % 3 = 2 and stores 6.
                    int offset = manager.indices.get(adapter).intValue();
                    manager.indices.put(adapter, offset + 1);
                    final int adapterPosition = getAdapterPosition();

                    AdConfig.AdItem nextItem = bindItems.get(offset % bindItems.size());

                    IxtafenLog.logAdInfo("pending update " + nextItem.packageName);
                    // The row position and next item are stored on the adapter, and showApp runs
                    // only when the image is already ready.
                    adapter.pendingNextApp = Pair.create(adapterPosition, nextItem);
                    if (manager.isImageReady(nextItem.imageUrl)) {
                        manager.showApp(adapter);
                    } else {
                        manager.loadImage(nextItem.imageUrl);
                    }
                }

                // The host's listener runs after the ad's own handling.
                if (adapter.adClickListener != null) {
                    adapter.adClickListener.onClick(v);
                }
                clicking = false;
            }
        };
        itemView.setOnClickListener(onClickListener);
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }

        String url = item.imageUrl;
        manager.bindImage(imageView, url);

        if (title != null) {
            title.setText(item.title);
        }
        if (brief != null) {
            brief.setText(item.brief);
        }

        // Outside parallel mode, the layout's own colors are left unchanged.
        if (isParallelMode) {
            if (background != null) {
                if (isBackgroundCardView) {
                    ((CardView) background).setCardBackgroundColor(item.backgroundColor);
                } else {
                    tintBackground(background, item.backgroundColor);
                }
            }

            if (title != null) {
                title.setTextColor(item.titleColor);
            }
            if (brief != null) {
                brief.setTextColor(item.briefColor);
            }
            if (button != null) {
                tintBackground(button, item.buttonColor);
            }
        }
    }

    // logs the call and skips a null intent instead of throwing
    private static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * SRC_IN keeps the existing drawable's shape and alpha and replaces its color; a view with no
     * background gets a flat color instead.
     */
    void tintBackground(View view, int color) {
        final Drawable background = view.getBackground();
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(background);
            } else {
                //noinspection deprecation
                view.setBackgroundDrawable(background);
            }
        } else {
            view.setBackgroundColor(color);
        }
    }
}
