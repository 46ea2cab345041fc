/*
 * Image view that plays a press animation on each click before running the caller's click
 * listener.
 */
package com.garriren.objects;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.garriren.R;

public class ImageViewButton extends AppCompatImageView {
    /**
     * Holds the last wrapper built by setOnClickListener.
     */
    private OnClickListener onClick;
    
    public ImageViewButton(Context context) {
        super(context);
    }

    public ImageViewButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wraps l in a listener that starts the press animation and then calls l. Only the wrapper is
     * registered with the view.
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener l) {
        // init onClick
        onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // apply animation
                ImageViewButton.this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.press_animation_image));

                // exec core code from user
                l.onClick(v);
            }
        };

        // register the wrapped listener
        super.setOnClickListener(onClick);
    }

}
