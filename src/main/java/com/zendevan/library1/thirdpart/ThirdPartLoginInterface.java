/*
 * Declares starting a sign-in from an activity, signing out, forwarding activity results and
 * removing the callback.
 */
package com.zendevan.library1.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ThirdPartLoginInterface {
    void login(Activity activity);

    void logout(Context context);

    void handleActivityResult(int requestCode, int resultCode, Intent intent);

    void removeCallBack();
}
