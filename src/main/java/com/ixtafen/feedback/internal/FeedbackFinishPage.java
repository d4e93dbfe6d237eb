/*
 * Final feedback page view that binds its finish button and animation view once its layout is
 * inflated, then hands them to callers. It reports its own layout id and returns itself as the
 * holder's view.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements ViewHolder<FeedbackFinishPage> {
  private Button finishButton;
  private FeedbackAnimView animView;

  public FeedbackFinishPage(Context context) {
    super(context);
  }

  public FeedbackFinishPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FeedbackFinishPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Throws NullPointerException with "View is null" when the id is not found inside this layout.
   */
  private <T extends View> T findRequiredView(int id) {
    return Objects.requireNonNull(findViewById(id), "View is null");
  }

  static int getPageLayout() {
    return R.layout.feedback_page_finish;
  }

  /**
   * Both getters throw until onFinishInflate has bound the fields.
   */
  public FeedbackAnimView getAnimView() {
    return Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
  }

  public Button getFinishButton() {
    return Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
  }

  @Override
  public int getLayoutId() {
    return getPageLayout();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    finishButton = findRequiredView(R.id.feedback_finish_button);
    animView = findRequiredView(R.id.feedback_finish_anim);
  }

  @Override
  public void reset() {

  }

  @Override
  public FeedbackFinishPage getView() {
    return this;
  }
}
