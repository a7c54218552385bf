/*
 * Read-only labelled row: a flag label, a content TextView and an optional right arrow inside a
 * background layout. The constructor inflates the layout and then applies XML attributes for the
 * background, vertical padding, label, default content, label gravity and width, arrow visibility,
 * label icon and link detection. Callers then set or read the content text through setContent,
 * getContent, clear and isEmpty.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;

public class DefineTextView extends RelativeLayout implements ILayoutInit {

    private TextView                text_info_flag;                 //标签文本信息
    private TextView                text_info_content;              //内容文本信息

    //右端ImageView
    private ImageView               right_row;



    /**
     * Background container that receives the custom background and the vertical padding.
     */
    private LinearLayout            define_textview_bg;

    /**
     * Its type is the nested OnClickListener interface, so setOnClickListener is an overload
     * separate from View's and only stores the value here.
     */
    private OnClickListener         onClickListener;


    private Context                 context;

    public DefineTextView(Context context) {
        this(context, null, 0);
    }
    public DefineTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public DefineTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        initLayout();
        // initAttr uses the child views, so initLayout must have looked them up first.
        initAttr(context, attributeSet);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Limits the content to at most this many lines; the label is not affected.
     */
    public void setLines(int lines){
        text_info_content.setMaxLines(lines);
    }

    public boolean isEmpty(){
        return TextUtils.isEmpty(text_info_content.getText());
    }

    @Override
    public void initAttr(final Context context, AttributeSet attributeSet) {
        // Unlike the edit view, each attribute is read directly with a default, so attributes left
        // out of the XML still apply their defaults.
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.define_textview_two);

        // item background
        Drawable background = typedArray.getDrawable(R.styleable.define_textview_two_textview_bg);
        if(background != null){
            define_textview_bg.setBackgroundDrawable(background);
        }

        // top/bottom padding
        int padding = (int)typedArray.getDimension(R.styleable.define_textview_two_textview_padding, 0f);
        // A padding of 0 means the attribute is absent, and the layout's own padding is kept. A
        // non-zero value such as 12px sets only the top and bottom, and the left and right become
        // 0.
        if(padding != 0){
            define_textview_bg.setPadding(0, padding, 0, padding);
        }

        String info_flag = typedArray.getString(R.styleable.define_textview_two_textview_flag);
        if(!TextUtils.isEmpty(info_flag)){
            text_info_flag.setText(info_flag);
        }

        String info_default_content = typedArray.getString(R.styleable.define_textview_two_textview_content);
        if(!TextUtils.isEmpty(info_default_content)){
            text_info_content.setText(info_default_content);
        }

        int flag_gravity = typedArray.getInt(R.styleable.define_textview_two_textview_flag_gravity, 0);
        // With no attribute the default 0 gives LEFT | CENTER_VERTICAL.
        text_info_flag.setGravity(getGravity(flag_gravity) | Gravity.CENTER_VERTICAL);

        // The label is at least 4 ems wide unless XML overrides it, which keeps content columns
        // lined up across stacked rows.
        int textviewInfoFlagMinEms = typedArray.getInt(R.styleable.define_textview_two_textview_flag_min_ems, 4);
        text_info_flag.setMinEms(textviewInfoFlagMinEms);

        // right arrow visibility
        boolean row = typedArray.getBoolean(R.styleable.define_textview_two_textview_row, false);
        // The arrow is hidden unless textview_row is true.
        if(row){
            right_row.setVisibility(VISIBLE);
        }else{
            right_row.setVisibility(GONE);
        }

        // flag icon
        Drawable drawable = typedArray.getDrawable(R.styleable.define_textview_two_textview_flag_icon);
        if(drawable != null){
            text_info_flag.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // auto link mask
        int autoLink = typedArray.getInt(R.styleable.define_textview_two_textview_auto_link, -1);
        // -1 marks the attribute as unset, and the content's existing auto-link mask is then kept.
        if(autoLink != -1){
            text_info_content.setAutoLinkMask(autoLink);
        }

        typedArray.recycle();
    }

    @Override
    public void initLayout() {
        View view = LayoutInflater.from(context).inflate(R.layout.define_textview_two, null);

        define_textview_bg = (LinearLayout) view.findViewById(R.id.define_textview_bg);
        text_info_flag = (TextView) view.findViewById(R.id.text_info_flag);
        text_info_content = (TextView) view.findViewById(R.id.text_info_content);
        right_row = (ImageView) view.findViewById(R.id.right_row);

        RelativeLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(view, params);
    }

    /**
     * 获取gravity
     */
    public int getGravity(int key){
        int flag = Gravity.LEFT;
        switch (key) {
            case 0:
                flag = Gravity.LEFT;
                break;
            case 1:
                flag = Gravity.CENTER;
                break;
            case 2:
                flag = Gravity.RIGHT;
                break;
            default:
                flag = Gravity.LEFT;
                break;
        }
        return flag;
    }
    /**
     * Replaces the label's whole gravity, so the vertical centring added in initAttr is lost
     * unless the caller includes it.
     */
    public void setTextAlign(int gravity) {
        text_info_flag.setGravity(gravity);
    }

    public void setContent(String content){
        text_info_content.setText(content);
    }

    public void setFlag(String flag){
        text_info_flag.setText(flag);
    }

    public String getContent(){
        return text_info_content.getText().toString();
    }

    public void clear(){
        text_info_content.setText("");
    }

    /**
     * Callback type taken by setOnClickListener above.
     */
    public interface OnClickListener{
        void onClick(View view);
    }
}
