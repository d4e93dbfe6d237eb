/*
 * Shows a dialog with one text field for editing a value. showWithValue opens it and fills the
 * field, and the confirm button passes the typed text to the listener set through setListener,
 * then closes the dialog. Each show plays a scale-up animation on the card.
 */
package com.ixtafen.lib.ui.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

class ABTestEditDialog extends Dialog {
    private final EditText editText;
    private OnConfirmListener listener;
    private final CardView card;

    public ABTestEditDialog(@NonNull Context context) {
        super(context, R.style.ABTest_Dialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.abtest_edit_dialog_layout, null);
        setContentView(view);
        card = findViewById(R.id.cardView);
        editText = findViewById(R.id.etData);
        findViewById(R.id.btConfirm).setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View v) {
        if (listener != null) listener.onConfirm(editText.getText().toString());
        dismiss();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void showWithValue(String value) {
        show();
        // Filling the field on each call replaces whatever was typed the last time this dialog
        // instance was shown.
        editText.setText(value);
    }

    @Override
    public void show() {
        super.show();
        // The card starts at 80% of its size and grows to full size, the overshoot interpolator
        // making it briefly pass full size before settling.
        card.setScaleX(0.8f);
        card.setScaleY(0.8f);
        card.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator());
    }

    public interface OnConfirmListener {
        void onConfirm(String newValue);
    }
}
