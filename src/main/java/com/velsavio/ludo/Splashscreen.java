/*
 * Builds a static splash screen inside the container it is given. setup reads the screen height
 * and adds a centred square layer whose side equals that height. Four helpers then add image views
 * to that layer in a fixed order. Every size and vertical offset is a fraction of the screen
 * height, so the layout scales with the display. The static fields carry the activity, height and
 * layer from setup into the helpers, so setup must run before any of them.
 */
package com.velsavio.ludo;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class Splashscreen {
    private static Activity _activity;
    private static float _heightPixels;
    private static RelativeLayout _mainContainer;

    public static void setup(Activity theActivity, RelativeLayout theMainContainer) {
        _activity = theActivity;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        theActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        _heightPixels = displayMetrics.heightPixels;

        _mainContainer = new RelativeLayout(_activity);
        // With heightPixels 1920, for example, the layer is 1920 by 1920 and centred both ways.
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams((int)(_heightPixels), (int)(_heightPixels));
        containerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerLp.addRule(RelativeLayout.CENTER_VERTICAL);
        _mainContainer.setLayoutParams(containerLp);

        theMainContainer.setBackgroundColor(Color.rgb(0, 37, 76));

        theMainContainer.addView(_mainContainer);

        // Views added later draw on top, so this order sets the stacking: the logo first, then the
        // dice, with the dice effect above the dice.
        setupLudoIcon();
        setupSpinAnimation();
        setupVoiceChatIcon();
        setupVelsavioIcon();
    }

    private static void setupLudoIcon(){
        // For a height of 1920 this view is 384 pixels square and shifted up by 499.2 pixels from
        // the centre.
        ImageView ludo = createImageView("intro_background", (int)(_heightPixels / 5), (int)(_heightPixels / 5), _heightPixels*-0.26f);
        _mainContainer.addView(ludo);
    }

    private static void setupSpinAnimation(){
        Animation spinEffect;

        ImageView dice = createImageView("spinning_dice", (int)(_heightPixels / 12), (int)(_heightPixels / 12), 0);
        _mainContainer.addView(dice);

        ImageView dice_effect = createImageView("spinning_dice_effect", (int)(_heightPixels / 8), (int)(_heightPixels / 8), 0);
        _mainContainer.addView(dice_effect);
        // The pivot is half the effect's side, so it spins about its own centre: for a height of
        // 1920 the side is 240 and the pivot 120. Each full turn takes 1000 ms and repeats forever
        // at constant speed.
        spinEffect = new RotateAnimation(0.0f, 360.0f, (int)(_heightPixels*0.5f/8), (int)(_heightPixels*0.5f/8));
        spinEffect.setDuration(1000);
        spinEffect.setRepeatCount(Animation.INFINITE);
        spinEffect.setInterpolator(new LinearInterpolator());
        spinEffect.setFillAfter(true);
        dice_effect.startAnimation(spinEffect);
    }

    private static void setupVoiceChatIcon(){
        ImageView vc= createImageView("voicechat_splash_icon", (int)(_heightPixels / 4), (int)(_heightPixels / 4),_heightPixels*0.275f);
        _mainContainer.addView(vc);
    }

    private static void setupVelsavioIcon(){
        ImageView mc= createImageView("velsavio_logo", (int)(_heightPixels / 6.25f), (int)(_heightPixels / 6.25f),_heightPixels*0.425f);
        _mainContainer.addView(mc);
    }

    private static ImageView createImageView(String name,int width,int height, float yPos) {
        Resources resources = _activity.getResources();
        // getIdentifier returns 0 when no drawable has this name, and getDrawable then throws,
        // which ends setup.
        int resource = resources.getIdentifier(name, "drawable", _activity.getPackageName());

        ImageView iv = new ImageView(_activity);
        iv.setImageDrawable(resources.getDrawable(resource));
        RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(width, height);
        ivLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(ivLp);
        // The view has not been laid out yet, so setY works as a shift from its centred spot; zero
        // keeps it centred.
        iv.setY(yPos);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return iv;
    }
}
