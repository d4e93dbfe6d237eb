/*
 * Runs the in-app purchase feedback panel that follows the main FeedbackDialog and shares its
 * FeedbackSubmitter. Continue dismisses the main dialog and shows the panel; each screenshot card
 * opens an image picker, and a picked image is named by a hash of its uri, loaded or scaled on a
 * background thread, cached in state.imageCache and added as an attachment to state.config.
 * refreshShots redraws the cards from that attachment list after any add failure or removal.
 * Submit checks the description and contact, writes them to state.config and starts the shared
 * submitter; release reports whether the panel was entered.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import feedback.sdk.ui.InAppFeedbackDialog;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackMainPage.CustomSubmitLayout;
import com.ixtafen.feedback.internal.FeedbackMainPage.ScreenshotCard;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public final class InAppFeedbackController implements View.OnClickListener {
    private final InAppFeedbackDialog dialog;
    private final FeedbackDialog page;
    private final FeedbackSubmitter state;

    private final CustomSubmitLayout inAppPanel;
    /**
     * Click handling maps each card's view id to its index in this array; drawing uses
     * inAppPanel.shotCards.
     */
    private final ScreenshotCard[] shotCards;

    /**
     * Set by the continue button and handed to state.complete by release.
     */
    private boolean inAppEnabled = false;

    public InAppFeedbackController(InAppFeedbackDialog dialog, FeedbackDialog page) {
        this.dialog = dialog;
        this.page = page;
        this.state = page.state;

        findView(R.id.feedback_continue).setOnClickListener(this);
        findView(R.id.feedback_close).setOnClickListener(this);
        findView(R.id.feedback_submit).setOnClickListener(this);
        shotCards = new ScreenshotCard[]{
                new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_1)),
                new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_2)),
                new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_3)),
                new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_4)),
        };
        inAppPanel = new CustomSubmitLayout((NestedScrollView) findView(R.id.feedback_in_app), false, true);
        for (ScreenshotCard shotCard : shotCards) shotCard.root.setOnClickListener(this);

        {
            TextView view = findView(R.id.feedback_query_order);
            // setFlags replaces all paint flags, so anti-aliasing must be set again after the
            // underline.
            view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            view.getPaint().setAntiAlias(true);
            view.setOnClickListener(this);
        }
        {
            TextView view = findView(R.id.feedback_query_order_2);
            view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            view.getPaint().setAntiAlias(true);
            view.setOnClickListener(this);
        }
    }

    private void showShot(ScreenshotCard card, Bitmap bitmap, String file, ScreenshotCard nextCard) {
        // The card's delete action removes this file's attachment and redraws.
        card.showShot(bitmap, v -> onDeleteShot(file, v));
        if (nextCard != null) {
            nextCard.showAdd();
        }
    }

    private void pickImage(ScreenshotCard view, int index) {
        Context context = inAppPanel.rootView.getContext();
        // The first callback gets the picked uri; the second shows a toast when permission is
        // denied.
        page.feedbackSession.pickImage(uri -> addShot(context, view, index, uri), () -> {
            Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
        });
    }

    private <T extends View> T findView(int id) {
        View view = dialog.findViewById(id);
        if (view == null) {
            // Unlike FeedbackDialog.findView, a missing id raises IllegalArgumentException.
            throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        }
        //noinspection unchecked
        return (T) view;
    }

    private void onRemoveShot(String file, View v) {
        removeShot(file);
    }

    private void loadShot(String file, Context context, ScreenshotCard view, int index, Uri uri) {
        try {
            // Runs on a background thread; the cache or an already written file under this name is
            // tried before rescaling the source image.
            Bitmap bitmap = state.imageCache.get(file);
            if (bitmap == null) bitmap = FeedbackUtils.loadBitmap(context, file);
            if (bitmap != null) {
                saveShot(view, bitmap, file, index, null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //加载资源失败，重新加载缩略图
        try {
            // Fallback: the image is scaled again from the uri into a file under the same name.
            File f = FeedbackUtils.getFile(context, file, true);
            Bitmap bitmap = FeedbackUtils.loadScaledBitmap(context, uri, f);
            if (bitmap != null) {
                saveShot(view, bitmap, file, index, f);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addShot(Context context, ScreenshotCard view, int index, Uri uri) {
        if (uri == null) return;
        // The name is an MD5 hex of the uri string plus ".png", so picking the same uri twice
        // gives the same name.
        String file = FeedbackUtils.md5Hex(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        List<FeedbackRequest.Attachment> attachments = state.config.getAttachments();
        for (FeedbackRequest.Attachment attachment : attachments) {
            // A name already attached means the image was added before, so the pick is ignored.
            if (attachment.name.equals(file)) return;
        }

        state.executor.runInBackground(() -> loadShot(file, context, view, index, uri));
    }

    private void refreshShots() {
        List<FeedbackRequest.Attachment> attachments = state.config.getAttachments();

        // Cards at positions below the attachment count show shots, the card at the count shows
        // the add button, later cards hide; with 2 attachments cards 0 and 1 show shots, card 2
        // shows add, card 3 hides.
        int index = -1;
        for (ScreenshotCard view : inAppPanel.shotCards) {
            index += 1;
            int count = attachments.size();

            if (count > index) {
                String file = attachments.get(index).name;
                Bitmap bitmap = state.imageCache.get(file);
                if (bitmap == null) {
                    try {
                        bitmap = FeedbackUtils.loadBitmap(inAppPanel.rootView.getContext(), file);
                        // Bitmaps read from disk are cached so later redraws skip the file read.
                        if (bitmap != null) state.imageCache.put(file, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                view.showShot(bitmap, v -> onRemoveShot(file, v));
            } else if (count == index) {
                view.showAdd();
            } else {
                view.hide();
            }
        }
    }

    private void onDeleteShot(String file, View v) {
        removeShot(file);
    }

    private void saveShot(ScreenshotCard view, Bitmap bitmap, String file, int index, File f) {
        state.imageCache.remove(file);
        state.imageCache.put(file, bitmap);
        // For index 0 to 2 the following card becomes the add button; index 3 has no next card.
        ScreenshotCard nextCard = index < 3 ? inAppPanel.shotCards[index + 1] : null;
        state.executor.runOnMainThread(() -> showShot(view, bitmap, file, nextCard));

        // A freshly scaled file is marked for deletion when the VM exits; otherwise the existing
        // file for this name is looked up.
        if (f != null) {
            f.deleteOnExit();
        } else {
            f = FeedbackUtils.getFile(view.image.getContext(), file, false);
        }
        FeedbackRequest.Attachment attachment = new FeedbackRequest.Attachment(file, f);
        state.executor.runOnMainThread(() -> {
            // When addAttachment refuses the attachment, all cards are redrawn from the attachment
            // list so they match it.
            if (!state.addAttachment(attachment)) refreshShots();
        });
    }

    /**
     * Only the first match is removed; addShot and addAttachment keep names unique. Redrawing
     * shifts the remaining shots left.
     */
    private void removeShot(String file) {
        Iterator<FeedbackRequest.Attachment> iterator = state.config.getAttachments().iterator();
        while (iterator.hasNext()) {
            FeedbackRequest.Attachment skip = iterator.next();
            if (skip.name.equals(file)) {
                iterator.remove();
                break;
            }
        }
        refreshShots();
    }

    public void release() {
        // Reports true only if the user went through continue.
        state.complete(this.inAppEnabled);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.feedback_continue) {
            // showStart is cleared so the main dialog's destroy completes with false, and the
            // panel replaces the hint.
            page.showStart = false;
            inAppEnabled = true;
            page.dismiss();
            findView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
            findView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
            TextView titleView = findView(R.id.feedback_title);
            titleView.setText(R.string.feedback_in_app);
            // Draws any attachments already in state.config.
            refreshShots();
        } else if (viewId == R.id.feedback_close) {
            dialog.dismiss();
            // After "continue" the main dialog is dismissed and destroyed, so it is not shown again.
            if (!inAppEnabled) page.show();
        } else if (viewId == R.id.feedback_submit) {
            String text = this.inAppPanel.userInput.getText().toString();
            // Contact validation runs before the empty-text check, so it is evaluated even when
            // the description is empty.
            boolean isEmailAvailable = this.inAppPanel.validate();
            if (text.isEmpty()) {
                Toast.makeText(this.inAppPanel.rootView.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isEmailAvailable) return;

            String contact = this.inAppPanel.contactInput.getText().toString();
            state.config.setContact(contact);
            state.config.setDescription(text);
            // Contact and description are written to the shared config first, because startSubmit
            // sends that config; this dialog is dismissed on completion.
            state.startSubmit((Button) this.inAppPanel.rootView.findViewById(R.id.feedback_submit),
                    (FeedbackAnimView) this.inAppPanel.rootView.findViewById(R.id.feedback_finish_anim),
                    dialog::dismiss, true);
        } else if (viewId == R.id.feedback_shot_card_1) {
            // The card index selects both the card and the attachment slot it fills.
            pickImage(shotCards[0], 0);
        } else if (viewId == R.id.feedback_shot_card_2) {
            pickImage(shotCards[1], 1);
        } else if (viewId == R.id.feedback_shot_card_3) {
            pickImage(shotCards[2], 2);
        } else if (viewId == R.id.feedback_shot_card_4) {
            pickImage(shotCards[3], 3);
        } else if (viewId == R.id.feedback_query_order || viewId == R.id.feedback_query_order_2) {
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the help page in an external viewer through ACTION_VIEW.
            v.getContext().startActivity(intent);
        }
    }
}
