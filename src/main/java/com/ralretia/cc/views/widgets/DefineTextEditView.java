/*
 * Labelled single-row input field: a flag label on the left, an EditText for the value, and an
 * optional clickable image on the right. The constructor inflates the layout first, then applies
 * XML attributes that set the label text and icon, the content and hint, editability, alignment,
 * and one of four row backgrounds. Callers read and write the value through getContent,
 * setContext, clear and isEmpty, and can receive right-image clicks through RightClick.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;

public class DefineTextEditView extends RelativeLayout implements ILayoutInit {

    /**
     * Label on the left of the row; its text, icon, minimum width and gravity come from XML
     * attributes.
     */
    private TextView                text_info_flag;                 //标签文本信息
    private EditText                text_info_content;              //内容文本信息
    private LinearLayout            text_edit_layout_parent;        //编辑框布局
    /**
     * Shown only when the edit_right_img attribute supplies a drawable; clicks are forwarded to
     * rightClick.
     */
    private ImageView               right_img;                      //右端显示图片


    private Context                 context;

    public DefineTextEditView(Context context) {
        this(context, null, 0);
    }

    public DefineTextEditView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public DefineTextEditView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        initLayout();
        // initAttr writes into the child views, so it must come after initLayout has looked them
        // up.
        initAttr(context, attr);
    }

    @Override
    public void initLayout() {
        View view = LayoutInflater.from(context).inflate(R.layout.define_text_editview_layout, null);

        text_info_flag = (TextView) view.findViewById(R.id.text_info_flag);
        text_info_content = (EditText) view.findViewById(R.id.text_info_content);

        text_edit_layout_parent = (LinearLayout) view.findViewById(R.id.text_edit_layout_parent);

        right_img = (ImageView) view.findViewById(R.id.right_img);
        // The click is forwarded only when a listener is set, so clicks before setRightClick are
        // ignored.
        right_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rightClick != null){
                    rightClick.click(view);
                }
            }
        });

        RelativeLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(view, params);
    }

    public void setRightClick(RightClick rightClick) {
        this.rightClick = rightClick;
    }

    /**
     * Stays null until setRightClick is called; the click handler checks for null.
     */
    private RightClick rightClick;

    public EditText getEditText(){
        return text_info_content;
    }


    /**
     * Counts both null and zero-length text as empty, so a value of "" returns true.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(text_info_content.getText().toString());
    }

    public String getContent(){
        return text_info_content.getText().toString();
    }

    public void clear(){
        text_info_content.setText("");
    }

    /**
     * Replaces the edit text's value; despite its name it does not change any Context.
     */
    public void setContext(String content){
        text_info_content.setText(content);
    }

    /**
     * Only the inner EditText is enabled or disabled; this container's own enabled state is not
     * changed because super is not called.
     */
    @Override
    public void setEnabled(boolean enable) {
        text_info_content.setEnabled(enable);
    }

    @Override
    public void initAttr(final Context context, AttributeSet attributeSet) {
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.define_text_edit_style);

        // Only attributes actually written in the XML are visited. An absent attribute leaves the
        // inflated layout's value in place, so the right image, for example, keeps its layout
        // visibility unless edit_right_img is given.
        int count = typedArray.getIndexCount();

        for(int i = 0; i < count; i++){
            int attr = typedArray.getIndex(i);
            switch (attr){
                case R.styleable.define_text_edit_style_edit_flag_icon:
                    Drawable icon = typedArray.getDrawable(attr);
                    if(icon != null){
                        text_info_flag.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    }
                    break;
                case R.styleable.define_text_edit_style_edit_flag:
                    String flag = typedArray.getString(attr);
                    if(!TextUtils.isEmpty(flag)){
                        text_info_flag.setText(flag);
                    }
                    break;
                case R.styleable.define_text_edit_style_edit_content:
                    String content = typedArray.getString(attr);
                    if(!TextUtils.isEmpty(content)){
                        text_info_content.setText(content);
                    }
                    break;
                case R.styleable.define_text_edit_style_edit_hint:
                    String hint = typedArray.getString(attr);
                    if(!TextUtils.isEmpty(hint)){
                        text_info_content.setHint(hint);
                    }
                    break;
                case R.styleable.define_text_edit_style_edit_editable:
                    boolean edit = typedArray.getBoolean(attr, true);
                    // Only false has an effect and makes the field non-focusable; true leaves the
                    // layout's focus setting as it is.
                    if(!edit){
                        text_info_content.setFocusable(false);
                    }
                    break;
                case R.styleable.define_text_edit_style_edit_flag_min_ems:
                    int minEms = typedArray.getInt(attr, 4);
                    text_info_flag.setMinEms(minEms);
                    break;
                case R.styleable.define_text_edit_style_edit_right_img:
                    Drawable img = typedArray.getDrawable(attr);
                    if(img != null){
                        right_img.setVisibility(View.VISIBLE);
                        right_img.setImageDrawable(img);
                    }else{
                        right_img.setVisibility(View.GONE);
                    }
                    break;
                case R.styleable.define_text_edit_style_edit_flag_gravity:
                    int flag_relative_gravity = typedArray.getInt(attr, 0);
                    // Horizontal alignment comes from getGravity and is always combined with
                    // vertical centring. For example, a value of 2 gives RIGHT | CENTER_VERTICAL.
                    text_info_flag.setGravity(getGravity(flag_relative_gravity) | Gravity.CENTER_VERTICAL);
                    break;
                case R.styleable.define_text_edit_style_edit_layout_bg:
                    // Values 0, 1 and 2 pick the top, middle and bottom row backgrounds for
                    // grouped rows, and 3 picks the standalone search background. Any other value
                    // keeps the layout's background.
                    int background = typedArray.getInt(attr, 3);
                    switch (background){
                        case 0:
                            text_edit_layout_parent.setBackgroundResource(R.drawable.define_item_top_bg);
                            break;
                        case 1:
                            text_edit_layout_parent.setBackgroundResource(R.drawable.define_item_middle_bg);
                            break;
                        case 2:
                            text_edit_layout_parent.setBackgroundResource(R.drawable.define_item_bottom_bg);
                            break;
                        case 3:
                            text_edit_layout_parent.setBackgroundResource(R.drawable.search_select_component_bg);
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
        typedArray.recycle();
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
     * Callback for taps on the right-hand image; it receives the clicked view.
     */
    public interface RightClick{
        void click(View view);
    }
}
