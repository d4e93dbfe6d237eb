/*
 * Main feedback page: after inflation it wraps one scroll area for picking scene and subtype and
 * another for the free-text form, then attaches its controller. The form reads and writes state
 * shared through the FeedbackManager singleton: the description lives in the main dialog's
 * state.config and the contact in manager.contact. Typing and focus changes recolor the
 * required-field labels. validate() checks every required field at once. Each of the four
 * ScreenshotCard slots switches between showing a shot and acting as an add button.
 */
package com.ixtafen.feedback.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;
import com.ixtafen.feedback.view.ViewGroupHolder;

import java.util.Objects;

public class FeedbackMainPage extends RelativeLayout implements ViewHolder<FeedbackMainPage> {
  private CustomSubmitLayout customSubmitLayout;
  private FeedbackIndicator indicator;
  private SelectLayout selectLayout;
  private TextView title;

  /**
   * Created with the page itself, before any view is bound, and attached only at the end of
   * onFinishInflate.
   */
  private final FeedbackMainController controller = new FeedbackMainController(this);

  public FeedbackMainPage(Context context) {
    super(context);
  }

  public FeedbackMainPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FeedbackMainPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private <T extends View> T findRequiredView(int id) {
    return Objects.requireNonNull(findViewById(id), "View is null");
  }

  static int getPageLayout() {
    return R.layout.feedback_page_main;
  }

  /**
   * Available from construction, unlike the view getters, which throw until onFinishInflate has
   * run.
   */
  public FeedbackMainController getController() {
    return controller;
  }

  public CustomSubmitLayout getCustomSubmitLayout() {
    return Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
  }

  public FeedbackIndicator getIndicator() {
    return Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
  }

  @Override
  public int getLayoutId() {
    return getPageLayout();
  }

  public SelectLayout getSelectLayout() {
    return Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
  }

  public TextView getTitle() {
    return Objects.requireNonNull(title, "Call must be after onFinishInflate.");
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    title = findRequiredView(R.id.feedback_title);
    indicator = findRequiredView(R.id.feedback_indicator);
    // In edit mode only the title and indicator are bound, so the holder getters keep throwing and
    // the controller is never attached. The submit holder's constructor would otherwise require a
    // live FeedbackManager main dialog.
    if (isInEditMode()) {
      return;
    }
    // Built with the previous button shown and screenshots not required, so the screenshot label
    // gets no asterisk and validate() skips attachments.
    customSubmitLayout = new CustomSubmitLayout(findRequiredView(R.id.feedback_custom_layout), true, false);
    selectLayout = new SelectLayout(findRequiredView(R.id.feedback_select_layout));
    // Called last, so both holders already exist when the controller attaches.
    controller.onAttach();
  }

  /**
   * Nothing is cleared here, because the form's values live in the shared dialog state and on the
   * manager.
   */
  @Override
  public void reset() {
  }

  @Override
  public FeedbackMainPage getView() {
    return this;
  }

  /**
   * Field initializers run after super(view) returns, so every findView lookup happens once the
   * holder's constructor has finished.
   */
  public static final class SelectLayout extends ViewGroupHolder<NestedScrollView> {
    public final View sceneButton = findView(R.id.feedback_scene_button);
    public final View sceneIndicator = findView(R.id.feedback_scene_indicator);
    public final LinearLayout sceneContainer = findView(R.id.feedback_scene);
    public final View subtypeButton = findView(R.id.feedback_subtype_button);
    public final View subtypeIndicator = findView(R.id.feedback_subtype_indicator);
    public final LinearLayout subtypeContainer = findView(R.id.feedback_subtype);

    public SelectLayout(NestedScrollView view) {
      super(view);
    }
  }

  /**
   * Holder for the description and contact inputs, the screenshot cards and the submit and
   * previous buttons. It is also the focus listener for both inputs.
   */
  public static final class CustomSubmitLayout extends ViewGroupHolder<NestedScrollView> implements View.OnFocusChangeListener {
    public final TextView userInputLabel;
    public final TextView contactInputLabel;
    public final EditText userInput;
    public final EditText contactInput;

    public final Button submitButton;
    public final Button prevButton;
    public final View divisionView;

    public final TextView shotCardLabel;
    public final ScreenshotCard[] shotCards;
    /**
     * When false, screenshots are optional: the label gets no asterisk and validate() does not
     * check attachments.
     */
    public final boolean screenshotsEnabled;

    /**
     * Resolved once from the theme, with Color.WHITE passed as the fallback. The active color is
     * used for focused text and filled labels, the inactive color for unfocused text.
     */
    public final int activeColor;
    public final int inactiveColor;

    @SuppressLint("SetTextI18n")
    CustomSubmitLayout(NestedScrollView view, boolean prevVisible, boolean screenshotsEnabled) {
      super(view);

      userInputLabel = findView(R.id.feedback_user_input_text);
      contactInputLabel = findView(R.id.feedback_contact_input_text);

      userInput = findView(R.id.feedback_user_input);
      contactInput = findView(R.id.feedback_contact);

      submitButton = findView(R.id.feedback_submit);
      // Without the previous button, both this and the divider stay null, which hidePrevButton
      // checks for.
      prevButton = prevVisible ? findView(R.id.feedback_prev) : null;
      divisionView = prevVisible ? findView(R.id.feedback_division) : null;

      shotCardLabel = findView(R.id.feedback_shot_card_text);

      this.screenshotsEnabled = screenshotsEnabled;
      shotCards = new ScreenshotCard[]{
              new ScreenshotCard(findView(R.id.feedback_shot_card_1)),
              new ScreenshotCard(findView(R.id.feedback_shot_card_2)),
              new ScreenshotCard(findView(R.id.feedback_shot_card_3)),
              new ScreenshotCard(findView(R.id.feedback_shot_card_4))
      };

      activeColor = FeedbackUtils.resolveIntAttribute(view.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
      inactiveColor = FeedbackUtils.resolveIntAttribute(view.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

      // The manager's main dialog must already exist, or requireNonNull throws
      // NullPointerException.
      FeedbackManager manager = FeedbackManager.getInstance();
      final FeedbackDialog dialog = manager.getMainPage();
      Objects.requireNonNull(dialog);

      // The fields are filled before the text watchers are added, so restoring the saved
      // description and contact neither fires the watchers nor writes back into the state.
      userInput.setText(dialog.state.config.getDescription());
      contactInput.setText(manager.contact);

      userInput.setOnFocusChangeListener(this);
      contactInput.setOnFocusChangeListener(this);

      userInputLabel.setText(userInputLabel.getText() + "*");
      contactInputLabel.setText(contactInputLabel.getText() + "*");

      if (screenshotsEnabled) {
        shotCardLabel.setText(shotCardLabel.getText() + "*");
      }

      // Each edit copies the description into the dialog's shared config and paints the label red
      // while the field is empty. For example, deleting the last character turns the label red at
      // once.
      userInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          String inputText = s.toString();
          dialog.state.config.setDescription(inputText);
          userInputLabel.setTextColor(inputText.isEmpty() ? Color.RED : activeColor);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      });
      // The contact is stored on the manager rather than in the dialog config, with the same
      // red-when-empty label rule.
      contactInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          String inputText = s.toString();
          manager.contact = inputText;
          contactInputLabel.setTextColor(inputText.isEmpty() ? Color.RED : activeColor);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      });
    }

    /**
     * Does nothing when the holder was built without the previous button.
     */
    public void hidePrevButton() {
      if (prevButton == null) {
        return;
      }
      prevButton.setVisibility(GONE);
      divisionView.setVisibility(GONE);
    }

    /**
     * Checks every required field without stopping at the first failure, so all missing fields
     * turn red together, and returns true only when none is missing. Example: description "crash",
     * empty contact and screenshots off give a red contact label and false.
     */
    public boolean validate() {
      FeedbackManager manager = FeedbackManager.getInstance();
      final FeedbackDialog dialog = manager.getMainPage();
      Objects.requireNonNull(dialog);
      boolean hasError = false;

      // Reads the stored state rather than the EditText.
      if (TextUtils.isEmpty(dialog.state.config.getDescription())) {
        hasError = true;
        userInputLabel.setTextColor(Color.RED);
      } else {
        userInputLabel.setTextColor(activeColor);
      }

      if (TextUtils.isEmpty(manager.contact)) {
        hasError = true;
        contactInputLabel.setTextColor(Color.RED);
      } else {
        contactInputLabel.setTextColor(activeColor);
      }

      if (screenshotsEnabled) {
        if (dialog.state.config.getAttachments().isEmpty()) {
          hasError = true;
          shotCardLabel.setTextColor(Color.RED);
        } else {
          shotCardLabel.setTextColor(activeColor);
        }
      }
      return !hasError;
    }

    /**
     * A focused input uses the active text color and an unfocused one the inactive color. The
     * matching label is checked again for emptiness, so leaving an empty field marks it as
     * missing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (!(v instanceof EditText)) {
        return;
      }
      EditText editText = (EditText) v;
      editText.setTextColor(hasFocus ? activeColor : inactiveColor);
      if (editText == userInput) {
        userInputLabel.setTextColor(editText.getText().length() == 0 ? Color.RED : activeColor);

      } else if (editText == contactInput) {
        contactInputLabel.setTextColor(editText.getText().length() == 0 ? Color.RED : activeColor);
      }
    }
  }

  /**
   * One screenshot slot: it either shows a captured bitmap with a close button, or acts as an add
   * button that is clickable as a whole.
   */
  public static final class ScreenshotCard {
    public final ViewGroup root;
    public final ImageView image;
    public final ImageView closeButton;

    public ScreenshotCard(ViewGroup view) {
      root = view;
      image = view.findViewById(R.id.feedback_shot_image);
      closeButton = view.findViewById(R.id.feedback_shot_close);
    }

    /**
     * INVISIBLE keeps the slot's space in the layout, and dropping the close listener leaves the
     * hidden card with no callback.
     */
    public void hide() {
      root.setVisibility(View.INVISIBLE);
      closeButton.setOnClickListener(null);
    }

    /**
     * A null or recycled bitmap leaves the card as it was; otherwise the card is made visible,
     * as a restored draft's cards start hidden.
     */
    public void showShot(Bitmap shot, OnClickListener onCloseClick) {
      if (shot == null || shot.isRecycled()) {
        return;
      }
      root.setVisibility(View.VISIBLE);
      // In shot mode only the close button takes clicks, not the card itself.
      root.setClickable(false);
      closeButton.setClickable(true);
      closeButton.setVisibility(View.VISIBLE);
      closeButton.setOnClickListener(onCloseClick);

      image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Clears the add icon's tint so the bitmap shows in its own colors.
      ImageViewCompat.setImageTintList(image, (ColorStateList) null);
      image.setImageBitmap(shot);
    }

    /**
     * Makes the whole card clickable, hides and disables the close button, and centers the add
     * icon tinted with the theme's primary color, falling back to white.
     */
    public void showAdd() {
      root.setVisibility(View.VISIBLE);
      root.setClickable(true);
      closeButton.setClickable(false);
      closeButton.setVisibility(View.INVISIBLE);
      closeButton.setOnClickListener(null);

      image.setScaleType(ImageView.ScaleType.CENTER);
      image.setImageResource(R.drawable.feedback_add);
      ImageViewCompat.setImageTintList(
              image,
              ColorStateList.valueOf(FeedbackUtils.resolveIntAttribute(image.getContext(), R.attr.feedbackPrimaryColor, Color.WHITE))
      );
    }
  }
}
