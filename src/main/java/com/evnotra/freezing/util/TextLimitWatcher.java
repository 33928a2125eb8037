/*
 * Updates a counter view after every edit to show the current length against maxLength, as in
 * (12/45). When the length is below minLength or above maxLength, only the number is drawn in
 * warnColor; with a minimum of 7, typing 3 characters shows (3/45) with the 3 highlighted.
 */
package com.evnotra.freezing.util;

import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * 限制文本输入长度的TextWatcher
 */
public class TextLimitWatcher extends BaseTextWatcher{

    private int maxLength = 45;
    private int minLength = 7;

    private TextView counterView = null;
    private int normalColor = Color.parseColor("#999999");
    private int warnColor = Color.parseColor("#FF668C");

    public TextLimitWatcher(TextView counterView,int maxLength,int minLength){
        // Rejects a null view or a maximum below the minimum; equal bounds are allowed. The field
        // defaults are always replaced here.
        if ((counterView == null) || maxLength < minLength) {
            throw new IllegalArgumentException("非法参数");
        }

        this.counterView = counterView;
        this.maxLength = maxLength;
        this.minLength = minLength;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length()<minLength||s.length()>maxLength){
            int [] colors = {normalColor,warnColor,normalColor};
            SpannableStringBuilder styledText=TextSpanUtils.buildColoredText(
                    colors, new String[]{"(",String.valueOf(s.length()),"/"+maxLength+")"});
            counterView.setText(styledText);
        }else{
            counterView.setText("("+s.length()+"/"+maxLength+")");
        }
    }
}
