// Stand-in for RxPermissions (not served): emits once whether all permissions are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Called with no API-level check, whereas the library treats every permission as
            // granted before Android 6.0, where checkSelfPermission does not exist.
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return Observable.just(true);
        return Observable.create(emitter -> {
            Asker asker = new Asker();
            asker.emitter = emitter;
            activity.getFragmentManager().beginTransaction().add(asker, Asker.TAG).commitNow();
            asker.requestPermissions(missing.toArray(new String[0]), Asker.REQUEST_CODE);
        });
    }

    /** Headless fragment that receives the system's answer. */
    public static class Asker extends Fragment {
        public static final String TAG = "RxPermissions.Asker";
        public static final int REQUEST_CODE = 42;
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            emitter.onNext(all);
            emitter.onComplete();
        }
    }
}
