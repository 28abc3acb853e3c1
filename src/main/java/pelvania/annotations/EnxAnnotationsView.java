/*
 * Records touch strokes as paths, each paired with a paint that holds the colour chosen when the
 * stroke began, and redraws every stroke on each invalidate. colorSelected sets the colour for
 * later strokes only. itemSelected turns touch handling on or off. onTouchEvent builds the
 * strokes, and onDraw paints them in the order they were made.
 */
package pelvania.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the user's touch strokes over a player view, each in the colour selected when it began.
 */
public class EnxAnnotationsView extends View {

    /**
     * paths and paints are parallel lists: index i of each belongs to the same stroke, so both
     * must always grow together, as they do in onTouchEvent.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private int color = Color.RED;
    /**
     * Starts true, so strokes are captured before any toolbar item has been selected.
     */
    private boolean drawing = true;

    public EnxAnnotationsView(Context context, String streamId) {
        super(context);
    }

    /**
     * A toolbar item other than play turns drawing on when selected and off when unselected.
     */
    public void itemSelected(int id, boolean selected) {
        // The id is not consulted; any selection change sets drawing to the selected flag.
        drawing = selected;
    }

    public void colorSelected(int color) {
        this.color = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawing) {
            // Returning false leaves the event unconsumed while drawing is off.
            return false;
        }
        // A down starts a new stroke with its own fresh paint, so a later colour change does not
        // recolour earlier strokes.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            paths.add(path);
            paints.add(paint);
        } else if (!paths.isEmpty()) {
            paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are drawn in creation order, so later strokes lie on top.
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
