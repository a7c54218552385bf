/*
 * Feeds one album's photos to the selection grid, each cell a SelectPhotoGridItem whose image
 * Glide loads from the item's file path and whose check mark mirrors the item's select flag. Every
 * call reads the album's bitList directly, so select flags changed elsewhere appear after
 * notifyDataSetChanged.
 */
package mivanex.com.phonephotos.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;

import java.io.File;

import mivanex.com.phonephotos.R;
import mivanex.com.phonephotos.beans.SelectPhotoAibum;
import mivanex.com.phonephotos.beans.SelectPhotoItem;
import mivanex.com.phonephotos.views.SelectPhotoGridItem;

/**
 * GridView的adappter
 *
 */
public class SelectPhotoAdappter extends BaseAdapter{
    private SelectPhotoAibum aibum;
    private Context context;
    public SelectPhotoAdappter(Context context, SelectPhotoAibum aibum){
        this.context=context;
        this.aibum=aibum;
    }
    @Override
    public int getCount() {
        return aibum.getBitList().size();
    }

    @Override
    public SelectPhotoItem getItem(int position) {
        return aibum.getBitList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	SelectPhotoGridItem view;

        // Recycled cells are reused, so only new ones get match-parent grid layout params.
        if(null==convertView){
            view = new SelectPhotoGridItem(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else{
            view= (SelectPhotoGridItem) convertView;
        }
        SelectPhotoItem photoItem=aibum.getBitList().get(position);
        // An empty path loads the default image instead of building a File from it.
        if (TextUtils.isEmpty(photoItem.getPath())) {
            //如果图片的path为空，显示本地默认资源
            Glide.with(context).load(R.mipmap.folder_img_default).error(R.mipmap.folder_img_default).into(view.getShowImg());
        } else {
            //Glide自动就做了下采样，然后缓存（内存/磁盘）
            Glide.with(context).load(new File(photoItem.getPath())).placeholder(R.mipmap.folder_img_default).error(R.mipmap.folder_img_default).into(view.getShowImg());
        }
        // Set on every bind, because a recycled cell still shows the previous photo's check state.
        view.setChecked(photoItem.isSelect());
        return view;
    }

}
