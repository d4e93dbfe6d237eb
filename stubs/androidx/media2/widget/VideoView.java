// Stand-in for androidx.media2.widget.VideoView (AndroidX media2 AAR, not served by a registry):
// a view bound to a player; no frames are decoded, so it draws the video area in one colour and a
// bar for the player's progress.
package androidx.media2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.media2.common.SessionPlayer;

public class VideoView extends View {
    private final Paint paint = new Paint();
    private SessionPlayer player;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF37474F);
        paint.setColor(Color.WHITE);
    }

    public void setPlayer(SessionPlayer player) {
        this.player = player;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (player == null || player.getDuration() <= 0) return;
        float done = (float) player.getCurrentPosition() / player.getDuration();
        canvas.drawRect(0, getHeight() - 8, getWidth() * done, getHeight(), paint);
        if (done < 1f) postInvalidateDelayed(250);
    }
}
