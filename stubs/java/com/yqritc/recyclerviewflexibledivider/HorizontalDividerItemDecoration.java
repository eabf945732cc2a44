/* Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration (not served here):
 * draws a horizontal line under each row, inset by the margin, under the last row only when asked. */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;
    private final int margin;
    private final boolean showLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint = builder.paint;
        margin = builder.margin;
        showLastDivider = builder.showLastDivider;
    }

    private int size() {
        return Math.max(1, (int) paint.getStrokeWidth());
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (showLastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size() : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            int top = child.getBottom() + (int) child.getTranslationY();
            canvas.drawRect(left, top, right, top + size(), paint);
        }
    }

    public static class Builder {
        private final Context context;
        private Paint paint = new Paint();
        private int margin;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
            // With no paint or colour chosen, this stub draws a fixed translucent black line; the
            // library instead falls back to the theme's list divider drawable.
            paint.setColor(0x1f000000);
        }

        public Builder paint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public Builder colorResId(int colorResId) {
            paint = new Paint();
            paint.setColor(ContextCompat.getColor(context, colorResId));
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
