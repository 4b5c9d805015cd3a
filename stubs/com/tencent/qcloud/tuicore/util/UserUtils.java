package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.util.Log;

import com.tencent.qcloud.tuicore.TUILogin;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Stand-in for the app's TUIKit copy's UserUtils: keeps an object as a private file of the app
 * (Java serialisation).
 */
public class UserUtils {
    private static final UserUtils INSTANCE = new UserUtils();

    public static UserUtils getInstance() {
        return INSTANCE;
    }

    public void saveObject(Object object, String fileName) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                TUILogin.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e("UserUtils", "saveObject " + fileName, e);
        }
    }
}
