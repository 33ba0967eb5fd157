/*
 * Draws a round button with a translucent dark disc, then either a white X or a progress ring that
 * fills clockwise from the top. Optional reward text sits to the left of the button and widens the
 * measured view. Callers drive it through setProgress, setShowCloseButton, setRewardText and
 * setSize, and each setter triggers a redraw or a re-layout. onMeasure and onDraw share size and
 * rewardText, so both must agree on where the button sits.
 */
package org.cocos2dx.javascript.housead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressButton extends View {
    private static final String TAG = "CircularProgressButton";
    /**
     * Each paint is built once in init and reused on every draw, so onDraw never allocates paints.
     */
    private Paint backgroundPaint;
    private Paint circlePaint;
    private Paint progressPaint;
    private Paint xPaint;
    private Paint textPaint;  // 文字画笔
    private RectF rectF;
    private float progress = 0;
    private boolean showCloseButton = false;
    /**
     * The value is used directly as a pixel length for both width and height; it is not scaled by
     * screen density.
     */
    private int size = 30; // 默认大小30像素
    private String rewardText = null;  // 奖励文字

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so every paint and rectF exist before the first measure or
     * draw.
     */
    private void init() {
        // 背景画笔（带透明度）
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#B3000000"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        // 进度环画笔（透明色）
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.TRANSPARENT);  // 设置透明色
        circlePaint.setStyle(Paint.Style.STROKE);
        // These transparent, zero-width settings are overwritten in onDraw before the ring is
        // drawn.
        circlePaint.setStrokeWidth(0);

        // 进度画笔（白色）- 4.5像素
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4.5f);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // X画笔 - 4.5像素
        xPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xPaint.setColor(Color.WHITE);
        xPaint.setStrokeWidth(4.5f);
        xPaint.setStyle(Paint.Style.STROKE);
        xPaint.setStrokeCap(Paint.Cap.ROUND);

        // 奖励文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);  // 黑色字体
        // 12 is scaled by density, so the text grows on denser screens while the button does not.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);  // 按屏幕密度换算
        textPaint.setTextAlign(Paint.Align.RIGHT);  // 文字右对齐
        
        rectF = new RectF();
    }

    public void setRewardText(String text) {
        this.rewardText = text;
        // Text changes the measured width, so a layout pass is needed, not just a redraw.
        requestLayout();  // 需要重新布局以调整宽度
        invalidate();
    }

    /**
     * This only requests layout; the next onMeasure and onDraw pick up the new size.
     */
    public void setSize(int sizeDp) {
        this.size = sizeDp;
        requestLayout();
    }

    /**
     * The measure specs are ignored, so the parent's constraints never shrink the view; with size
     * 30 and text 40 px wide the result is 85 by 30.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = size;
        if (rewardText != null && !rewardText.isEmpty()) {
            float textWidth = textPaint.measureText(rewardText);
            // 总宽度为按钮大小加上文字宽度和间距
            totalWidth = size + (int)textWidth + 15; // 15为文字和按钮之间的间距
        }
        setMeasuredDimension(totalWidth, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX;
        int centerY;
        int radius;
        
        // 如果有奖励文字，调整按钮区域
        if (rewardText != null && !rewardText.isEmpty()) {
            // The button is pinned to the right edge; with width 85 and size 30 its centre is at
            // x=70 and radius 13.
            centerX = getWidth() - size/2;  // 按钮在右侧
            centerY = getHeight()/2;
            radius = size/2 - 2;  // 留出2像素的边距
            
            // 绘制奖励文字
            float textX = centerX - size/2 - 10;  // 文字右边缘位置
            // Adding a third of the text size to the centre moves the baseline down so the glyphs
            // look roughly centred.
            float textY = centerY + textPaint.getTextSize()/3;  // 文字垂直居中
            canvas.drawText(rewardText, textX, textY, textPaint);
        } else {
            // 居中逻辑
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            // Without text, the smaller half-dimension gives the radius, so the circle fits a
            // non-square view.
            radius = Math.min(centerX, centerY) - 2;
        }

        // 绘制按钮背景
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);

        // 显示X或进度
        if (showCloseButton) {
            // X
            float lineLength = radius * 0.3f;
            float startX = centerX - lineLength;
            float startY = centerY - lineLength;
            float endX = centerX + lineLength;
            float endY = centerY + lineLength;

            canvas.drawLine(startX, startY, endX, endY, xPaint);
            canvas.drawLine(endX, startY, startX, endY, xPaint);
        } else {
            // 进度条
            if (!showCloseButton) {
                // 绘制整个进度环（半透明背景）
                circlePaint.setColor(Color.parseColor("#26FFFFFF"));
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(3.5f);
                // Insetting by 3 px keeps the ring inside the filled disc.
                rectF.set(
                        centerX - radius + 3,  // 向内收缩3个像素
                        centerY - radius + 3,
                        centerX + radius - 3,
                        centerY + radius - 3
                );
                canvas.drawArc(rectF, 0, 360, false, circlePaint);
                
                // 绘制进度
                if (progress > 0) {
                    // A start of -90 degrees is the top, and the sweep grows clockwise; progress
                    // 25 sweeps 90 degrees.
                    canvas.drawArc(
                        rectF,
                        -90,
                        360f * (progress / 100f),
                        false,
                        progressPaint
                    );
                }
            }
        }
    }

    public void setProgress(float progress) {
        // Values are clamped to 0–100, so a full sweep never goes past 360 degrees.
        this.progress = Math.min(100, Math.max(0, progress));
        invalidate();
    }

    public void setShowCloseButton(boolean show) {
        this.showCloseButton = show;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public boolean isShowingCloseButton() {
        return showCloseButton;
    }
}
