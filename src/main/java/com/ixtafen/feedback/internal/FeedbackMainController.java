/*
 * Drives a two-step feedback page: a scene and subtype selector, then a custom-submit form with
 * screenshot cards. onAttach takes the dialog, its FeedbackSubmitter and the params from
 * FeedbackManager, and bindEntries builds a SceneButton per scene and routes the other clicks
 * here. Scene clicks fill the subtype list and swap containers with SelectLayoutAnimator, while
 * subtype and submit clicks write into state.config and move to the form or the finish page.
 * Picked images are hashed to a name, decoded off the main thread, cached in state.imageCache and
 * added to the attachments on the main thread, where refreshShots redraws the cards. onAttach must
 * bind before any click, as the handlers use session and state.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import feedback.sdk.ui.InAppFeedbackDialog;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.CheckedButton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FeedbackMainController implements View.OnClickListener {
    final FeedbackMainPage page;
    /**
     * Dialog obtained in onAttach; the handlers use its state, feedbackSession and page
     * navigation.
     */
    private FeedbackDialog session;
    /**
     * Shared submission state: config is the FeedbackRequest being filled, and imageCache and
     * executor serve the thumbnails.
     */
    private FeedbackSubmitter state;
    /**
     * One entry per scene of selectedEntry, rebuilt by bindEntries; used to keep a single scene
     * checked.
     */
    private final List<SceneButton> sceneButtons = new ArrayList<>();
    /**
     * Running height animation, or null. animateSelectLayout cancels it before starting another,
     * and the animator clears it when it ends or is cancelled.
     */
    private SelectLayoutAnimator heightAnimator;
    /**
     * Passed with an option's descriptions to FeedbackUtils.firstMatch to get each button label.
     */
    private List<String> typeNames;
    /**
     * Reason taken from params[0]; its id is the starting type id and its scenes become the scene
     * buttons.
     */
    private FeedbackReason selectedEntry;

    /**
     * Scene button that inflates itself into sceneContainer when constructed; on click it becomes
     * the only checked scene, records the scene's type id, and either opens the custom form or
     * lists the scene's subtypes.
     */
    private final class SceneButton implements View.OnClickListener {
        private final FeedbackReason.Scene option;
        private final LayoutInflater inflater;
        private final CheckedButton button;

        SceneButton(FeedbackReason.Scene option, LayoutInflater inflater) {
            this.option = option;
            this.inflater = inflater;

            // Inflated with attachToRoot false and then added explicitly, so the view gets the
            // container's layout params and is added exactly once.
            this.button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().sceneContainer, false);
            page.getSelectLayout().sceneContainer.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils.firstMatch(typeNames, option.getDescriptions()));
        }

        private void collapseSubtypes() {
            animateSelectLayout(false);
        }

        @Override
        public void onClick(View v) {
            // Read before forcing the check on, so a second click on the checked scene only
            // switches back to its existing subtype list instead of rebuilding it.
            boolean alreadyChecked = button.isChecked();
            button.setChecked(true);

            // Radio-like behaviour: every other scene is unchecked.
            for (SceneButton other : sceneButtons) {
                if (other != this) {
                    other.button.setChecked(false);
                }
            }
            // A subtype click later overwrites this id with the subtype's own.
            state.config.setTypeId(option.getId(), option.isInput());

            // Input scenes have no subtype step: the button is unchecked again so it does not stay
            // selected, and the form opens directly.
            if (option.isInput()) {
                button.setChecked(false);

                showCustomSubmit();
                return;
            }

            LinearLayout subtypesContainer = page.getSelectLayout().subtypeContainer;
            // animateSelectLayout(false) grows subtypeContainer and collapses sceneContainer, so
            // this reveals the subtype list built on the earlier click.
            if (alreadyChecked) {
                animateSelectLayout(false);
            } else {
                // Cleared first so subtypes of a previously chosen scene don't pile up; each
                // SubtypeButton adds itself to the container.
                subtypesContainer.removeAllViews();
                for (FeedbackReason.Subtype item : option.getSubtypes()) {
                    new SubtypeButton(option, item, inflater);
                }

                // The switch to the subtype list runs after this click handler returns, from the
                // container's message queue.
                subtypesContainer.post(this::collapseSubtypes);
            }
        }
    }

    /**
     * Subtype button that adds itself to subtypeContainer; its click stores the subtype's type id
     * and chooses the next page.
     */
    private final class SubtypeButton implements View.OnClickListener {
        private final FeedbackReason.Subtype subtypeOption;
        private final FeedbackReason.Scene sceneOption;

        SubtypeButton(FeedbackReason.Scene sceneOption, FeedbackReason.Subtype option, LayoutInflater inflater) {
            this.subtypeOption = option;
            this.sceneOption = sceneOption;

            CheckedButton button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().subtypeContainer, false);
            page.getSelectLayout().subtypeContainer.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils.firstMatch(typeNames, option.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            state.config.setTypeId(subtypeOption.getId(), subtypeOption.isInput());
            // One fixed subtype id hands off to InAppFeedbackDialog, hiding this dialog and
            // passing it and state.item along.
            if ("xd45kd8jfn661jqa".equals(subtypeOption.getId())) {
                session.hide();
                new InAppFeedbackDialog(page.getContext(), session, state.item).show();
            } else if (subtypeOption.isInput() || sceneOption.isSpecialId()) {
                showCustomSubmit();
            } else {
                session.showFinishPage();
            }
        }
    }

    public FeedbackMainController(FeedbackMainPage page) {
        this.page = page;
    }

    /**
     * A null uri is ignored. The attachment name is the FeedbackUtils.md5Hex of the uri string
     * plus .png, so picking the same uri again matches an existing attachment and returns early.
     */
    private void handleImageUri(Context context, FeedbackMainPage.ScreenshotCard card, int index, Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        String fileName = FeedbackUtils.md5Hex(imageUri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        for (FeedbackRequest.Attachment image : state.config.getAttachments()) {
            if (image.name.equals(fileName)) {
                return;
            }
        }
        // Decoding runs via executor.runInBackground; card and index travel along so the result
        // lands on the card that was tapped.
        state.executor.runInBackground(() -> loadThumbnail(fileName, context,card, index, imageUri));
    }

    /**
     * Remove callback for cards drawn by refreshShots; delegates to removeAttachment.
     */
    private void onRemoveShot(String name, View v) {
        removeAttachment(name);
    }

    private void removeAttachment(String name) {
        List<FeedbackRequest.Attachment> attachments = state.config.getAttachments();
        // Only the first match is removed. Names stay unique because of the duplicate checks in
        // handleImageUri and addAttachment.
        for (Iterator<FeedbackRequest.Attachment> it = attachments.iterator(); it.hasNext(); ) {
            FeedbackRequest.Attachment img = it.next();
            if (img.name.equals(name)) {
                it.remove();
                break;
            }
        }
        // Redrawing shifts the remaining shots forward: removing the second of three leaves cards
        // 0 and 1 with shots, card 2 as the add slot and card 3 hidden.
        refreshShots();
    }

    /**
     * Step 2: the indicator moves to state 2 while the select layout slides out and the form
     * slides in over 200 ms; showSceneSelect reverses this.
     */
    private void showCustomSubmit() {
        page.getIndicator().setCurrentState(2);
        ViewAnimator.transitionForward(page.getSelectLayout().rootView, (short) 3, 200);
        ViewAnimator.transitionForward(page.getCustomSubmitLayout().rootView, (short) 1, 200);
    }

    /**
     * Runs on the background thread. Tries the cache, then FeedbackUtils.loadBitmap for fileName,
     * and only when neither gives a bitmap decodes the uri into a new cache file.
     */
    private void loadThumbnail(String fileName, Context context, FeedbackMainPage.ScreenshotCard card, int index, Uri imageUri) {
        Bitmap bitmap = state.imageCache.get(fileName);
        try {
            if (bitmap == null) {
                bitmap = FeedbackUtils.loadBitmap(context, fileName);
            }

            if (bitmap != null) {
                applyThumbnail(card, bitmap, fileName, index, null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The file obtained with true is filled by loadScaledBitmap and becomes the
            // attachment's file in applyThumbnail.
            File cache = FeedbackUtils.getFile(context, fileName, true);
            bitmap = FeedbackUtils.loadScaledBitmap(context, imageUri, cache);
            // A null bitmap leaves the card as it was and adds no attachment.
            if (bitmap != null) {
                applyThumbnail(card, bitmap, fileName, index, cache);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void requestImagePick(FeedbackMainPage.ScreenshotCard card, int index) {
        Context context = page.getContext();
        // The first callback feeds the picked uri to handleImageUri; the second shows a
        // permission-denied toast.
        session.feedbackSession.pickImage(uri -> handleImageUri(context, card, index, uri), () -> Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show());
    }

    /**
     * Lays the attachments over the cards in order: card i shows attachment i, the first card past
     * the list is the add slot, later cards hide. With 2 attachments, cards 0 and 1 show shots,
     * card 2 shows add and card 3 hides; with none, card 0 is the add slot.
     */
    private void refreshShots() {
        List<FeedbackRequest.Attachment> attachments = state.config.getAttachments();

        // Starts at -1 so the increment at the top of the loop gives 0 for the first card.
        int index = -1;
        for (FeedbackMainPage.ScreenshotCard card : page.getCustomSubmitLayout().shotCards) {
            index++;
            int count = attachments.size();
            if (count > index) {
                String name = attachments.get(index).name;
                Bitmap bitmap = state.imageCache.get(name);
                if (bitmap == null) {
                    try {
                        // Cache miss: the bitmap is reloaded by name and cached; on failure bitmap
                        // stays null and showShot is still called with it.
                        bitmap = FeedbackUtils.loadBitmap(page.getContext(), name);
                        if (bitmap != null) {
                            state.imageCache.put(name, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                card.showShot(bitmap, v -> onRemoveShot(name, v));
            } else if (count == index) {
                card.showAdd();
            } else {
                card.hide();
            }
        }
    }

    /**
     * Remove callback for cards drawn by bindThumbnail; same effect as onRemoveShot.
     */
    private void onRemoveThumbnail(String name, View v) {
        removeAttachment(name);
    }

    /**
     * Back to step 1: indicator state 1, the form slides out and the select layout slides back in
     * over 200 ms.
     */
    private void showSceneSelect() {
        page.getIndicator().setCurrentState(1);
        ViewAnimator.transitionBack(page.getCustomSubmitLayout().rootView, (short) 2, 200);
        ViewAnimator.transitionBack(page.getSelectLayout().rootView, (short) 1, 200);
    }

    /**
     * Called on the background thread: caches the bitmap under fileName, replacing any earlier
     * entry, schedules the card update and registers the attachment.
     */
    private void applyThumbnail(FeedbackMainPage.ScreenshotCard card, Bitmap bitmap, String fileName, int index, File target) {
        state.imageCache.remove(fileName);
        state.imageCache.put(fileName, bitmap);
        // The following card, if any, becomes the next "add" slot
        FeedbackMainPage.ScreenshotCard nextCard = index < 3 ? page.getCustomSubmitLayout().shotCards[index + 1] : null;
        // Views are only touched on the main thread; for index 3, the last card onClick opens,
        // nextCard is null and no add slot follows.
        state.executor.runOnMainThread(() -> bindThumbnail(card, bitmap, fileName, nextCard));

        // A freshly decoded cache file is marked deleteOnExit; when the bitmap came from the cache
        // or loadBitmap, the existing file for fileName is looked up with getFile(..., false).
        if (target != null) {
            target.deleteOnExit();
        } else {
            target = FeedbackUtils.getFile(card.image.getContext(), fileName, false);
        }
        final FeedbackRequest.Attachment attachment = new FeedbackRequest.Attachment(fileName, target);
        // The attachment is added on the main thread, which also reads and removes attachments.
        state.executor.runOnMainThread(() -> {
            // When addAttachment returns false, refreshShots redraws the cards from the list,
            // replacing the thumbnail bindThumbnail already showed.
            if (!state.addAttachment(attachment)) refreshShots();
        });
    }

    /**
     * Main-thread half of applyThumbnail: shows the bitmap on the tapped card and turns the next
     * card into the add slot.
     */
    private void bindThumbnail(FeedbackMainPage.ScreenshotCard card, Bitmap bitmap, String fileName, FeedbackMainPage.ScreenshotCard next) {
        card.showShot(bitmap, v -> onRemoveThumbnail(fileName, v));
        if (next != null) {
            next.showAdd();
        }
    }

    /**
     * Every view wired in bindEntries routes here: the two selector headers, submit, back, and the
     * four screenshot cards.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.feedback_scene_button) {
            // Acts only while the scene list is collapsed; animateSelectLayout(true) grows
            // sceneContainer and collapses the subtypes.
            if (page.getSelectLayout().sceneContainer.getVisibility() == View.GONE) {
                animateSelectLayout(true);
            }
        } else if (id == R.id.feedback_subtype_button) {
            // Switches to the subtype list only while scenes show and a scene is checked, since
            // only a checked scene has built subtypes.
            if (page.getSelectLayout().sceneContainer.getVisibility() == View.VISIBLE) {
                for (SceneButton button : sceneButtons) {
                    if (button.button.isChecked()) {
                        animateSelectLayout(false);
                    }
                }
            }
        } else if (id == R.id.feedback_submit) {
            FeedbackMainPage.CustomSubmitLayout customSubmit = page.getCustomSubmitLayout();
            String userInput = customSubmit.userInput.getText().toString();
            boolean valid = customSubmit.validate();

            // The empty-description toast is checked before the validate result, so an empty
            // description always shows that toast first.
            if (userInput.isEmpty()) {
                Toast.makeText(page.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!valid) {
                return;
            }

            String contactText = customSubmit.contactInput.getText().toString();
            // An empty contact is stored as null, so buildRequest's addIfPresent leaves the
            // contact part out.
            state.config.setContact(contactText.isEmpty() ? null : contactText);
            state.config.setDescription(userInput);
            session.showFinishPage();
        } else if (id == R.id.feedback_prev) {
            showSceneSelect();
        } else if (id == R.id.feedback_shot_card_1) {
            // Each card passes its own index so the picked image is placed on that card.
            requestImagePick(page.getCustomSubmitLayout().shotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            requestImagePick(page.getCustomSubmitLayout().shotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            requestImagePick(page.getCustomSubmitLayout().shotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            requestImagePick(page.getCustomSubmitLayout().shotCards[3], 3);
        }
    }

    /**
     * true grows sceneContainer and collapses subtypeContainer; false does the opposite, and the
     * indicators swap with the same flag. Cancelling first matters: the old animator's cancel
     * callback sets heightAnimator to null, which would wipe the new one if it were assigned
     * earlier.
     */
    public void animateSelectLayout(boolean isExpanding) {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();

        heightAnimator = new SelectLayoutAnimator(isExpanding);
        heightAnimator.start();

        // Shown on the first switch if still INVISIBLE; nothing here hides it again.
        if (selectLayout.subtypeButton.getVisibility() == View.INVISIBLE) {
            selectLayout.subtypeButton.setVisibility(View.VISIBLE);
        }
        if (isExpanding) {
            selectLayout.sceneIndicator.setVisibility(View.INVISIBLE);
            selectLayout.subtypeIndicator.setVisibility(View.VISIBLE);
        } else {
            selectLayout.sceneIndicator.setVisibility(View.VISIBLE);
            selectLayout.subtypeIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Over 200 ms the value goes 0 to 1: fromView grows from 0 to its measured height while toView
     * shrinks to 0. With fromHeight 300 and toHeight 120, value 0.5 gives 150 and 60 px.
     */
    private final class SelectLayoutAnimator extends ValueAnimator implements
            ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        private final float fromHeight;
        private final float toHeight;
        private final View fromView, toView;

        public SelectLayoutAnimator(boolean isExpand) {
            super();
            FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
            this.fromView = isExpand ? selectLayout.sceneContainer : selectLayout.subtypeContainer;
            this.toView = isExpand ? selectLayout.subtypeContainer : selectLayout.sceneContainer;

            // Made visible so it can grow into view, as a previous switch leaves it GONE; both
            // views are measured at the root's exact width with unbounded height to get their full
            // content heights.
            fromView.setVisibility(View.VISIBLE);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(selectLayout.rootView.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            fromView.measure(widthSpec, heightSpec);
            fromHeight = fromView.getMeasuredHeight();

            toView.measure(widthSpec, heightSpec);
            toHeight = toView.getMeasuredHeight();

            addUpdateListener(this);
            addListener(this);

            setDuration(200);
            setFloatValues(0F, 1F);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = fromView.getLayoutParams();
            layoutParams.height = (int) (fromHeight * value);
            fromView.setLayoutParams(layoutParams);

            layoutParams = toView.getLayoutParams();
            layoutParams.height = (int) (toHeight * (1F - value));
            toView.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing the field keeps animateSelectLayout from cancelling a finished animator.
            // toView is hidden and reset to WRAP_CONTENT for its next measure, while fromView
            // keeps the fixed pixel height of its last frame.
            heightAnimator = null;

            toView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = toView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            toView.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Same cleanup as onAnimationEnd, so a cancelled switch leaves toView hidden and reset
            // rather than half-collapsed.
            heightAnimator = null;

            toView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = toView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            toView.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Each early return leaves the page unbound: no dialog, no params stored under the page layout
     * key, or no selected reason.
     */
    public void onAttach() {
        session = FeedbackManager.getInstance().getMainPage();
        if (session == null) {
            return;
        }
        state = session.state;

        // params: [0] selected reason, [1] open the custom submit page, [2] optional flag hiding the indicator
        Object[] params = (Object[]) session.getExtra(FeedbackMainPage.getPageLayout());
        if (params == null) {
            return;
        }
        selectedEntry = (FeedbackReason) params[0];
        if (selectedEntry == null) {
            return;
        }
        typeNames = session.pendingItems;
        bindEntries((Boolean) params[1]);

        // Only a third element equal to true hides the indicator and the back button; for example
        // {reason, true, true} opens the form with no way back to the selector.
        boolean showContactGroup = params.length <= 2 || !((Boolean) params[2]);
        if (!showContactGroup) {
            page.getIndicator().setVisibility(View.GONE);
            page.getCustomSubmitLayout().hidePrevButton();
        }
    }

    /**
     * Resets the selector for selectedEntry: the reason's own id becomes the type id, both
     * containers are emptied, scene buttons are rebuilt, listeners attached and cards drawn;
     * loadImages true jumps straight to the custom form.
     */
    void bindEntries(boolean loadImages) {
        state.config.setTypeId(selectedEntry.getId(), selectedEntry.isInput());
        FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
        LinearLayout sceneContainer = selectLayout.sceneContainer;
        LinearLayout subtypeContainer = selectLayout.subtypeContainer;
        sceneContainer.removeAllViews();
        subtypeContainer.removeAllViews();

        if (selectedEntry == null) {
            return;
        }

        // Cleared so a repeated bind doesn't keep buttons whose views were just removed.
        sceneButtons.clear();
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        for (FeedbackReason.Scene scene : selectedEntry.getScenes()) {
            sceneButtons.add(new SceneButton(scene, inflater));
        }

        selectLayout.sceneButton.setOnClickListener(this);
        selectLayout.subtypeButton.setOnClickListener(this);
        page.getCustomSubmitLayout().submitButton.setOnClickListener(this);
        page.getCustomSubmitLayout().prevButton.setOnClickListener(this);
        for (FeedbackMainPage.ScreenshotCard card : page.getCustomSubmitLayout().shotCards) {
            card.root.setOnClickListener(this);
        }

        // The cards reflect whatever attachments state.config already holds.
        refreshShots();
        if (loadImages) {
            showCustomSubmit();
        }
    }
}
