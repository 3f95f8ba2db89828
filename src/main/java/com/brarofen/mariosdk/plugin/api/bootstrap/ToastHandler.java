/*
 * Shows toasts for messages sent to it, using the API's application context.
 */
package com.brarofen.mariosdk.plugin.api.bootstrap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;

final class ToastHandler extends Handler {

    ToastHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // 1001 gives a short toast and 1002 a long one, both showing msg.obj as text, so obj must
        // be non-null; other codes do nothing.
        switch (msg.what) {
            case 1001:
                Toast.makeText(WandouGamesApi.getAppContext(), msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                break;
            case 1002:
                Toast.makeText(WandouGamesApi.getAppContext(), msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
