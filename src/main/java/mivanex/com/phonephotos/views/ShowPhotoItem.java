/*
 * A grid cell that inflates one image view and uses Glide to load into it the picture chosen by
 * the path it is given.
 */
package mivanex.com.phonephotos.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import mivanex.com.phonephotos.R;

public class ShowPhotoItem extends RelativeLayout {
    private View view;
    private ImageView select_img;
    private String select_path;

    public ShowPhotoItem(Context context) {
        this(context, null);
    }

    public ShowPhotoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowPhotoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated with no parent, so its own root layout params are dropped and the
        // MATCH_PARENT params below are supplied instead.
        view = LayoutInflater.from(context).inflate(R.layout.show_photo_item, null);
        select_img = (ImageView) view.findViewById(R.id.select_img);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    /**
     * Picks the image in three cases: the add sentinel shows the add icon, an empty or null path
     * shows the default background, and any other path is loaded as a file or URL with a
     * placeholder shown until it arrives.
     */
    public void setSelect_img(String select_path) {
        this.select_path = select_path;
        // The call is made on the sentinel, so a null path does not throw here and falls through
        // to the empty branch.
        if (ShowPhotoItemContainer.addDefaultImg.equals(select_path)) {
            Glide.with(getContext()).load(R.mipmap.icon_addpic_unfocused).into(select_img);
        } else {
            if (TextUtils.isEmpty(select_path)) {
                Glide.with(getContext()).load(R.drawable.show_photo_default_bg).into(select_img);
            } else {
                Glide.with(getContext()).load(select_path).placeholder(R.mipmap.folder_img_default).into(select_img);
            }
        }
    }
}
