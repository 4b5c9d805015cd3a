/*
 * Checks each permission and asks the system only for the missing ones, answering once with a
 * combined Permission through a headless fragment that is added under a fixed tag.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions 2 (not served here): checks runtime permissions and asks Android for
 * the missing ones through a headless fragment of the activity, answering as an Observable.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsRequester";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** One answer for all the permissions: granted when every one of them is granted. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            final String name = TextUtils.join(", ", permissions);
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // With no permissions at all, this answers granted, where RxPermissions throws an
            // IllegalArgumentException.
            if (missing.isEmpty()) {
                emitter.onNext(new Permission(name, true));
                emitter.onComplete();
                return;
            }
            requester().request(missing.toArray(new String[0]), granted -> {
                emitter.onNext(new Permission(name, granted));
                emitter.onComplete();
            });
        });
    }

    private RequestFragment requester() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that forwards the system's permission answers. */
    public static class RequestFragment extends Fragment {

        interface Result {
            void onResult(boolean granted);
        }

        private final SparseArray<Result> pending = new SparseArray<>();
        private int lastCode;

        void request(String[] permissions, Result result) {
            lastCode = (lastCode + 1) & 0xff;
            pending.put(lastCode, result);
            requestPermissions(permissions, lastCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            Result result = pending.get(requestCode);
            if (result == null) {
                return;
            }
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onResult(granted);
        }
    }
}
