/*
 * Draws text with an outline by keeping a hidden second TextView built from the same attributes
 * and drawing it underneath the normal text. Layout params, measuring and layout are mirrored onto
 * that twin, and its text is brought in line with this view's text during each measure pass. On
 * each draw, init restyles the twin's paint into a thick fill-and-stroke in the stroke color; the
 * twin is drawn first and the regular text is painted over it, so only the widened edge shows as
 * the outline.
 */
package com.pritatix.sdk.plug.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.sdk.plug.refinedoperation_v2.R;

/**
 * 自定义TextView，支持添加 描边
 */

public class StrokeTextView extends TextView {

    /**
     * Hidden twin that is never added to a parent, so this view has to drive its params, measure,
     * layout and drawing by hand.
     */
    private TextView backGroundText = null;

    private int mStrokeColor = Color.WHITE;
    private float mStrokeWidth = 0.0f;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            //加载参数
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            // A width of 0 draws no visible outline.
            mStrokeColor = a.getColor(R.styleable.StrokeTextView_strokeColor, Color.WHITE);
            mStrokeWidth = a.getDimension(R.styleable.StrokeTextView_strokeWidth, 0.0f);
            a.recycle();
        }

        // The twin gets the same attrs and defStyle, so its text size, padding and typeface match
        // and both text runs line up exactly.
        backGroundText = new TextView(context, attrs, defStyle);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        //使用后台Text进行排版
        backGroundText.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        CharSequence charSequence = backGroundText.getText();
        // Text is copied only when it differs from the twin's, e.g. after setText("12") the twin
        // keeps its old text until the next measure pass.
        if (charSequence == null || (!charSequence.equals(getText()))) {
            //对控件内容进行判断，如果控件内容改变，同步前台后台的内容
            backGroundText.setText(getText());
            postInvalidate();//强制进行重绘

        }
        //对后台控件进行测量
        backGroundText.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //使后台控件的排版和控件排版一致
        backGroundText.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //设置描边

        init();
        //先绘制后台控件，这样就显示在后面
        backGroundText.draw(canvas);
        //绘制本来控件的内容
        super.onDraw(canvas);

    }


    public void init() {
        TextPaint paint = backGroundText.getPaint();
        paint.setStrokeWidth(mStrokeWidth);
        // FILL_AND_STROKE widens each glyph by the stroke width, so the twin's text pokes out past
        // the foreground glyphs.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        backGroundText.setTextColor(mStrokeColor);
        // Gravity is copied so the outline stays aligned if this view's gravity changes after
        // construction.
        backGroundText.setGravity(getGravity());

    }
}
