/*
 * Paints a TextView's text with a vertical pink-to-orange gradient by setting a LinearGradient
 * shader on the view's Paint.
 */
package com.alnemex.app.HandlersAndHelpers;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import com.alnemex.app.R;

public class GradientHelper {

    public static void setGradient(Context context, TextView textView){
        // The gradient spans y=0 to y=100 pixels, and CLAMP keeps any text below 100 pixels
        // orange.
        Shader shader = new LinearGradient(0, 0, 0, 100, context.getResources().getColor(R.color.pink),
                context.getResources().getColor(R.color.guides_orange), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
    }

}
