package mivanex.com.phonephotos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import mivanex.com.phonephotos.R;
import mivanex.com.phonephotos.beans.SelectPhotoAibum;

/**
 * 相册列表的adapter: each row shows the album's first picture and "name(count)".
 */
public class SelectPhotoAibumAdapter extends BaseAdapter {
    private List<SelectPhotoAibum> aibumList;
    private Context context;

    public SelectPhotoAibumAdapter(List<SelectPhotoAibum> aibumList, Context context) {
        this.aibumList = aibumList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return aibumList.size();
    }

    @Override
    public SelectPhotoAibum getItem(int position) {
        return aibumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_photoalbum_item, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
        TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
        SelectPhotoAibum aibum = aibumList.get(position);
        Glide.with(context).load(new File(aibum.getFirstPath())).placeholder(R.mipmap.folder_img_default).into(image);
        name.setText(aibum.getName() + "(" + aibum.getCount() + ")");
        return convertView;
    }
}
