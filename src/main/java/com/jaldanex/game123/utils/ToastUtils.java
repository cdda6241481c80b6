/*
 * Keeps one shared Toast, so a new message replaces the one on screen instead of queueing behind
 * it. Text messages use the custom toast_layout view near the bottom of the screen. showToast(int)
 * reuses the previous toast's view if there is one, or else makes a standard toast. All toasts use
 * the application context.
 */
package com.jaldanex.game123.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldanex.game123.R;
import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

public class ToastUtils {
    private static Toast toast = null;

    public static void cancel(){
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void showBlackToast(String content) {
        // The toast made here only gives the next call something to cancel; it is replaced below
        // before anything is shown.
        if (toast == null) {
            toast = Toast.makeText(P_1_MyApplication_1_M.globalApp, content, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
        }
        LayoutInflater inflater = LayoutInflater.from(P_1_MyApplication_1_M.globalApp);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView toast_text = layout.findViewById(R.id.toast_text);
        toast_text.setText(content);
        toast = new Toast(P_1_MyApplication_1_M.globalApp);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Sits at the bottom of the screen, lifted by a y offset of 40 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.show();
    }

    public static void showToast(String txt) {
        showBlackToast(txt);
    }

    public static void showToast(int i) {
        if(toast != null) {
            View view = toast.getView();
            toast.cancel();
            toast = new Toast(P_1_MyApplication_1_M.globalApp);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            String text = String.valueOf(i);
            // If the old view has toast_text, only its text changes: showToast(5) after
            // showBlackToast("hi") shows the custom view with "5". Otherwise it falls back to
            // Toast.setText.
            TextView toast_text = view == null ? null : view.findViewById(R.id.toast_text);
            if (toast_text != null) {
                toast_text.setText(text);
            } else {
                toast.setText(text);
            }
        } else {
            String text = String.valueOf(i);
            toast = Toast.makeText(P_1_MyApplication_1_M.globalApp, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
