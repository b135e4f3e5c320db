/*
 * Binds PushMessage rows to R.layout.contact_message_list_item. isOwner picks what each row shows:
 * the recipient prefixed with "@" when true, the sender when false. A reply button, wired to the
 * listener given in the constructor, appears only for a non-owner and a message with no reply yet.
 * The button carries the row position as its tag, so one shared listener can tell which message
 * was tapped. Replacing the list through setContentList does not redraw the list on its own.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.data.PushMessage;

import java.util.List;

public class ContactMessageAdapter<T extends PushMessage> extends MyAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener btnClickListener;
    private List<T> messagelist;
    /**
     * True means messages are shown from the sender's side: the reply button is never offered and
     * the recipient name is shown.
     */
    private boolean isOwner;

    public ContactMessageAdapter(Context mContext, List<T> datas, boolean isMy, View.OnClickListener listener) {
        this.mContext = mContext;
        this.messagelist = datas;
        this.isOwner = isMy;
        this.btnClickListener = listener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * No notifyDataSetChanged here; the caller must trigger the redraw.
     */
    public void setContentList(List<T> contents) {
        messagelist = contents;
    }

    @Override
    public int getCount() {
        return messagelist == null ? 0 : messagelist.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or a position at or past the end yields null.
        if ((messagelist == null) || (messagelist.size() <= position)) {
            return null;
        }

        return messagelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.contact_message_list_item, null);
                mHolder = new ViewHolder();
                mHolder.messageFrom = convertView.findViewById(R.id.messegeFrom);
                mHolder.messageContent = convertView.findViewById(R.id.message_content);
                mHolder.replyBtn = convertView.findViewById(R.id.operateReply);
                mHolder.replyLayout = convertView.findViewById(R.id.reply_layout);
                mHolder.replyFrom = convertView.findViewById(R.id.replyFrom);
                mHolder.replyContent = convertView.findViewById(R.id.reply_content);
                mHolder.deleteBtn = convertView.findViewById(R.id.operateDelete);
                mHolder.releaseTime = convertView.findViewById(R.id.release_time);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // The delete button is hidden on every bind, so no row ever shows it, recycled or not.
            mHolder.deleteBtn.setVisibility(View.INVISIBLE);

        PushMessage item = messagelist.get(position);
        if(isOwner)
        {
            mHolder.messageFrom.setText("@"+item.getToName());
        }
        else{
            mHolder.messageFrom.setText(item.getFromName());

        }

        mHolder.messageContent.setText(item.getMessageText());

            // The button position is stored as the tag so btnClickListener can map the click back
            // through getItem. INVISIBLE keeps the button's space so the row layout does not
            // shift.
            if (! isOwner && ! item.hasReply()) {
                mHolder.replyBtn.setVisibility(View.VISIBLE);
                mHolder.replyBtn.setTag(position);
                mHolder.replyBtn.setOnClickListener(btnClickListener);
            } else {
                mHolder.replyBtn.setVisibility(View.INVISIBLE);
            }

            // The reply block is GONE when there is no reply, so the row collapses. It is set on
            // every bind so a recycled row does not keep an earlier reply.
            if( item.hasReply() )
            {
                mHolder.replyBtn.setVisibility(View.INVISIBLE);
                mHolder.replyLayout.setVisibility(View.VISIBLE);
                mHolder.replyFrom.setText(item.getReplyFromName());
                mHolder.replyContent.setText(item.getReplyText());
            }
            else{
                mHolder.replyLayout.setVisibility(View.GONE);
            }

            mHolder.releaseTime.setText(genDeltaTimeString(mContext, item.getCreateTime()));

            return convertView;
        }//end of getView


    private class ViewHolder {
        public TextView messageFrom;
        public TextView messageContent;
        public Button replyBtn;
        public LinearLayout replyLayout;

        public TextView replyFrom;
        public TextView replyContent;
        public Button deleteBtn;

        public TextView releaseTime;
    }

}
