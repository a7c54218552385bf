package mivanex.com.phonephotos.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mivanex.com.phonephotos.R;

/**
 * One cell of the photo grid: the picture and a check mark in its corner.
 */
public class SelectPhotoGridItem extends FrameLayout {
    private ImageView photo_img_view;
    private ImageView photo_select;

    public SelectPhotoGridItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.select_photo_grid_item, null);
        photo_img_view = (ImageView) view.findViewById(R.id.photo_img_view);
        photo_select = (ImageView) view.findViewById(R.id.photo_select);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getShowImg() {
        return photo_img_view;
    }

    public void setChecked(boolean checked) {
        photo_select.setImageResource(checked ? R.mipmap.cb_on : R.mipmap.cb_normal);
    }
}
