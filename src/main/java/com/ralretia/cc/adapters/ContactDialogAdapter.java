/*
 * Binds the chat messages in the base adapter's listDatas to list rows, drawing each one as a sent
 * or a received bubble. A message counts as sent when its sender's id equals its user_id.
 * getItemViewType and getView use that same test, so a recycled row always comes back with the
 * layout its side needs. Within a row, the message type decides which of the text, image or order
 * views shows. The avatar comes from the sender or from the friend, and tapping it opens
 * ContactDetailsActivity for that user.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Message;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.Utils;

import java.util.List;

public class ContactDialogAdapter extends CEBaseAdapter{
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Keeps the context for Glide loads and for starting the details activity, and builds the
     * inflater from it once.
     */
    public ContactDialogAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns null; the rows are read from the inherited listDatas instead.
     */
    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Inflates a row and caches a ViewHolder only when no row is recycled; otherwise it reuses the
     * holder stored as the view's tag. Both layouts expose the same five view ids, so the binding
     * below works on either one.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = (Message) listDatas.get(position);
        User friend = message.getFriend();
        final User sender = message.getSender();
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // This side test must match the one in getItemViewType, or a recycled row of the other
            // side's layout would be handed back here.
            if(sender.getId() == message.getUser_id()){  //判断消息发起者
                convertView = mInflater.inflate(R.layout.row_sent_message, null);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.typeImg = (ImageView) convertView.findViewById(R.id.typeImg);
                holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                holder.tran_req = (TextView)convertView.findViewById(R.id.tran_req);
                convertView.setTag(holder);
            }else{
                convertView = mInflater.inflate(R.layout.row_received_message, null);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.typeImg = (ImageView) convertView.findViewById(R.id.typeImg);
                holder.tran_req = (TextView)convertView.findViewById(R.id.tran_req);
                holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                convertView.setTag(holder);
            }


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each type branch sets the visibility of all three content views, so only the part for
        // that type shows. Text fills tv_chatcontent, image loads the picture with a default image
        // on error, and order only reveals tran_req.
        if (message.getType().equals("text")){
            holder.tv_chatcontent.setVisibility(View.VISIBLE);
            holder.typeImg.setVisibility(View.GONE);
            holder.tran_req.setVisibility(View.GONE);
            holder.tv_chatcontent.setText(message.getContent());
        } else if(message.getType().equals("image")){
            holder.tv_chatcontent.setVisibility(View.GONE);
            holder.tran_req.setVisibility(View.GONE);
            holder.typeImg.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(message.getImage())
                    .error(R.mipmap.image_default)
                    .into(holder.typeImg);
        }else if(message.getType().equals("order")){
            holder.tv_chatcontent.setVisibility(View.GONE);
            holder.tran_req.setVisibility(View.VISIBLE);
            holder.typeImg.setVisibility(View.GONE);
        }

        // Sent rows show the sender's avatar and received rows show the friend's. An empty avatar
        // string falls back to the default person image instead of starting a Glide load.
        if(sender.getId() == message.getUser_id()){
            if (!TextUtils.isEmpty(sender.getAvatar())) {
                Glide.with(context)
                        .load(sender.getAvatar())
                        .into(holder.iv_userhead);
            }else{
                holder.iv_userhead.setImageResource(R.mipmap.empty_people_img);
            }

        }else{
            if (!TextUtils.isEmpty(friend.getAvatar())) {
                Glide.with(context)
                        .load(friend.getAvatar())
                        .into(holder.iv_userhead);
            }else{
                holder.iv_userhead.setImageResource(R.mipmap.empty_people_img);
            }
        }

        holder.timestamp.setText(Utils.getMessageTime(message.getCreated_at()));
        // The listener is replaced on every bind, so the message and sender it captures always
        // belong to the row now shown.
        holder.iv_userhead.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // For a sent row the details page receives the message's user_id; for a
                        // received row it receives its friend_id.
                        if(sender.getId() == message.getUser_id()){
                            bundle.putLong("user_id",message.getUser_id());
                        }else{
                            bundle.putLong("user_id",message.getFriend_id());
                        }
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(context, ContactDetailsActivity.class);
                        context.startActivity(intent);
                    }
                }
        );
        return convertView;
    }

    /**
     * Sent rows map to 0 to 2 for text, image and order, and received rows to 3 to 5. Unknown
     * types fall back to their side's text type, 0 or 3. Every value must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = (Message) listDatas.get(position);
        int msgType;
        // Uses the same sender test as getView, so the type's side always matches the inflated
        // layout.
        if (message.getUser_id() == message.getSender().getId()) {
            if(message.getType().equals("text")){
                msgType = 0;
            }else if(message.getType().equals("image")){
                msgType = 1;
            }else if(message.getType().equals("order")){
                msgType = 2;
            }else{
                msgType = 0;
            }
        } else {
            if(message.getType().equals("text")){
                msgType = 3;
            }else if(message.getType().equals("image")){
                msgType = 4;
            }else if(message.getType().equals("order")){
                msgType = 5;
            }else{
                msgType = 3;
            }
        }
        return msgType;
    }

    /**
     * Six is two sides times three message types, covering types 0 to 5.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Caches a row's child views; both layouts fill all five fields.
     */
    class ViewHolder {
        TextView timestamp;
        ImageView iv_userhead;
        ImageView typeImg;
        TextView tv_chatcontent;
        TextView tran_req;
    }
}
