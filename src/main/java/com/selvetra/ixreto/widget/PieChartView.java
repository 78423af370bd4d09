/*
 * Draws a pie chart of ChartModel values, with up to ten colored slices, and shows a tooltip for
 * the slice the user taps. setList limits the data to ten entries and recomputes the total.
 * setColorName builds a legend in the same order and colors. onDraw draws one of three things: a
 * grey placeholder, a full circle for a single entry, or proportional arcs starting at 30 degrees.
 * A single tap stores its point and triggers a redraw. onDraw turns that point into an angle,
 * picks the matching slice and draws its name, value and percentage in a box at the center.
 * setList itself does not redraw; the new data appears on the next invalidate or layout pass.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ChartModel;
import com.selvetra.ixreto.util.ColorUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;

import java.util.ArrayList;

public class PieChartView extends View{

    /**
     * Ten color resource ids. Slices and legend rows use index % 10, so slice i and legend row i
     * always share a color.
     */
    private int [] colors = {
            R.color.colorM6dc143,
            R.color.colorM7cafdd,
            R.color.colorMffcd33,
            R.color.colorMeb5f62,
            R.color.colorM36b1f5,
            R.color.colorMf2a653,
            R.color.colorMde70f3,
            R.color.colorMee647f,
            R.color.colorM6f87f5,
            R.color.colorM03dab1,
    };

    private Paint bgPaint = new Paint();
    private Paint arcPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint toastPaint = new Paint();
    private Paint textPaint = new Paint();

    private RectF rect;
    private GestureDetectorCompat gestureDetectorCompat;


    /**
     * Point of the last single tap. The initial (0,0) is the view's corner, outside the circle, so
     * nothing is selected until the first tap.
     */
    private float touchX = 0;
    private float touchY  =0;


    private ArrayList<ChartModel> models = new ArrayList<>();
    /**
     * Sum of all values in models. It is the denominator for both sweep angles and percentages.
     */
    private float total = 0;

    public PieChartView(Context context) {
        this(context,null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ColorUtil.getColorById(context,R.color.colorBg));
        arcPaint.setAntiAlias(true);
        arcPaint.setTextSize(ScreenUtils.sp2px(context,12));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(ScreenUtils.dip2px(context,1.5f));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenUtils.sp2px(context,12));
        toastPaint.setAntiAlias(true);
        toastPaint.setColor(ColorUtil.getColorById(getContext(), R.color.colorToastBg));
        rect = new RectF();
        gestureDetectorCompat = new GestureDetectorCompat(context, new MyGestureListener());

    }

    public <T extends ChartModel> void setList(ArrayList<T> list) {
        models.clear();
        if (list != null){
            // A list of more than ten entries keeps its first nine and sums the rest into one
            // extra entry. Example: 12 entries give 9 kept entries plus one holding the sum of
            // entries 9 to 11, so 10 slices.
            if (list.size()>10) {
                int otherCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (i < 9) {
                        models.add(list.get(i));
                    } else {
                        otherCount += list.get(i).getItemValue();
                    }
                }
                // The extra entry is created through newInstance on the first element and named
                // with the other string.
                ChartModel chartModel = list.get(0).newInstance();
                chartModel.setItemName(getResources().getString(R.string.other));
                chartModel.setItemValue(otherCount);
                models.add(chartModel);

            }else {
                models.addAll(list);
            }
        }
        // The total is rebuilt from models, so a folded entry counts once, through its summed
        // value.
        this.total = 0;
        for (ChartModel model:models) {
            total += model.getItemValue();
        }
    }

    /**
     * Clears the layout and adds one inflated name/color row per model, using the same index-based
     * color as its slice. Call it after setList so the rows match the slices.
     */
    public void setColorName(LinearLayout layout) {
        layout.removeAllViews();
        int index = 0;
        for (ChartModel model:models) {
            View view = View.inflate(getContext(),R.layout.item_pie_color_name,null);
            TextView tvName = view.findViewById(R.id.tv_name);
            View tvColor = view.findViewById(R.id.tv_color);
            tvName.setTextColor(ColorUtil.getColorById(getContext(),colors[(index)%10]));
            tvColor.setBackgroundColor(ColorUtil.getColorById(getContext(),colors[(index)%10]));
            tvName.setText(model.getItemName());
            layout.addView(view);
            index++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Leaves 20dp of padding on each side; the radius is half of the smaller inner side.
        // Example at density 1: a 300x200 px view gives 260x160 inside, so the radius is 80.
        int width = getWidth() - ScreenUtils.dip2px(getContext(),40);
        int height = getHeight() - ScreenUtils.dip2px(getContext(),40);
        int radius = width<height?width/2:height/2;
        int margin = ScreenUtils.dip2px(getContext(),20);
        int roundRectHeight = ScreenUtils.dip2px(getContext(),16);
        int centerX = getWidth()/2;
        int centerY = getHeight()/2;

        // With no entries or a non-positive total, draws a grey circle, a small square to its
        // right and the no_data text, then returns without handling taps.
        if (total <= 0 || models.isEmpty()){
            textPaint.setColor(ColorUtil.getColorById(getContext(),R.color.colorTextGray));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawCircle(centerX,centerY,radius,bgPaint);
            // The square spans 16dp to 32dp past the circle's right edge and is centered on
            // centerY. The text starts 20dp past the square's left edge, and its baseline is
            // shifted by half of ascent plus descent so it sits centered on that line.
            canvas.drawRect(centerX+radius+roundRectHeight,centerY - (roundRectHeight/2),centerX+2*roundRectHeight+radius,centerY + (roundRectHeight/2),bgPaint);
            canvas.drawText(getContext().getString(R.string.no_data),centerX+radius+roundRectHeight+margin,centerY + (roundRectHeight+arcPaint.ascent()+arcPaint.descent())/2,arcPaint);
            return;
        }

        textPaint.setColor(Color.WHITE);
        // Squared x and y offsets of the tap from the center; their square root is compared with
        // the radius.
        float xDis = (touchX-centerX)*(touchX-centerX);
        float yDis = (touchY-centerY)*(touchY-centerY);
        double distance = Math.sqrt(xDis+yDis);

        ChartModel selectChartModel = null;
        // A single entry fills the whole circle, so any tap strictly inside the radius selects it
        // without any angle math.
        if (models.size() ==1){
            arcPaint.setColor(ColorUtil.getColorById(getContext(),colors[0]));
            canvas.drawCircle(centerX,centerY,radius,arcPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawRect(centerX+radius+roundRectHeight,centerY - (roundRectHeight/2),centerX+2*roundRectHeight+radius,centerY + (roundRectHeight/2),bgPaint);
            canvas.drawText(models.get(0).getItemName(),centerX+radius+roundRectHeight+margin,centerY + (roundRectHeight+arcPaint.ascent()+arcPaint.descent())/2,arcPaint);

            if (distance < radius) {
                selectChartModel = models.get(0);
            }
        }else {

            double arc = -1;

            // Turns the tap into an angle measured clockwise from the positive x axis, which is
            // the same convention drawArc uses, since screen y grows downward. asin gives 0 to 90
            // degrees, and the branches below move it into the right quadrant. Example: dx=-10 and
            // dy=+10 give asin(0.707)=π/4; the tap is below and left, so π-π/4 gives 135 degrees.
            if (distance <= radius) {
                //角度
                double targetArc = Math.abs(touchY - centerY) / distance;
                double yArc = Math.asin(targetArc);
                // A tap exactly on the horizontal line to the left of the center maps to 180
                // degrees.
                if (touchY == centerY) {
                    if (touchX < centerX) {
                        yArc = Math.PI;
                    }
                } else if (touchY > centerY) {
                    if (touchX < centerX) {
                        yArc = Math.PI - yArc;
                    }
                } else {
                    if (touchX > centerX) {
                        yArc = Math.PI * 2 - yArc;
                    } else {
                        yArc = Math.PI + yArc;

                    }
                }
                arc = yArc * 360 / (Math.PI * 2);

            }

            int seekArc = margin * models.size() / 2;
            // slices are drawn clockwise starting at 30 degrees
            int sweepAngle = 30;

            int index = 0;
            for (ChartModel chartModel:models) {

                // Each slice's sweep is proportional to its value. Example: values 1, 1 and 2
                // (total 4) sweep 90, 90 and 180 degrees.
                float sweepArc = chartModel.getItemValue() * 360 / total;
                arcPaint.setStyle(Paint.Style.FILL);
                arcPaint.setColor(ColorUtil.getColorById(getContext(),colors[(index)%10]));
                rect.set(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
                canvas.drawArc(rect,sweepAngle,sweepArc,true,arcPaint);
                // The same arc is drawn again with the white stroke paint, outlining each slice so
                // neighbors stay apart.
                canvas.drawArc(rect,sweepAngle,sweepArc,true,linePaint);


                // arc stays -1 when the tap lies outside the circle, which clears the selection. A
                // later slice that also matches replaces an earlier one.
                if (arc > 0){
                    // A slice that runs past 360 wraps around. Example: start 300 with sweep 90
                    // covers 300 to 360 and 0 to 30, so a tap at 10 degrees selects it.
                    if (sweepAngle + sweepArc  >= 360){
                        if ((arc >= sweepAngle && arc <= 360) || (arc <= sweepAngle + sweepArc  - 360)){
                            selectChartModel = chartModel;
                        }
                    }else {
                        if (arc >= sweepAngle  && arc <= sweepAngle + sweepArc ){
                            selectChartModel = chartModel;
                        }
                    }


                }

                // The next start is truncated to an int and then wrapped once. Example with 1, 1,
                // 2: the starts are 30, 120 and 210, and after the last slice the value is 390,
                // which wraps to 30.
                sweepAngle = (int)(sweepAngle + chartModel.getItemValue() * 360 / total);
                sweepAngle = sweepAngle>=360?sweepAngle-360:sweepAngle;
                index++;
            }
        }


        // The tooltip box is centered, as wide as the text plus 5dp on each side, and 48dp tall.
        // The people_statics title goes above the center and the name:value(percent%) line below
        // it; str is measured only to size the box.
        if (selectChartModel != null) {
            String str = selectChartModel.getItemName() + ":" + selectChartModel.getItemValue() + "(" + StringUtil.getFormatDouble2(selectChartModel.getItemValue() * 100 / total) + "%)";
            float length = textPaint.measureText(str);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float toastMargin = ScreenUtils.dip2px(getContext(), 5);
            float toastRoundRadis = ScreenUtils.dip2px(getContext(), 4);
            float toastLeft = centerX - length / 2 - toastMargin;
            float toastRight = centerX + length / 2 + toastMargin;
            float toastTop = centerY - ScreenUtils.dip2px(getContext(), 24);
            float toastBottom = centerY + ScreenUtils.dip2px(getContext(), 24);
            rect.set(toastLeft, toastTop, toastRight, toastBottom);
            canvas.drawRoundRect(rect, toastRoundRadis, toastRoundRadis, toastPaint);
            canvas.drawText(getContext().getString(R.string.people_statics), toastLeft + toastMargin, centerY - ScreenUtils.dip2px(getContext(), 6), textPaint);
            canvas.drawText(selectChartModel.getItemName() + ":" + selectChartModel.getItemValue() + "(" + StringUtil.getFormatDouble2(selectChartModel.getItemValue() * 100 / total) + "%)", toastLeft + toastMargin, centerY + ScreenUtils.dip2px(getContext(), 14), textPaint);
        }

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN calls performClick for accessibility. Returning true for every event keeps
        // the gesture stream coming, so the detector also receives the up event it needs to detect
        // a tap.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            performClick();
        }
        gestureDetectorCompat.onTouchEvent(event);
        return true;
    }

    /**
     * Only records the tap and asks for a redraw; the selection itself is worked out in onDraw.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            touchX = e.getX();
            touchY = e.getY();
            invalidate();
            return false;
        }
    }
}
