/*
 * Handles the tips page: enables submit once a reason radio is chosen or text is typed, keeps the
 * reason radios mutually exclusive, and writes the chosen reason's tag and the typed text into
 * feedbackState.config. The page, submit handler, state and text colours are fields set outside
 * this code, and every handler casts tipsPage to FeedbackTipsPage.
 */
package com.ixtafen.feedback.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRadioButton;

import feedback.sdk.ui.BaseFeedbackDialog;

import com.ixtafen.android.feedback.R;

import java.util.List;
import java.util.Objects;

public class FeedbackTipsListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {
    private ViewHolder<?> tipsPage;
    BaseFeedbackDialog submitHandler;
    FeedbackSubmitter feedbackState;
    private boolean typeSelected;
    private int focusedTextColor, unfocusedTextColor;
    List<String> radioButtons;

    void onCloseClicked() {
        throw null;
    }

    void updateSubmitEnabled() {
        FeedbackTipsPage pageView = (FeedbackTipsPage) tipsPage;
        // typeSelected never returns to false here, so after a reason is picked, clearing the text
        // keeps submit enabled.
        pageView.submitButton.setEnabled(typeSelected || pageView.userInput.getText().length() > 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Unchecks fire this listener too; only the newly checked radio does the work.
        if (!checked) {
            return;
        }
        FeedbackTipsPage pageView = (FeedbackTipsPage) tipsPage;
        // Focus and keyboard are dropped so the text field stops editing once a reason is tapped.
        if (pageView.userInput.isFocused()) {
            pageView.userInput.clearFocus();
            FeedbackUtils.hideKeyboard(pageView.userInput);
        }
        // The radio's tag holds the type id; includeDetails is always true here, so description
        // and contact are sent.
        feedbackState.config.setTypeId((String) view.getTag(), true);
        typeSelected = true;
        updateSubmitEnabled();
        // Unchecking the others re-enters this listener with checked false, which returns at once.
        for (AppCompatRadioButton radio : pageView.reasonButtons) {
            if (radio != view) {
                radio.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_close) {
            onCloseClicked();
        } else if (id == R.id.feedback_submit) {
            FeedbackTipsPage pageView = (FeedbackTipsPage) tipsPage;
            // With no reason picked, the type id falls back to "others".
            if (feedbackState.config.getTypeId() == null) {
                feedbackState.config.setTypeId("others", true);
            }
            String text = pageView.userInput.getText().toString();
            // Empty text becomes null so addIfPresent leaves the description out.
            feedbackState.config.setDescription(text.isEmpty() ? null : text);
            Objects.requireNonNull(submitHandler);
            throw null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only EditText fields switch between the focused and unfocused colours.
        if (!(v instanceof EditText)) {
            return;
        }
        ((EditText) v).setTextColor(hasFocus ? focusedTextColor : unfocusedTextColor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit stores the full text, so an emptied field stores "" here, while submit stores
        // null for it.
        String text = s.toString();
        updateSubmitEnabled();
        feedbackState.config.setDescription(text);
    }
}
