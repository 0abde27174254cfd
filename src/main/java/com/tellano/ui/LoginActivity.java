/*
 * Base activity for login screens that reports its lifecycle to engine objects reached through
 * getInstance. Creation and destruction are announced to the controller's activity manager. Start,
 * stop and activity results are forwarded to the platform. Teardown first backs up the database
 * and shared preferences. Subclasses reach the support fragment manager through the protected
 * field, which is set in onCreate.
 */
package com.tellano.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;

public abstract class LoginActivity extends FragmentActivity {

    protected FragmentManager fragmentManager;

    /**
     * Tests a touch point against the decor view's size, widened by the window touch slop on every
     * side. For example, slop 16 and width 480 put x = 500 outside (500 > 496) but x = 490 inside.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decor.getWidth() + slop)) || (y > (decor.getHeight() + slop));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TellanoController.getInstance().getActivityManager().notifyLoginActivityCreate(this);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onDestroy() {
        // Backups run before the manager is told of destruction and before super.onDestroy tears
        // the activity down.
        TellanoController.getInstance().backupDatabase();
        TellanoController.getInstance().backupSharedPrefers();
        TellanoController.getInstance().getActivityManager().notifyLoginActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        TellanoPlatform.getInstance().onActivityStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        TellanoPlatform.getInstance().onActivityStop();
        super.onStop();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down press outside the window is consumed here, so the base Activity handling, which
        // may finish a window set to close on outside touch, never sees it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

}
