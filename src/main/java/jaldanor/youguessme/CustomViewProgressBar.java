/*
 * Compound view that inflates a layout holding a spinner image and shows it rotating while work is
 * active. setProgress(true) makes the container visible and starts a 500 ms full turn around the
 * image's centre. When each turn ends, it starts again for as long as the image's tag holds true.
 * setProgress(false) stores false in the tag, stops the animation and hides the container. Every
 * constructor calls init, so the child views exist before setProgress can use them.
 */
package jaldanor.youguessme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CustomViewProgressBar extends LinearLayout {

    View rootView;

    ImageView imageProgressbar;
    RelativeLayout layoutProgress;

    RotateAnimation animation;

    public CustomViewProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public CustomViewProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CustomViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomViewProgressBar(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context)
    {
        rootView = inflate(context, R.layout.custom_view_progress_bar, this);
        imageProgressbar=this.findViewById(R.id.imageProgressbar);
        layoutProgress=this.findViewById(R.id.layoutProgress);
    }
    public void setProgress(boolean isActive)
    {

        // The tag carries the active flag that the end listener reads, so it is stored before the
        // animation starts or stops.
        imageProgressbar.setTag(isActive);
        if(isActive)
        {
            layoutProgress.setVisibility(View.VISIBLE);

            // Pivot values of 0.5 relative to the view put the rotation centre in the middle of
            // the image.
            animation = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // keep rotating while the progress is still active
                    if((boolean)imageProgressbar.getTag()) {
                        // Restarting the same animation on each end gives a continuous spin
                        // without a repeat count.
                        imageProgressbar.startAnimation(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageProgressbar.startAnimation(animation);
        }
        else
        {
            // The animation is null until the first active call, so deactivating first only hides
            // the layout.
            if(animation!=null) {
                animation.cancel();
                animation.reset();
            }
            // GONE also frees the space the progress layout took in its parent.
            layoutProgress.setVisibility(View.GONE);
        }

    }
}
