/*
 * A banner that slides in from above to show the logged-in account, with an image named by
 * login_type when one is given, then slides back out and hides itself. animation is attached in
 * the constructor; its end listener posts a task that sets animation2, and animation2's end sets
 * the view GONE. Sizes go through Util.getInt and text size through Util.getTextSize, so the raw
 * numbers below are inputs to those helpers.
 */
package com.melvonex.game.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LogindView extends LinearLayout {
    Animation animation;
    Animation animation2;

    public LogindView(Context context, String account, String login_type) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Moves from Util.getInt(context, 110) above its place to 20 below it over 1.5 seconds;
        // animation2 runs the same path in reverse.
        animation = new TranslateAnimation(0, 0, -Util.getInt(context, 110), 20);
        animation.setDuration(1500);
        animation2 = new TranslateAnimation(0, 0, 20, -Util.getInt(context, 110));
        animation2.setDuration(1500);
        // With a 3000 ms start offset, animation2 waits after it starts before it moves.
        animation2.setStartOffset(3000);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {

            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {

            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                // Sets animation2 through a Handler on the current thread's looper instead of
                // calling it directly from the listener.
                new Handler().postAtTime(new Runnable() {

                    @Override
                    public void run() {
                        setAnimation(animation2);
                    }
                }, 3000);


            }
        });
        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {

            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {

            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                // After sliding out, the banner no longer takes up layout space.
                setVisibility(View.GONE);
            }
        });
        setAnimation(animation);
        RelativeLayout layout = new RelativeLayout(context);
        int lpw = Util.getInt(context, 400);
        int lph = Util.getInt(context, 40);
        LayoutParams lp = new LayoutParams(lpw, lph);
        layout.setLayoutParams(lp);
        layout.setBackgroundResource(Util.getId(context, "drawable", "pc_logind_bg"));
        addView(layout);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // A fixed id so the text can be placed relative to the logo through RelativeLayout rules.
        int id_logo = 1001;
        int logoW = Util.getInt(context, 100);
        int logoH = Util.getInt(context, 25);
        RelativeLayout.LayoutParams rlBgParams = new RelativeLayout.LayoutParams(logoW, logoH);
        // This margin makes the left gap equal the vertical gap: if 40 and 25 come back unchanged,
        // (40 - 25) / 2 = 7 by integer division.
        rlBgParams.leftMargin = (lph - logoH) / 2;

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // A null or empty login_type adds no image view, and the text uses the id_logo rules and
        // the logo's margin. Otherwise a View with the login_type drawable is added, and the text
        // is centred horizontally.
        if (null == login_type || "".equals(login_type)) {
            textViewParams.addRule(RelativeLayout.RIGHT_OF, id_logo);
            textViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, id_logo);
            textViewParams.leftMargin = rlBgParams.leftMargin;
            textViewParams.bottomMargin = Util.getInt(context, -4);
        } else {
            View view = new View(context);
            view.setId(id_logo);
            view.setLayoutParams(rlBgParams);
            // login_type is used as the drawable name that Util.getId looks up.
            view.setBackgroundResource(Util.getId(context, "drawable", login_type));
            layout.addView(view);
            textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        textView.setLayoutParams(textViewParams);
        textView.setText(account);
        textView.setTextSize(Util.getTextSize(context, 18));
        textView.setTextColor(Color.WHITE);
        textView.setEllipsize(TextUtils.TruncateAt.END);// 超出范围就省略号标记
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(textView);
    }
}
