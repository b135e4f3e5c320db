/*
 * Binds Mail rows to R.layout.sunshine_garden_dean_mailbox_item, showing each mail's sender,
 * title, text and age. Below that, it shows the first comment, if any, as the reply. Which
 * controls appear depends on both the global user type and the mail: only a KINDERGARTEN user sees
 * a reply button, and only on a mail with no comment. Unlike the other list setters, setItems
 * calls notifyDataSetChanged itself. Null lists and bad positions are absorbed by catching
 * exceptions rather than by checks.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.data.Mail;
import com.cydaro.smgtnlib.data.UserType;

import java.util.List;

public class DeanMailAdapter extends MyAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;
    private List<Mail> mails;

    public DeanMailAdapter(Context context, List<Mail> contents, View.OnClickListener mClickListener) {
        this.mContext = context;
        this.mails = contents;
        this.mOnClickListener = mClickListener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

   /**
    * Swaps the list and redraws at once, so callers need no separate notifyDataSetChanged.
    */
   public void setItems(List<Mail> datas){
        this.mails = datas;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference, the same one the rows are drawn from.
     */
    public List<Mail> getItems(){
        return mails;
    }

    @Override
    public int getCount() {

        int size = 0;
        // A null list throws NullPointerException here, which is caught, so the count stays 0.
        try{
            size = mails.size();
        }catch (Exception e){ }

        return size;
    }

    @Override
    public Object getItem(int position) {
       Object mailItem = null;
        // A null list or an out-of-range position (including a negative one) throws, and the catch
        // turns that into a null result.
        try{
            mailItem = mails.get(position);
        }catch (Exception e){ }
        return mailItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sunshine_garden_dean_mailbox_item, null);

            mHolder = new ContentHolder();
            mHolder.title = convertView.findViewById(R.id.title);
            mHolder.replyBtn = convertView.findViewById(R.id.deanMailOperateReply);
            mHolder.content = convertView.findViewById(R.id.content);
            mHolder.time = convertView.findViewById(R.id.time);

            mHolder.replyLayout = convertView.findViewById(R.id.dean_mail_reply_layout);
            mHolder.replyTitle = convertView.findViewById(R.id.reply_title);
            mHolder.replyContent = convertView.findViewById(R.id.reply_content);
            mHolder.replyTime = convertView.findViewById(R.id.reply_time);
            mHolder.fromName = convertView.findViewById(R.id.mail_from_name);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ContentHolder) convertView.getTag();
        }

        Mail item = mails.get(position);
        // Only the first comment is shown as the reply; any further comments are ignored.
        List<Comment> replyList = item.getComments();

        Comment reply = null;
        if ((replyList != null) && (replyList.size() > 0)) {
            reply = replyList.get(0);
        }

        // Example: a KINDERGARTEN user and a mail with no comment get a visible button with the
        // position as its tag. A parent user, or a mail already commented on, gets no button. In
        // that case the reply block is made visible here, but the reply check below has the final
        // say on the block.
        if ((SmGtnClientApplication.getUserType() == UserType.KINDERGARTEN) && ! item.hasComment()) {
            mHolder.replyBtn.setTag(position);
            mHolder.replyBtn.setOnClickListener(mOnClickListener);
            mHolder.replyBtn.setVisibility(View.VISIBLE);
            mHolder.replyLayout.setVisibility(View.GONE);
        } else {
            mHolder.replyBtn.setVisibility(View.INVISIBLE);
            mHolder.replyLayout.setVisibility(View.VISIBLE);
        }


        // If any text setter throws, the catch blanks the title, content, time and reply fields.
        // fromName and the reply block's visibility keep whatever this bind had already set.
        try{
            mHolder.fromName.setText(item.getFromName());
            mHolder.title.setText(item.getMailTitle());
            mHolder.content.setText(item.getMailText());
            mHolder.time.setText(genDeltaTimeString(mContext, item.getCreateDate()));

            // Both branches set every reply field, so a recycled row never keeps the previous
            // mail's reply.
            if( reply != null )
            {
                mHolder.replyTitle.setText(reply.getFromName());

                mHolder.replyContent.setText(reply.getCommentText());
                mHolder.replyTime.setText(genDeltaTimeString(mContext, reply.getCreateTime()));
                mHolder.replyLayout.setVisibility(View.VISIBLE);

            }else{
                mHolder.replyTitle.setText("");
                mHolder.replyContent.setText("");
                mHolder.replyTime.setText("");
                mHolder.replyLayout.setVisibility(View.GONE);
            }

            Slog.d("SmartGarden", "Exception e:");
        }catch (Exception e){
            mHolder.title.setText("");
            mHolder.content.setText("");
            mHolder.time.setText("");
            mHolder.replyTitle.setText("");
            mHolder.replyContent.setText("");
            mHolder.replyTime.setText("");
        }


        return convertView;
    }

    private class ContentHolder {
        public TextView title;
        public TextView replyBtn;
        public TextView content;
        public TextView time;

        public LinearLayout replyLayout;

        public TextView replyTitle;
        public TextView replyContent;
        public TextView replyTime;

        public TextView fromName;
    }

}
