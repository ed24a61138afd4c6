package com.netease.mail.dealer.fragment;

import android.app.Fragment;
import android.content.Intent;

import com.netease.mail.dealer.config.ActivityResultUtil;

/**
 * A view-less fragment that starts an activity for a result and hands the result to a listener.
 */
public class ResultFragment extends Fragment {

    private ActivityResultUtil.OnActivityResultListener listener;

    public ResultFragment() {
    }

    public void startActivityForResult(int requestCode, Intent intent,
                                       ActivityResultUtil.OnActivityResultListener listener) {
        this.listener = listener;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultUtil.OnActivityResultListener l = listener;
        listener = null;
        if (l != null) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }
}
