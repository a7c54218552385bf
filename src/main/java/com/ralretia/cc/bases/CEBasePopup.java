/*
 * Base for popups. A subclass fills view and context, calls initPopView to set the anchor, calls
 * one init variant to build mPopupWindow, then shows it with startPop or startPopDown. Every init
 * variant builds the window only while mPopupWindow is null, so the first call's size, background
 * and animation stick and later calls change nothing. The variants differ in background,
 * outside-touch handling and animation. Both show methods require the window to be built and the
 * anchor set.
 */
package com.ralretia.cc.bases;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralretia.cc.R;

/**
 * 创建布局
 */
@SuppressWarnings("ResourceType")
public abstract class CEBasePopup {

    protected View view;

    private View parentView;

    protected Context context;

    protected PopupWindow mPopupWindow;

    /**
     * This overload leaves context unset; the variants that load drawables through context need it
     * set by the two-argument overload or by the subclass.
     */
    public void initPopView(View parentView) {
        this.parentView = parentView;
    }

    public void initPopView(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    /**
     * 使用默认设置
     *
     * @param width
     * @param height
     */
    public void initPopWindow(int width, int height) {
        // The content is the view field, which must already be assigned; the card background and
        // popupAnimation are fixed.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, width, height);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_list_item_card_bg));
            mPopupWindow.setAnimationStyle(R.style.popupAnimation);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
        }
    }

    /**
     * 无动画，不影响OutSide
     *
     * @param mContextView
     */
    public void initPopupWindow(View mContextView) {
        // Uses the given view rather than the view field, spans the full width with wrap-content
        // height, and sets no animation.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
            mPopupWindow.setContentView(mContextView);// 设置要显示的view,他会自动适应wrap_content的，主要是要设置width和height属性的值
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setTouchable(true);// 这个是popup可以点击的属性
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击空白处时，隐藏掉pop窗口
            mPopupWindow.setFocusable(true);
        }
    }

    /**
     * 带动画
     *
     * @param width
     * @param height
     * @param style  动画样式 -1为无动画
     */
    public void initPopWindow(int width, int height, @android.support.annotation.StyleRes int style) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, width, height);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dark_gray_bg_alpha_40));
            // A style of -1 keeps the window's default animation; any other value replaces it.
            if (style != -1) {
                mPopupWindow.setAnimationStyle(style);
            }
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
        }
    }

    /**
     * 样式丰富
     *
     * @param width
     * @param height
     * @param style  style
     */
    public void initPopWindow(Drawable drawable, int width, int height, @android.support.annotation.StyleRes int style) {
        // A null drawable leaves the background unset, and outside touches are not marked
        // touchable in this variant.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, width, height);
            if (drawable != null) {
                mPopupWindow.setBackgroundDrawable(drawable);
            }
            mPopupWindow.setOutsideTouchable(false);
            if (style != -1) {
                mPopupWindow.setAnimationStyle(style);
            }
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
        }
    }

    /**
     * 使用默认的动画
     *
     * @param width
     * @param height
     */
    public void initPopWindow(Drawable drawable, int width, int height) {
        // Like the variant above, but with outside touch enabled and popupAnimation always
        // applied.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, width, height);
            if (drawable != null) {
                mPopupWindow.setBackgroundDrawable(drawable);
            }
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.popupAnimation);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
        }
    }

    public void startPop(int gravity, int x, int y) {
        mPopupWindow.update();
        // Shows the popup in parentView's window, placed by gravity and offset by x and y.
        mPopupWindow.showAtLocation(parentView, gravity, x, y);
    }

    public void startPopDown() {
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(parentView);// 让他顺着做下滑出来
    }

}
