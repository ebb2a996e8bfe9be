/*
 * Hides the system bars of one activity's window and keeps them hidden. Construction posts a hide
 * and installs a listener on the window's decor view, and every system UI visibility change posts
 * another hide through the shared handler. Callers forward focus gains and volume key releases, so
 * those also trigger a hide.
 */
package com.bellebex.commonlib.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/***
 *	设置安卓虚拟键的显隐，如果隐藏，则监听显示情况并再次隐藏。
 *
 */

public class NavigationBar
{
    /**
     * Static, so all instances share it. Each constructor replaces it with a handler bound to the
     * constructing thread's looper, and the listener posts through whichever handler was created
     * last.
     */
    private static Handler sHandler;
    private Activity activity;
    public NavigationBar(Activity act) {
        activity = act;
        sHandler = new Handler();
        // Posted rather than called directly, so the first hide runs on a later pass of the
        // looper.
        sHandler.post(hideRunnable);
        UIChangeListener();
    }
    private Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run() {
            hide();
        }
    };
    private void UIChangeListener()
    {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                NavigationBar.sHandler.post(hideRunnable);
            }
        });
    }
    
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(hasFocus)
            hide();
    }
    
    public void onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            hide();
    }
    
    private void hide()
    {
        int systemUiVisibility;
        // KitKat and later use the fixed value 5894; earlier versions use the OR of the flags
        // listed below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            systemUiVisibility = 5894;
        else
           systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LOW_PROFILE);
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
    
}
