package com.netease.mail.dealer.config;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import com.netease.mail.dealer.fragment.ResultFragment;

/**
 * ActivityResult相关功能
 */
public class ActivityResultUtil {

    /**
     * Activity结果回调
     */
    public interface OnActivityResultListener {
        /**
         * startActivityForResult 的接口
         *
         * @param requestCode 发起请求时的 request code
         * @param resultCode  返回的resultCode
         * @param data        返回的data
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
    /**
     * 带返回值启动Activity
     *
     * @param context        启动的Activity
     * @param requestCode    返回码
     * @param intent         请求值
     * @param listener       回调
     */
    public static void startActivityForResult(Context context, int requestCode,
                                              Intent intent, OnActivityResultListener listener) {
        //不允许在application中使用
        if (!(context instanceof Activity)) {
            // Only an Activity can host the ResultFragment. Any other Context, such as the
            // application, returns silently and the listener is never called.
            return;
        }
        Activity activity = (Activity) context;
        // One ResultFragment is reused per Activity, found by tag, so repeated calls do not stack
        // fragments.
        ResultFragment fragment = findResultFragment(activity);
        if (fragment == null) {
            fragment = new ResultFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(fragment, "ActivityUtil").commitAllowingStateLoss();
            // The add is flushed here so the fragment is already attached before
            // startActivityForResult is called on it below.
            fragmentManager.executePendingTransactions();
        }
        fragment.startActivityForResult(requestCode, intent, listener);
    }
    /**
     * @param activity 查找的Activity
     * @return 返回 ResultFragment
     */
    private static ResultFragment findResultFragment(Activity activity) {
        // The tag must match the one used when adding. This returns null until the first call for
        // this Activity.
        return (ResultFragment) activity.getFragmentManager().findFragmentByTag("ActivityUtil");
    }
}
