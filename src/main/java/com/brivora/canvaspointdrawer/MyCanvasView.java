/*
 * Draws an energy-usage chart over a scaled background image, reading its data and layout values
 * from a GlobalVariable object that setGlobalVariable can replace. On each onDraw, gv.ChartMode
 * selects one of four layouts. Mode 0 shows hourly bars with a cumulative line up to the current
 * hour. Modes 1, 2 and 3 show day, week and month bars with a moving-average line and two-part
 * date labels. onDraw also writes back into the shared object: the view size, grid line positions
 * (mode 0 only) and the KW/TKW axis scale values. It draws mBitmap, which onSizeChanged creates.
 */
package com.brivora.canvaspointdrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class MyCanvasView extends View {

    /**
     * Default instance until setGlobalVariable swaps in the shared one; onDraw reads only through
     * this field.
     */
    private GlobalVariable gv = new GlobalVariable();
    /**
     * These fields are copied from the default instance when the view is constructed, so a later
     * setGlobalVariable call does not change them; onDraw reads gv directly instead.
     */
    int ChartMode = gv.getChartMode();					//圖表畫面旗標
    int BTConnect = gv.getBTConnect();					//偵測是否已有連接旗標
    int Link = gv.getBTLink();							//連線狀態
    float Voltage = gv.getVoltage();					//電壓變數
    float Amp = gv.Amp;								//電流變數
    float Watt = gv.getWatt();							//瓦特變數
    float TodayWhr = gv.getTodayWhr();					//今日耗電度數
    /**
     * Local copy of the cumulative hourly readings; onDraw fills indices 0 to 25, and the hourly
     * chart uses 0 to 23.
     */
    float[] HourWhr = new float[30];

    private Bitmap background;

    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;
    private Path mPath;
    private Paint   mPaint;
    private Paint circlePaint;
    private Path circlePath;
    Context context;
    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public MyCanvasView(Context c, AttributeSet attrs ) {
        super(c, attrs );
        context = c;

        // we set a new Path
        mPath = new Path();
        // and we set a new Paint with the desired attributes
        mBitmapPaint = new Paint(Paint.DITHER_FLAG );

        // Black 4 px outline paint used only for circlePath.
        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLACK);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(4f);


        // Green, 12 px, round-capped stroke used only for mPath.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);


        // Decoded once here; onDraw scales it to the current view size on every frame.
        background = BitmapFactory.decodeResource(getResources(), R.drawable.aaaaa);

    }


    /**
     * Replaces the object every part of onDraw reads and writes; it should be called before the
     * first draw so the chart shows the shared data.
     */
    public void setGlobalVariable(GlobalVariable share){
        gv = share;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recreated at each size change, so anything drawn into the previous bitmap is discarded;
        // the view's full size is used so it lines up with the background.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap );
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        /*************原始資料*****************/
        for(int f=0; f<=25;f++){
            // Takes a fresh copy on every draw, so changes to gv.HourWhr appear at the next
            // invalidate.
            HourWhr[f] = gv.HourWhr[f];
        }

        /****************執行繪圖  <時> 圖********************/
        float MaxWhr = 0;
        int dWidth = getWidth();
        int dHeight = getHeight();
        // Publishes the measured size back to the shared object for other code to use.
        gv.Width = dWidth;
        gv.Height = dHeight;
        float[] HourUnit = new float[30];
        float MaxUnit = 0;

        // A new scaled bitmap is created on each draw to fit the current width and height.
        Bitmap res = Bitmap.createScaledBitmap(this.background,getWidth(),getHeight(),true);

        // Layer order: background, offscreen bitmap, paths, then the chart. Each layer covers the
        // one before it.
        canvas.drawBitmap(res, 0, 0, mBitmapPaint);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(circlePath, circlePaint);


        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);

        //時間 Line
        Calendar mCal = Calendar.getInstance();
        // Hour of day 0 to 23; the cumulative line in mode 0 stops before this hour.
        int hour = mCal.get(Calendar.HOUR_OF_DAY);


        paint.setStrokeWidth(12);
        paint.setTextSize(30);
        paint.setColor(Color.BLUE);

        int dw1 = 0;
        // Grid spacing: below 500 it comes from the view height, e.g. dHeight 1080 gives (1080 -
        // 280) / 4 = 200 px. Otherwise it uses DrawHeight, e.g. 930 gives 812 / 4 = 203 px.
        if(gv.DrawHeight <500) {
            dw1 = (dHeight - 280)/4;
        } else {
            dw1 = (gv.DrawHeight -118)/4;
        }

        if (gv.ChartMode ==0) {

            //畫4線
            int bkc = 0;
            // Gray grid lines run from DrawStartY down to the bottom in dw1 steps. Only mode 0
            // records positions: the first four y values go to bKW4 (top) down to bKW1, and later
            // lines are not recorded.
            for (int i = gv.DrawStartY; i < dHeight; i = i + dw1) {
                paint.setStrokeWidth(dWidth/200);
                paint.setColor(Color.parseColor("#BEBEBE"));  // gray
                canvas.drawLine(20, i, dWidth - 20, i, paint);
                if(bkc == 0)gv.bKW4 = i;
                if(bkc == 1)gv.bKW3 = i;
                if(bkc == 2)gv.bKW2 = i;
                if(bkc == 3)gv.bKW1 = i;
                bkc++;
            }


            // X axis labels are even hours 2, 4, ... with dw = (dWidth - 120) / 12 px per step,
            // e.g. 80 px at width 1080. Label 12 gets a full-height red line and larger text; the
            // others get a short tick.
            int w = 2;
            int dw = (dWidth - 120) / 12;
            paint.setStrokeWidth(dWidth/160);
            paint.setColor(Color.RED);
            canvas.drawLine(10, dHeight - 40, dWidth - 120, dHeight - 40, paint);
            for (int i = 55; i < dWidth - 120; i = i + dw) {
                if (w == 12) {
                    paint.setStrokeWidth(dWidth/160);
                    paint.setColor(Color.RED);
                    canvas.drawLine(i, gv.DrawStartY - 30, i, dHeight - 30, paint);

                    paint.setStrokeWidth(12);
                    paint.setTextSize(40);
                    paint.setColor(Color.RED);
                    canvas.drawText(String.valueOf(w), i - 20, dHeight - 4, paint);
                } else {
                    paint.setStrokeWidth(3);
                    paint.setColor(Color.RED);
                    canvas.drawLine(i, dHeight - 50, i, dHeight - 38, paint);

                    paint.setStrokeWidth(12);
                    paint.setTextSize(36);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(String.valueOf(w), i - 13, dHeight - 4, paint);

                }
                w = w + 2;
            }



            // hourly consumption is the difference between consecutive cumulative readings
            for (int i = 1; i < 24; i++) {

                // Hourly use is the rise of the cumulative reading, e.g. 3.2 then 3.5 gives 0.3. A
                // drop clamps to 0. HourUnit[0] stays 0 and is not drawn.
                HourUnit[i] = HourWhr[i] - HourWhr[i - 1];
                if (HourUnit[i] < 0) HourUnit[i] = 0;
                if (HourUnit[i] > MaxUnit) MaxUnit = HourUnit[i];
                if (HourWhr[i] > MaxWhr) MaxWhr = HourWhr[i];
            }

            // Horizontal space per hour slot, e.g. (1080 - 125) / 24 ≈ 39.8 px.
            float wdt = (dWidth - 125) / 24.0f;
            // Pixels per unit, so that the tallest bar spans DrawHeight - 130 px. Example:
            // DrawHeight 930 and MaxUnit 0.8 give 1000 px per unit. While every total is still 0
            // the total line keeps to the base.
            float kw_hdt = ((float)gv.DrawHeight - 130) / MaxUnit;
            float kw2_hdt = MaxWhr > 0 ? ((float)gv.DrawHeight - 130) / MaxWhr : 0;
            // Totals scale: quarter steps of the largest cumulative value, one per grid line, from
            // TKW4 at the top line down to TKW1.
            gv.TKW4 = MaxWhr;
            gv.TKW3 = MaxWhr * 3 / 4;
            gv.TKW2 = MaxWhr * 2 / 4;
            gv.TKW1 = MaxWhr / 4;

            // Same quarter steps for the largest single-hour value, which the bars are scaled to.
            gv.KW4 = MaxUnit;
            gv.KW3 = MaxUnit * 3 / 4;
            gv.KW2 = MaxUnit * 2 / 4;
            gv.KW1 = MaxUnit / 4;

            for (int n = 1; n < 24; n++) {
                paint.setStrokeWidth(dWidth / 35);
                paint.setColor(Color.parseColor("#00A600"));
                // Bar n sits at n * wdt - (dWidth - 800) / 30 + 25; the shift uses integer
                // division, e.g. 280 / 30 = 9 at width 1080, so bar 1 is near x 55.8. Each bar
                // rises from dHeight - 50 by HourUnit[n] * kw_hdt.
                canvas.drawLine(n * wdt - (dWidth - 800) / 30 + 25 , dHeight - 50, n * wdt - (dWidth - 800) / 30 + 25, dHeight - HourUnit[n] * kw_hdt - 50, paint);

                // Only bars of 0.1 or more get a one-decimal value label above them.
                if(HourUnit[n] >= 0.1) {
                    paint.setTextSize(dWidth / 40);
                    paint.setColor(Color.parseColor("#004B97"));
                    String s = String.format("%.1f", HourUnit[n]);
                    canvas.drawText(s, n * wdt - (dWidth - 800) / 20 + 10, dHeight - HourUnit[n] * kw_hdt - 56, paint);
                }
            }

            // cumulative line up to the current hour
            int n1, n2, n3, n4;
            // The line starts near the first slot at the height of HourWhr[0]; n2/n4 always hold
            // the previous point.
            n2 = (int) (wdt - 15);
            n3 = (int) (dHeight - HourWhr[0] * kw2_hdt - 45);
            n4 = n3;

            // Draws one segment per completed hour, from the previous point to hour n, so nothing
            // is drawn when hour is 0 or 1.
            for (int n = 1; n < hour; n++) {
                paint.setStrokeWidth(dWidth / 150);
                paint.setColor(Color.parseColor("#F75000"));
                n1 =(int) (n * wdt  - 10) + ((dWidth - 800) / 50);
                n3 = (int) (dHeight - HourWhr[n] * kw2_hdt - 40);
                // Screen y grows downward, so n3 > n4 means the total fell; holding the previous
                // height keeps the line from dropping.
                if (n4 > 0 && n3 > n4) n3 = n4;
                canvas.drawLine(n1, n3, n2, n4, paint);
                n2 = n1;
                n4 = n3;

                paint.setTextSize(dWidth / 35);
                paint.setColor(Color.RED);
                // Only the newest point gets its total printed.
                if(n == hour - 1){
                    canvas.drawText(String.format("%.1f", HourWhr[n]), n1 - 30 , n3 - 17, paint);
                }
            }
        }



        if (gv.ChartMode ==1) {

            // Entry 0 is drawn at the right edge (wdd) and later entries step leftward by wdt.
            int DayCnt = gv.DayCount;

            //畫4線
            for (int i = gv.DrawStartY; i < dHeight; i = i + dw1) {
                paint.setStrokeWidth(dWidth/200);
                paint.setColor(Color.parseColor("#BEBEBE"));  // gray
                canvas.drawLine(20, i, dWidth - 20, i, paint);
            }

            if (DayCnt > 0) {
                paint.setStrokeWidth(dWidth/160);
                paint.setColor(Color.RED);
                canvas.drawLine(10, dHeight - 40, dWidth - 100, dHeight - 40, paint);



                MaxWhr = 0;
                for (int n = 0; n < DayCnt; n++) {
                    if (gv.DayWhr[n] > MaxWhr) MaxWhr = gv.DayWhr[n];
                }

                // Bars take two thirds of each slot. For example, width 1080 and 30 days give wpn
                // = 935 / 45 ≈ 20.8, wdd ≈ 924.6 and wdt ≈ 30.1.
                float wpn = (dWidth - 145) / (float)(DayCnt * 1.5);
                float wdd = (dWidth - 145) - (wpn / 2 );
                float wdt = (wdd - wpn) / DayCnt;
                // Scale so the largest day spans DrawHeight - 180 px.
                float kw_hdt = ((float)gv.DrawHeight - 180) / MaxWhr;
                // Grid values are the raw maximum divided by 1000, in quarter steps for the four
                // lines.
                gv.KW4 = MaxWhr / 1000.0f;
                gv.KW3 = (MaxWhr * 3) / 4000.0f;
                gv.KW2 = (MaxWhr * 2) / 4000.0f;
                gv.KW1 = MaxWhr / 4000.0f;

                // Label stride: every day up to 10 days, otherwise one label per DayCnt / 10
                // entries, e.g. 30 days labels entries 0, 3, 6, and so on.
                float dvr = DayCnt / 10.0f;
                if(dvr < 1)dvr = 1;

                for (int n = 0; n < DayCnt; n++) {
                    paint.setStrokeWidth(wpn);
                    paint.setColor(Color.parseColor("#00A600"));
                    canvas.drawLine(wdd - (n * wdt), dHeight - 50, wdd - (n * wdt), dHeight - gv.DayWhr[n] * kw_hdt - 45, paint);

                    paint.setStrokeWidth(3);
                    paint.setColor(Color.RED);
                    canvas.drawLine(wdd - (n * wdt), dHeight - 40, wdd - (n * wdt), dHeight - 50, paint);
                }


                // moving average over cnt days
                float DaySum = 0;
                float x2 = 0, y2 = 0;
                // Window of 20 entries. DaySum starts as the sum of entries 0 to 19. Step n plots
                // the average of entries n to n + 19 at bar n, then slides by dropping n and
                // adding n + 20, so DayWhr is read up to index DayCnt + 19.
                int cnt = 20;
                for (int n = 0; n < cnt; n++) DaySum = DaySum + gv.DayWhr[n];
                paint.setStrokeWidth(dWidth / 150);
                paint.setColor(Color.RED);
                for (int n = 0; n < DayCnt; n++) {
                    float x1 = wdd - (n * wdt);
                    float y1 = dHeight - (DaySum / cnt) * kw_hdt - 50;
                    // Keeps the average line at least 50 px from the top.
                    if(y1 < 50)y1 = 50;
                    // At the first point x2 and y2 are still 0, so the first segment collapses to
                    // a single point.
                    if(x2 == 0)x2 = x1;
                    if(y2 == 0)y2 = y1;

                    canvas.drawLine(x1, y1, x2, y2, paint);
                    x2 = x1;
                    y2 = y1;

                    // Sliding update: one subtraction and one addition keep the window sum without
                    // re-adding all 20 entries.
                    DaySum = DaySum - gv.DayWhr[n] + gv.DayWhr[n + cnt];
                }



                for (int n = 0; n < DayCnt; n = (int) (n + dvr)) {
                    // Value labels appear only for entries of at least 1 and show the value
                    // divided by 1000 with one decimal.
                    if (gv.DayWhr[n] >= 1) {
                        paint.setTextSize(dWidth / 41);
                        paint.setColor(Color.parseColor("#004B97"));
                        String s = String.format("%.1f", (gv.DayWhr[n] / 1000.0f));
                        canvas.drawText(s, wdd-(n * wdt)-(dWidth-800)/20 - 20.0f, dHeight-gv.DayWhr[n]*kw_hdt-56, paint);
                    }

                    paint.setTextSize(dWidth / 45);
                    paint.setColor(Color.parseColor("#0080FF"));
                    // The upper label is the hundreds pair of the date value and the lower one its
                    // last two digits, e.g. 51207 gives 12 and 7. One-digit labels shift 15 px
                    // left instead of 30 to stay centred on the bar.
                    String s = String.valueOf((gv.DayDate[n] % 10000) / 100);
                    if (((gv.DayDate[n] % 10000) / 100) < 10) {
                        canvas.drawText(s, (wdd - (n * wdt) - 15), dHeight - 15, paint);
                    } else {
                        canvas.drawText(s, (wdd - (n * wdt) - 30), dHeight - 15, paint);
                    }


                    paint.setTextSize(dWidth / 41);
                    paint.setColor(Color.DKGRAY);
                    s = String.valueOf(gv.DayDate[n] % 100);
                    canvas.drawText(s, (wdd - (n * wdt)), dHeight - 5, paint);

                }
            }
        }


        if (gv.ChartMode ==2) {

            // Same layout as the day chart, using the weekly arrays.
            int WeekCnt = gv.WeekCount;

            //畫4線
            for (int i = gv.DrawStartY; i < dHeight; i = i + dw1) {
                paint.setStrokeWidth(dWidth/200);
                paint.setColor(Color.parseColor("#BEBEBE"));  // gray
                canvas.drawLine(20, i, dWidth - 20, i, paint);
            }

            // With no weeks only a baseline is drawn, slightly lower than the one used with data.
            if (WeekCnt == 0) {
                paint.setStrokeWidth(4);
                paint.setColor(Color.RED);
                canvas.drawLine(10, dHeight - 35, dWidth - 100, dHeight - 35, paint);
            }

            if (WeekCnt > 0) {
                paint.setStrokeWidth(dWidth/160);
                paint.setColor(Color.RED);
                canvas.drawLine(10, dHeight - 40, dWidth - 100, dHeight - 40, paint);


                MaxWhr = 0;
                for (int n = 0; n < WeekCnt; n++) {
                    if (gv.WeekWhr[n] > MaxWhr) MaxWhr = gv.WeekWhr[n];
                }

                float wpn = (dWidth - 145) / (WeekCnt * 1.5f);
                float wdd = (dWidth - 145) - (wpn / 2);
                float wdt = (wdd - wpn) / WeekCnt;
                float kw_hdt = ((float)gv.DrawHeight - 180) / MaxWhr;
                gv.KW4 = MaxWhr / 1000.0f;
                gv.KW3 = (MaxWhr * 3) / 4000.0f;
                gv.KW2 = (MaxWhr * 2) / 4000.0f;
                gv.KW1 = MaxWhr / 4000.0f;

                // Label stride grows past 12 weeks, e.g. 24 weeks labels every second entry.
                float dvr = WeekCnt / 12.0f;
                if(dvr < 1)dvr = 1;

                for (int n = 0; n < WeekCnt; n++) {
                    paint.setStrokeWidth(wpn);
                    paint.setColor(Color.parseColor("#00A600"));
                    canvas.drawLine(wdd - (n * wdt), dHeight - 50, wdd - (n * wdt), dHeight - gv.WeekWhr[n] * kw_hdt - 50, paint);

                    paint.setStrokeWidth(3);
                    paint.setColor(Color.RED);
                    canvas.drawLine(wdd - (n * wdt), dHeight - 40, wdd - (n * wdt), dHeight - 50, paint);
                }

                // moving average over cnt weeks
                float DataSum = 0;
                float x2 = 0, y2 = 0;
                // Window of 10 weeks, updated the same way as the day average, so WeekWhr is read
                // up to index WeekCnt + 9.
                int cnt = 10;
                for (int n = 0; n < cnt; n++) DataSum = DataSum + gv.WeekWhr[n];
                paint.setStrokeWidth(dWidth / 150);
                paint.setColor(Color.RED);
                for (int n = 0; n < WeekCnt; n++) {
                    float x1 = wdd - (n * wdt);
                    float y1 = dHeight - (DataSum / cnt) * kw_hdt - 45;
                    // Clamps to 45 px here, matching the 45 px offset used in this mode's y
                    // formula.
                    if(y1 < 45)y1 = 45;
                    if(x2 == 0)x2 = x1;
                    if(y2 == 0)y2 = y1;

                    canvas.drawLine(x1, y1, x2, y2, paint);
                    x2 = x1;
                    y2 = y1;

                    DataSum = DataSum - gv.WeekWhr[n] + gv.WeekWhr[n + cnt];
                }


                for (int n = 0; n < WeekCnt; n = (int) (n + dvr)) {
                    if (gv.WeekWhr[n] >= 1) {
                        paint.setTextSize(dWidth / 40);
                        paint.setColor(Color.RED);
                        // Printed with default float formatting rather than one decimal, e.g. 2500
                        // gives 2.5.
                        String s = String.valueOf(gv.WeekWhr[n] / 1000);
                        canvas.drawText(s, wdd - (n * wdt) - (dWidth - 800) / 20 - 12, dHeight - gv.WeekWhr[n] * kw_hdt - 56, paint);
                    }

                    paint.setTextSize(dWidth / 45);
                    paint.setColor(Color.parseColor("#0080FF"));
                    // Date labels split the value the same way as in the day chart; two-digit
                    // upper labels shift 32 px left.
                    String s = String.valueOf((gv.WeekDate[n] % 10000) / 100);
                    if (((gv.WeekDate[n] % 10000) / 100) < 10) {
                        canvas.drawText(s, (wdd - (n * wdt) - 15), dHeight - 15, paint);
                    } else {
                        canvas.drawText(s, (wdd - (n * wdt) - 32), dHeight - 15, paint);
                    }


                    paint.setTextSize(dWidth / 40);
                    paint.setColor(Color.DKGRAY);
                    s = String.valueOf(gv.WeekDate[n] % 100);
                    canvas.drawText(s, (wdd - (n * wdt)), dHeight - 5, paint);

                }
            }
        }


        if (gv.ChartMode ==3) {

            int MonthCnt = gv.MonthCount;

            //畫4線
            for (int i = gv.DrawStartY; i < dHeight; i = i + dw1) {
                paint.setStrokeWidth(dWidth/200);
                paint.setColor(Color.parseColor("#BEBEBE"));  // gray
                canvas.drawLine(20, i, dWidth - 20, i, paint);
            }

            // With no months only a baseline is drawn.
            if (MonthCnt == 0) {
                paint.setStrokeWidth(4);
                paint.setColor(Color.RED);
                canvas.drawLine(10, dHeight - 35, dWidth - 100, dHeight - 35, paint);
            }

            if (MonthCnt > 0) {
                paint.setStrokeWidth(dWidth/160);
                paint.setColor(Color.RED);
                canvas.drawLine(10, dHeight - 40, dWidth - 100, dHeight - 40, paint);

                MaxWhr = 0;
                for (int n = 0; n < MonthCnt; n++) {
                    if (gv.MonthWhr[n] > MaxWhr) MaxWhr = gv.MonthWhr[n];
                }

                float wpn = (dWidth - 145) / (MonthCnt * 1.5f);
                float wdd = (dWidth - 145) - (wpn / 2);
                float wdt = (wdd - wpn) / MonthCnt;
                float kw_hdt =  ((float)gv.DrawHeight - 180) / MaxWhr;
                gv.KW4 = MaxWhr / 1000.0f;
                gv.KW3 = (MaxWhr * 3) / 4000.0f;
                gv.KW2 = (MaxWhr * 2) / 4000.0f;
                gv.KW1 = MaxWhr / 4000.0f;

                float dvr = MonthCnt / 10.0f;
                if(dvr < 1)dvr = 1;

                for (int n = 0; n < MonthCnt; n++) {
                    paint.setStrokeWidth(wpn);
                    paint.setColor(Color.parseColor("#00A600"));
                    canvas.drawLine(wdd - (n * wdt), dHeight - 50, wdd - (n * wdt), dHeight - gv.MonthWhr[n] * kw_hdt - 50, paint);

                    paint.setStrokeWidth(3);
                    paint.setColor(Color.RED);
                    canvas.drawLine(wdd - (n * wdt), dHeight - 40, wdd - (n * wdt), dHeight - 50, paint);
                }

                // moving average over cnt months
                float DataSum = 0;
                float x2 = 0, y2 = 0;
                // Window of 5 months, so MonthWhr is read up to index MonthCnt + 4.
                int cnt = 5;
                for (int n = 0; n < cnt; n++) DataSum = DataSum + gv.MonthWhr[n];
                paint.setStrokeWidth(dWidth / 150);
                paint.setColor(Color.RED);
                for (int n = 0; n < MonthCnt; n++) {
                    float x1 = wdd - (n * wdt);
                    // The average is truncated to a whole number before scaling, e.g. 1234.6 plots
                    // as 1234.
                    float y1 = dHeight - (int) (DataSum / cnt) * kw_hdt - 50;
                    if(y1 < 50)y1 = 50;
                    if(x2 == 0)x2 = x1;
                    if(y2 == 0)y2 = y1;

                    canvas.drawLine(x1, y1, x2, y2, paint);
                    x2 = x1;
                    y2 = y1;

                    DataSum = DataSum - gv.MonthWhr[n] + gv.MonthWhr[n + cnt];
                }




                // One label per MonthCnt / 10 entries once there are more than 10 months.
                for (int n = 0; n < MonthCnt; n = (int) (n + dvr)) {
                    if (gv.MonthWhr[n] >= 1) {
                        paint.setTextSize(dWidth / 38);
                        paint.setColor(Color.RED);
                        // Like the weekly label, this is the value divided by 1000 with default
                        // float formatting.
                        String s = String.valueOf(gv.MonthWhr[n] / 1000);
                        canvas.drawText(s, wdd - (n * wdt) - (dWidth - 800) / 15 - 6, dHeight - gv.MonthWhr[n] * kw_hdt - 56, paint);
                    }

                    paint.setTextSize(dWidth / 40);
                    paint.setColor(Color.parseColor("#0080FF"));
                    // Upper label is the date value divided by 10000, drawn left of the bar; the
                    // lower label is its hundreds pair, drawn right of it.
                    String s = String.valueOf(gv.MonthDate[n] / 10000);
                    canvas.drawText(s, wdd - (n * wdt) - (dWidth / 60), dHeight - 11, paint);

                    paint.setTextSize(dWidth / 35);
                    paint.setColor(Color.DKGRAY);
                    s = String.valueOf((gv.MonthDate[n] % 10000) / 100);
                    canvas.drawText(s, wdd - (n * wdt) + (dWidth / 60), dHeight - 3, paint);
                }
            }
        }
    }



}
