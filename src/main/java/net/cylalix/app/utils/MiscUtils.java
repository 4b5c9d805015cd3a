/*
 * Groups several unrelated helpers: building notification builders on a high-importance channel,
 * shrinking and rotating bitmaps, turning files into content URIs, checking whether an activity is
 * gone, and launching the package installer for a downloaded APK. The notification helper is the
 * only instance method and caches a NotificationManager in a field, while the rest are static. The
 * URI and installer helpers both build the FileProvider authority from the APPLICATION_ID
 * preference plus ".fileprovider", so that authority must match a provider the app declares. On
 * Android O and later, installing from a BaseActivity goes through PermissionsUtil, and a static
 * flag blocks overlapping installs.
 */
package net.cylalix.app.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import net.cylalix.app.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.ui.BaseActivity;

public class MiscUtils {
    /**
     * Looked up on the first call at API 26+ and reused by later calls on the same instance.
     */
    private NotificationManager manager;

    public NotificationCompat.Builder getNotificationBuilder(Context mContext) {
        NotificationCompat.Builder builder;
        //新增通知栏通道,提升优先级
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (manager == null) {
                manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            //创建唯一的通知渠道以id为依据，名称会会显示，重要性是设置通知的弹出级别,但是已经设置过的渠道不能改变这些状态
            String channelId = getChannelId(mContext, manager);
            builder = new NotificationCompat.Builder(mContext, channelId);
        } else {
            // Before API 26 there are no notification channels, so the builder gets a null channel
            // id.
            builder = new NotificationCompat.Builder(mContext, (String) null);
        }
        return builder;
    }

    private String getChannelId(Context mContext, NotificationManager mNotificationManager) {
        // The channel id is the stored VERSION_CODE, so no saved value gives "0". A new code gives
        // a new channel, while a repeated id leaves the existing channel's importance and sound
        // settings as they already are.
        String channelId = String.valueOf(EyuPreference.I().getInt("VERSION_CODE",0));
        CharSequence channelName = mContext.getResources().getString(R.string.app_name)+"通知";
        String channelDescription = "收到新消息时使用的消息类别";
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.enableVibration(false);
        // A null sound plus disabled vibration makes this high-importance channel pop up silently.
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mNotificationManager.createNotificationChannel(channel);
        return channel.getId();
    }

    /**
     * Resize the given bitmap to fit the given dimension by keeping its aspect
     * ratio. If the dimension is smaller than the given dimension, it remains
     * unchanged.
     *
     * @param input     The input {@link android.graphics.Bitmap} object
     * @param maxWidth  The given maximum width
     * @param maxHeight The given maximum height
     * @return An output {@link android.graphics.Bitmap} object
     */
    public static Bitmap resizeBitmap(final Bitmap input, int maxWidth,
                                      int maxHeight) throws OutOfMemoryError {
        // Orientation 0 means scale only, never rotate.
        return resizeBitmap(input, maxWidth, maxHeight, 0);
    }

    private static Bitmap resizeBitmap(final Bitmap input, int maxWidth,
                                       int maxHeight, int orientation) throws OutOfMemoryError {
        int srcWidth = input.getWidth();
        int srcHeight = input.getHeight();

        // switch width and height if rotated
        if (orientation == 90 || orientation == 270) {
            // After a quarter turn the output width comes from the source height, so the limits
            // are swapped before the size comparison.
            int i = maxHeight;
            maxHeight = maxWidth;
            maxWidth = i;
        }

        boolean scale = srcWidth > maxWidth || srcHeight > maxHeight;

        float outWidth = srcWidth;
        float outHeight = srcHeight;

        if (scale) {
            // The smaller ratio keeps the aspect ratio while fitting both limits: 4000x3000 into
            // 1000x1000 gives min(0.25, 0.333) = 0.25, so the result is 1000x750, with the int
            // casts truncating fractional pixels.
            float ratio = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
            outWidth = (int) (srcWidth * ratio);
            outHeight = (int) (srcHeight * ratio);
        }

        if (scale || orientation != 0) {
            Bitmap output = null;
            if (orientation == 0) {
                output = Bitmap.createScaledBitmap(input, (int) outWidth,
                        (int) outHeight, true);
            } else {
                Matrix matrix = new Matrix();
                // Scale factors come from the truncated output size and are applied before the
                // rotation; createBitmap sizes the result to the rotated bounds.
                matrix.postScale(outWidth / srcWidth, outHeight / srcHeight);
                matrix.postRotate(orientation);
                output = Bitmap.createBitmap(input, 0, 0, srcWidth, srcHeight,
                        matrix, true);
            }
            return output;
        } else {
            // With no scaling and no rotation the same Bitmap object is returned, so callers that
            // recycle the result also recycle the input.
            return input;
        }
    }

    public static Uri getCameraUri(Context mContext, File f) {
        String applicationId = EyuPreference.I().getString("APPLICATION_ID", "");
        String authority = applicationId + ".fileprovider";
        return getCameraUri(mContext, authority, f);
    }

    public static Uri getCameraUri(Context mContext, String authority, File f) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(mContext, authority, f);
        } else {
            fileUri = Uri.fromFile(f);
        }
        return fileUri;
    }

    public static boolean isDestroy(Activity mActivity) {
        // A null activity counts as destroyed; isDestroyed() is only consulted on API 17+, so
        // older versions rely on isFinishing() alone.
        return mActivity == null || mActivity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed());
    }
    /**
     * Guards against starting a second install while one is pending; reset once the installer is
     * started or not, on error, or in the permission result or its cancel.
     */
    private static boolean isInstall = false;
    public static void installApk(final Context mContext, String filePath) {
        if (filePath == null || isInstall) {
            return;
        }
        try {
            isInstall = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            final File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so on API 24+ the intent carries only the read
                // grant that lets the installer open the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String applicationId = EyuPreference.I().getString("APPLICATION_ID", "");
                Uri uri = FileProvider.getUriForFile(mContext, applicationId + ".fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mContext instanceof BaseActivity) {
                        // From Android O installing needs the install-packages permission; only
                        // BaseActivity contexts can request it, other contexts start the installer
                        // directly below and the system asks for it there.
                        PermissionsUtil.requestInstall(((FragmentActivity) mContext), new PermissionsUtil.RequestListener() {
                            @Override
                            public void onResult(boolean success) {
                                // Clears the guard first, then starts the installer only if some
                                // activity resolves the intent.
                                isInstall = false;
                                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, 0);
                                if (resInfoList.size() > 0) {
                                    mContext.startActivity(intent);
                                }
                            }

                            @Override
                            public void onCancel() {
                                isInstall = false;
                            }
                        });
                        // Returns with the guard still set; the permission callbacks are what
                        // clear it on this path.
                        return;
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // The pre-N branch adds NEW_TASK, which allows a non-Activity context to start the
                // installer.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            List<ResolveInfo> resInfoList = mContext.getPackageManager()
                    .queryIntentActivities(intent, 0);
            // Only starts when some app can handle the intent.
            if (resInfoList.size() > 0) {
                mContext.startActivity(intent);
            }
            // On the direct path the guard only spans this call, so it is cleared right after the
            // start attempt.
            isInstall = false;
        } catch (Throwable e) {
            e.printStackTrace();
            isInstall = false;
        }
    }
}
