/*
 * Shows one zoomable graffiti image. newInstance stores the JSON string in the arguments, and the
 * lazy base parses imageUrl in onCreate and builds the PhotoView. The image is loaded with
 * GlideLoader only when the page first becomes visible. showSaveDialog offers a save action that
 * passes a URL to the pager adapter's save helper.
 */
package net.cylalix.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import org.json.JSONException;
import org.json.JSONObject;

import net.cylalix.app.adapter.UrlPagerAdapter;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.widget.NiftyDialogBuilder;

/**
 * 涂鸦预览的一页：显示批注项（JSON对象字符串）里imageUrl的图片，可缩放；保存时弹出保存对话框
 */
public class GraffitiImagePreviewFragment extends BaseLazyFragment {

    private String imageUrl;
    private PhotoView mImageView;

    public static GraffitiImagePreviewFragment newInstance(String graffiti) {
        GraffitiImagePreviewFragment fragment = new GraffitiImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("graffiti", graffiti);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initVariables(Bundle bundle) {
        try {
            // optString does not throw on a missing key. Invalid JSON leaves imageUrl null and
            // only prints the stack trace.
            imageUrl = new JSONObject(bundle.getString("graffiti")).optString("imageUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_image_preview, container, false);
        mImageView = v.findViewById(R.id.image);
        return v;
    }

    @Override
    protected void initData() {
        // Runs from onVisible, so pages that are never shown never fetch their image.
        GlideLoader.with(this).load(imageUrl).into(mImageView);
    }

    /**
     * The dialog saves the URL passed in, not the field, so the caller chooses which image is
     * saved.
     */
    public void showSaveDialog(final String imageUrl) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.msg_savepic_dialog_view, null);
        TextView savePicTv = view.findViewById(R.id.savepic_tv);
        savePicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the save starts.
                dialogBuilder.dismiss();
                UrlPagerAdapter.savePicture(imageUrl, getActivity());
            }
        });
        dialogBuilder.setCustomView(view);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
    }
}
