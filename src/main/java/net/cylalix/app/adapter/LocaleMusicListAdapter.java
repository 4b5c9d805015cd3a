package net.cylalix.app.adapter;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.Audio;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Adapter rows for local audio files. Each row shows the name, the creation time and a formatted
 * size, a check mark when chosen, and an animated GIF while playing or preparing. The divider is
 * hidden only on the first row.
 */
public class LocaleMusicListAdapter extends CommonAdapter<Audio>{

    @Override
    protected void fillData(ViewHolder holder, int position) {
        View line = holder.getView(R.id.line);
        line.setVisibility(position==0?View.GONE:View.VISIBLE);
        Audio audio = dataList.get(position);
        TextView m_name = (TextView) holder.getView(R.id.m_name);
        TextView m_display_name = (TextView) holder.getView(R.id.m_display_name);
        ImageView m_check = (ImageView) holder.getView(R.id.m_check);
        GifImageView m_play = (GifImageView) holder.getView(R.id.m_play);
        m_name.setText(audio.getName());
        // The creation time is treated as seconds and multiplied by 1000L to get milliseconds.
        // Using a long keeps the product from overflowing int. The format uses the device's
        // default time zone and locale.
        String createtime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(audio.getCreateTime() * 1000L);
        // Three non-breaking spaces keep the date and the size apart when rendered through
        // Html.fromHtml.
        m_display_name.setText(Html.fromHtml(createtime +"&nbsp;&nbsp;&nbsp;"+ formetFileSize(audio.getSize())));
        if (audio.isChecked()) {
            m_check.setVisibility(View.VISIBLE);
        } else {
            m_check.setVisibility(View.INVISIBLE);
        }
        if (audio.isPlaying() || audio.isPreparing()) {
            m_play.setVisibility(View.VISIBLE);
        } else {
            m_play.setVisibility(View.INVISIBLE);
        }

        // If an item is both playing and preparing, the loading GIF wins because it is set second.
        // A failed GIF load is ignored, and the view keeps whatever drawable it had.
        try {
            if (audio.isPlaying()) {
                GifDrawable gifDrawable = new GifDrawable(context.getResources(), R.drawable.music_playing);
                m_play.setImageDrawable(gifDrawable);
            }
            if (audio.isPreparing()) {
                GifDrawable gifDrawable = new GifDrawable(context.getResources(), R.drawable.loading);
                m_play.setImageDrawable(gifDrawable);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Picks the largest unit whose threshold the size reaches and formats with two decimals.
     * Examples: 512 gives "512.00B", and 1536 gives 1536/1024 = "1.50KB". Each quotient is at
     * least 1, so the "#.00" pattern never prints a bare leading dot. Zero is special-cased to
     * "0KB".
     */
    public static String formetFileSize(long fileS) {//转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if(fileS == 0){
            fileSizeString = "0KB";
        }else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
