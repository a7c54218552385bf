/*
 * Centred prompt for deleting one message from MessageFragment. deletePos records the target
 * position and shows the popup only if it is not already showing. Tapping delete passes that
 * position back to the fragment and closes the popup. A touch that reaches the root view also
 * closes it.
 */
package com.ralretia.cc.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBasePopup;
import com.ralretia.cc.uis.home.MessageFragment;

public class MsgDeletePopup extends CEBasePopup{

    private TextView deleteMsg;
    private MessageFragment messageFragment;
    /**
     * Stays -1 until deletePos is called.
     */
    private int pos = -1;

    public MsgDeletePopup(MessageFragment fragment){
        this.context = fragment.getActivity();
        messageFragment = fragment;
    }

    @Override
    public void initPopView(View parentView) {
        super.initPopView(parentView);
        view = LayoutInflater.from(context).inflate(R.layout.popup_msg_delete_layout, null);
        deleteMsg = (TextView) view.findViewById(R.id.deleteMsg);

        deleteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageFragment.deleteMsg(pos);
                mPopupWindow.dismiss();
            }
        });

        // Any touch handled at the root view dismisses the popup; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.dismiss();
                return false;
            }
        });
        initPopWindow(-1, -1, -1);
    }
    public void deletePos(int pos){
        this.pos = pos;
        // If the popup is already showing, only the position changes, so the next delete acts on
        // the newest position.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            startPop(Gravity.CENTER, 0, 0);
        }
    }
}
