/*
 * Builds and shows a long toast near the top of the screen, using the toast_layout resource with
 * msgInfo as its text; the constructor does both steps, so creating a GameToast displays it.
 */
package com.melvonex.game.android.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pepe.base.utils.ResUtil;

public class GameToast {

    Toast toast;

    public GameToast(Activity context, String msgInfo, boolean isEN) {

        LayoutInflater inflater = context.getLayoutInflater();
        // All layout and id lookups go by name through ResUtil; toast_layout_root from the
        // activity serves as the inflate parent.
        View layout = inflater.inflate(ResUtil.getResofR(context).getLayout("toast_layout"),
                (ViewGroup) context.findViewById(ResUtil.getResofR(context).getId("toast_layout_root")));

        TextView text = (TextView) layout.findViewById(ResUtil.getResofR(context).getId("text"));
        if (isEN) {
            ImageView image = (ImageView) layout.findViewById(ResUtil.getResofR(context).getDrawable("weixian"));
        }
        text.setText(msgInfo);

        toast = new Toast(context.getApplicationContext());
        // Sits 200 pixels below the top edge.
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }
}
