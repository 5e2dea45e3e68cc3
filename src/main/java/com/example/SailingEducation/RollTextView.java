/*
 * A text view that always reports itself as focused, so focus-dependent behaviour such as marquee
 * scrolling of single-line text keeps running even when the view does not actually hold focus.
 */
package com.example.SailingEducation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RollTextView extends AppCompatTextView {

    //调用一个参数的构造函数
    public RollTextView(Context context) {
        super(context);
    }

    //调用两个参数的构造函数
    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //调用三个参数的构造函数
    public RollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //表示获取到焦点return true，否则return false
    @Override
    public boolean isFocused() {
        return true;
    }
}
