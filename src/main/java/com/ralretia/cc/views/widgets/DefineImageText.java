/*
 * Composite view that shows a user's avatar image with the user's name beside it. The constructor
 * inflates the child layout once, and setContent later fills both children from a User.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.ILayoutInit;

public class DefineImageText extends RelativeLayout implements ILayoutInit {

    /**
     * Both children are looked up in initLayout and must exist before setContent is called.
     */
    private ImageView       image_icon;
    private TextView        image_flag;

    public DefineImageText(Context context) {
        this(context, null, 0);
    }

    public DefineImageText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefineImageText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }


    /**
     * The constructor never calls this and it has an empty body, so XML attributes have no effect
     * on this view.
     */
    @Override
    public void initAttr(final Context context, AttributeSet attributeSet) {

    }

    @Override
    public void initLayout() {
        // With a null root the inflated layout's own root layout params are not applied; the view
        // is added below with WRAP_CONTENT in both directions instead.
        View inflater = LayoutInflater.from(getContext()).inflate(R.layout.define_image_text, null);
        image_icon = (ImageView) inflater.findViewById(R.id.image_icon);
        image_flag = (TextView) inflater.findViewById(R.id.image_flag);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(inflater, params);
    }

    public void setContent(User user){
        // A null user leaves whatever image and name were shown before.
        if(user != null){
            // Glide loads the avatar asynchronously into image_icon, tied to this view's context.
            Glide.with(getContext()).load(user.getAvatar()).into(image_icon);
            image_flag.setText(user.getName());
        }
    }

}
