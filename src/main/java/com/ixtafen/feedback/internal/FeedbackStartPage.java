/*
 * First feedback page: up to four reason buttons are filled from the FeedbackManager's entries and
 * act through the manager's main dialog. A loading animation shows until entries exist. reset()
 * refills the buttons, so calling it after entries arrive replaces the loading state.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import feedback.sdk.ui.InAppFeedbackDialog;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

public final class FeedbackStartPage extends RelativeLayout implements ViewHolder<FeedbackStartPage> {
  private Button[] reasonButtons;
  private FeedbackAnimView animView;

  public FeedbackStartPage(Context context) {
    super(context);
  }

  public FeedbackStartPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FeedbackStartPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Returns early when there is no main dialog. Entries fill the buttons in order and any past the
   * fourth are ignored; for example, six entries show only the first four. Buttons without an
   * entry keep their layout visibility.
   */
  private void populateReasons() {
    final FeedbackManager manager = FeedbackManager.getInstance();
    final FeedbackDialog dialog = manager.getMainPage();
    if (dialog == null) {
      return;
    }
    int index = 0;
    for (final FeedbackReason reason : manager.getEntries()) {
      Button button = reasonButtons[index];
      button.setVisibility(View.VISIBLE);
      button.setText(FeedbackUtils.firstMatch(dialog.pendingItems, reason.getDescriptions()));

      // A special reason hides this dialog and opens a separate InAppFeedbackDialog. A leaf reason
      // records its type and goes straight to the finish page. Any other reason opens the main
      // page with that reason.
      button.setOnClickListener(view -> {
        if (reason.isSpecialId()) {
          dialog.hide();
          dialog.state.config.setTypeId(reason.getId(), reason.isInput());
          new InAppFeedbackDialog(view.getContext(), dialog, dialog.state.item).show();
        } else if (reason.isLeaf()) {
          dialog.state.config.setTypeId(reason.getId(), reason.isInput());
          dialog.showFinishPage();
        } else {
          dialog.showMainPage(reason, reason.isInput(), reason.isInput());
        }
      });

      // Incrementing before the check ends the loop once all four buttons are used.
      if (++index >= reasonButtons.length) {
        break;
      }
    }
    if (!manager.getEntries().isEmpty()) {
      animView.stop();
    }
  }

  /**
   * Throws IllegalArgumentException instead of returning null when the id is missing.
   */
  private <T extends View> T findRequiredView(int id) {
    T view = findViewById(id);
    if (view == null) {
      throw new IllegalArgumentException("ID does not reference a View inside this View");
    }
    return view;
  }

  static int getPageLayout() {
    return R.layout.feedback_page_start;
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
    reasonButtons = new Button[] {
        findRequiredView(R.id.feedback_reason_1),
        findRequiredView(R.id.feedback_reason_2),
        findRequiredView(R.id.feedback_reason_3),
        findRequiredView(R.id.feedback_reason_4)
    };
    animView = findRequiredView(R.id.feedback_start_anim);
    // An empty entry list shows the loading animation; populateReasons stops it once entries
    // exist.
    if (FeedbackManager.getInstance().getEntries().isEmpty()) {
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
  public FeedbackStartPage getView() {
    return this;
  }
}
