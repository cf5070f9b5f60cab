/*
 * Plays the given haptic feedback constant on the touched view at each ACTION_DOWN.
 */
package com.obvotec.ontime.utils;

import android.view.MotionEvent;
import android.view.View;

public class HapticTouchListener implements View.OnTouchListener {

    private final int feedbackType;

    public HapticTouchListener(int feedbackType) {
        this.feedbackType = feedbackType;
    }

    public int getFeedbackType(){
        return feedbackType;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            v.performHapticFeedback(getFeedbackType());
        }
        // Returning false lets the view's own touch handling, such as clicks, still run.
        return false;
    }
}
