/*
 * Builds and sizes a popup that lists media folders in a vertical RecyclerView. initPopupWindow
 * must run first: it inflates the content, attaches an ImagePopAdapter, and takes the activity as
 * the folder-choice listener when it implements FolderChange. It also sets the popup to full
 * display width and a height that fits the folder list within the screen. refresh then redraws
 * that same adapter after the folder data changes.
 */
package net.cylalix.app.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.imageselect.DividerItemDecoration;
import net.cylalix.app.upload.loadhelper.LocalMediaFolder;
import net.cylalix.app.utils.DisplayUtil;

public class ImagePopupWindow extends PopupWindow{
   
    private static final String TAG = "FolderPopupWindow";
    private View conentView;
    private Context mContext;
    private FolderChange mListener=null;
    private  RecyclerView recyclerView;

   
    /**
     * Callback handed to the adapter so a folder chosen in the list reaches the host activity.
     */
    public interface FolderChange {
        void onFolderItemInteraction(LocalMediaFolder item);
    }
    
    


    public void initPopupWindow(Activity context, ArrayList<LocalMediaFolder> floders) {

        this.mContext =context;
        // Activities that do not implement FolderChange leave mListener null, and the adapter
        // receives null.
        if (context instanceof FolderChange) {
            mListener = (FolderChange) context;
        } 
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        conentView = inflater.inflate(R.layout.popup_folder_recyclerview, null, false);
        View v = conentView.findViewById(R.id.folder_recyclerview);
        // recyclerView is only assigned when the inflated layout holds a RecyclerView with this
        // id, and refresh depends on it.
        if (v instanceof RecyclerView) {
            recyclerView = (RecyclerView) v;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context,
                    RecyclerView.VERTICAL, 0));
            recyclerView.setAdapter(new ImagePopAdapter(floders, mListener, mContext));
        }

        
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point= new Point();
        display.getSize(point);
        
        this.setContentView(conentView);  
        this.setWidth(point.x);  
        // Caps the height at the screen height minus 128dp.
        int max = point.y - DisplayUtil.dip2px(mContext, 80 + 48);
        // Wanted height is one item height per folder plus 1dp for each divider between rows; for
        // 5 folders that is 5 item heights plus 4dp.
        int recommend = context.getResources().getDimensionPixelSize(R.dimen.pop_item_height) * floders.size() + DisplayUtil.dip2px(mContext, floders.size()-1);
        this.setHeight(Math.min(recommend, max));
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_background));
        // Outside touches and focus let a tap outside the popup or the back key dismiss it.
        this.setOutsideTouchable(true);  
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ImageSelecleAnimationPreview);  
        

    }

    /**
     * Only valid after initPopupWindow has assigned recyclerView and its adapter.
     */
    public void refresh() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }
    
}
