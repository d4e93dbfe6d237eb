// Stand-in for androidx.cardview.widget.CardView (AndroidX cardview AAR, not served by a
// registry): a FrameLayout drawn on a rounded card background (colour, corner radius and
// elevation from app:cardBackgroundColor / cardCornerRadius / cardElevation or the setters).
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.cardview.R;

public class CardView extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView, defStyleAttr, 0);
        background.setColor(a.getColor(R.styleable.CardView_cardBackgroundColor, Color.WHITE));
        background.setCornerRadius(a.getDimension(R.styleable.CardView_cardCornerRadius, 0f));
        setElevation(a.getDimension(R.styleable.CardView_cardElevation, 0f));
        a.recycle();
        setBackground(background);
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        background.setColor(color);
    }
}
