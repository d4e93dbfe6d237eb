/*
 * Tips page: up to four radio buttons show the FeedbackManager's unread entries, next to a text
 * input and a submit button, all reporting to the listener the manager returns as its tips page.
 * Until unread entries exist, only the loading animation runs and the input and submit keep their
 * layout visibility. reset() fills them in later.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

public class FeedbackTipsPage extends RelativeLayout implements ViewHolder<FeedbackTipsPage> {
  AppCompatRadioButton[] reasonButtons;
  FeedbackAnimView animView;
  EditText userInput;
  Button submitButton;

  public FeedbackTipsPage(Context context) {
    super(context);
  }

  public FeedbackTipsPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FeedbackTipsPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Returns early when there is no tips listener; with no unread entries, nothing is changed.
   */
  private void populateReasons() {
    final FeedbackManager manager = FeedbackManager.getInstance();
    final FeedbackTipsListener listener = manager.getTipsPage();
    if (listener == null) {
      return;
    }
    if (!manager.getUnreadEntries().isEmpty()) {
      userInput.setVisibility(View.VISIBLE);
      submitButton.setVisibility(View.VISIBLE);

      // The same listener receives the input's focus changes and every radio button's check
      // changes.
      userInput.setOnFocusChangeListener(listener);
      int index = 0;
      for (FeedbackReason reason : manager.getUnreadEntries()) {
        RadioButton button = reasonButtons[index];
        button.setVisibility(View.VISIBLE);
        button.setText(FeedbackUtils.firstMatch(listener.radioButtons, reason.getDescriptions()));

        button.setOnCheckedChangeListener(listener);
        // Tags each button with its reason id, which the shared callback can read from the button
        // it is given.
        button.setTag(reason.getId());

        // Stops after the fourth button, so further unread entries are not shown.
        if (++index >= reasonButtons.length) {
          break;
        }
      }
      animView.stop();
    }
  }

  private <T extends View> T findRequiredView(int id) {
    T view = findViewById(id);
    if (view == null) {
      throw new IllegalArgumentException("ID does not reference a View inside this View");
    }
    return view;
  }

  static int getPageLayout() {
    return R.layout.feedback_page_tips;
  }

  @Override
  public int getLayoutId() {
    return getPageLayout();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (isInEditMode()) {
      return;
    }
    reasonButtons = new AppCompatRadioButton[] {
        findRequiredView(R.id.feedback_reason_1),
        findRequiredView(R.id.feedback_reason_2),
        findRequiredView(R.id.feedback_reason_3),
        findRequiredView(R.id.feedback_reason_4)
    };
    animView = findRequiredView(R.id.feedback_tips_anim);
    userInput = findRequiredView(R.id.feedback_tips_user_input);
    submitButton = findRequiredView(R.id.feedback_submit);

    // Loading shows while no unread entries exist; otherwise the animation is stopped here and
    // again in populateReasons.
    if (FeedbackManager.getInstance().getUnreadEntries().isEmpty()) {
      animView.showLoading();
    } else {
      animView.stop();
    }
    populateReasons();
  }

  @Override
  public void reset() {
    populateReasons();
  }

  @Override
  public FeedbackTipsPage getView() {
    return this;
  }
}
