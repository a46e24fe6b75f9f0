// Working replacement, written from the app's calls, of RxPermissions: request(...) emits one Boolean, whether all
// the asked permissions are granted; missing ones are requested through a headless fragment of the activity.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                List<String> missing = new ArrayList<>();
                for (String p : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(p);
                    }
                }
                if (missing.isEmpty()) return Observable.just(true);
                // Before Android M this stub emits false for any permission still reported
                // missing, whereas RxPermissions treats every permission as granted there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return Observable.just(false);
                PublishSubject<Boolean> result = PublishSubject.create();
                requestFragment().ask(missing.toArray(new String[0]), result);
                return result;
            }
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /** Receives the answer to the permission request and reports whether all were granted. */
    public static class RequestFragment extends Fragment {
        private final List<PublishSubject<Boolean>> pending = new ArrayList<>();

        void ask(String[] permissions, PublishSubject<Boolean> result) {
            pending.add(result);
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != 42 || pending.isEmpty()) return;
            boolean all = grantResults.length > 0;
            for (int r : grantResults) {
                all &= r == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> result = pending.remove(0);
            result.onNext(all);
            result.onCompleted();
        }
    }
}
