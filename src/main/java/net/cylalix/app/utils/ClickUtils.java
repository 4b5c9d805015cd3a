/*
 * Wraps a view's clicks in a throttled RxBinding stream that runs a callback, so repeated taps
 * within 1.5 s trigger the action once.
 */
package net.cylalix.app.utils;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observer;

public class ClickUtils {

    public interface  ClickCallBack{
        void doWhat();
    }
    public  static void clickView(View view, final ClickCallBack callBack){
        // throttleFirst passes the first click and drops the rest for 1500 ms; clicks at 0, 800
        // and 1600 ms run the callback at 0 and at 1600.
        RxView.clicks(view).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                if (callBack!=null){
                    // An exception from the action would end the subscription and the view
                    // would no longer respond to clicks.
                    try {
                        callBack.doWhat();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
