/*
 * Binds a list of Homework entries to list rows, each showing a teacher photo or a gender-based
 * default head, the teacher name, target, relative time, task text, praise state and count, and an
 * embedded non-scrolling list of comments read from a local store by homework id. Row views are
 * reused through a HomeworkViewHolder kept in the view tag. Each bind stores the row position in
 * the tags of the comment list and both buttons, so the shared listeners passed to the constructor
 * can tell which homework was touched. The nested CommentAdapter is created on a row view's first
 * bind and refilled on later binds.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.Customer.NoScrollListView;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.HomeworkCommentDaoHelper;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.data.Homework;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The click listeners belong to the owning screen and are shared by every row; isOwner only
 * decides whether the comment button gets a listener.
 */
public class ParentingHomeworkAdapter extends MyAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener btnClickListener;
    private AdapterView.OnItemClickListener childListItemClickListener;
    private List<Homework> homeworks;
    private HomeworkCommentDaoHelper mCommentsDBHelper;
    private boolean isOwner;

    public ParentingHomeworkAdapter(Context context, List<Homework> homeworks, View.OnClickListener clickListener,
            AdapterView.OnItemClickListener listener, boolean isOwner) {
        this.mContext = context;
        this.homeworks = homeworks;
        this.btnClickListener = clickListener;
        this.childListItemClickListener = listener;
        this.mInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isOwner = isOwner;
        // One helper serves the whole adapter and is queried on every getView call, so comments
        // are read again each time a row is bound.
        mCommentsDBHelper = new HomeworkCommentDaoHelper("ParentingHomeworkAdapter");
    }

    /**
     * Only swaps the list reference and does not itself refresh any view, so the caller has to
     * trigger the redraw.
     */
    public void setContentList(List<Homework> itemsList) {
        this.homeworks = itemsList;
    }

    @Override
    public int getCount() {
        return homeworks == null ? 0 : homeworks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list or the position is past the end, e.g. position 3 on a
        // 3-item list.
        return homeworks == null || homeworks.size() <= position ? null : homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkViewHolder mHolder = null;
        // Inflation and the findViewById lookups run only for a new row view; recycled views take
        // the cached holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.parenting_homework_list_item, null);
            mHolder = new HomeworkViewHolder();
            mHolder.photoOfTeacher = convertView.findViewById(R.id.teacher_photo);
            mHolder.nameOfTeacher = convertView.findViewById(R.id.teacher_name);
            mHolder.atTarget = convertView.findViewById(R.id.at_target);
            mHolder.time = convertView.findViewById(R.id.release_time);
            mHolder.task = convertView.findViewById(R.id.homework_task_content);
            mHolder.praiseCount = convertView.findViewById(R.id.praise_counter);
            mHolder.commentCount = convertView.findViewById(R.id.comment_counter);
            mHolder.commentList = (NoScrollListView)convertView.findViewById(R.id.comment_detail_list);
            mHolder.praiseBtn = convertView.findViewById(R.id.praise_button);
            mHolder.commentBtn = convertView.findViewById(R.id.comment_button);
            convertView.setTag(mHolder);
        } else {
            mHolder = (HomeworkViewHolder)convertView.getTag();
        }
        // Tags are reset on every bind because a recycled view may now stand for a different
        // position than the one it was built for.
        mHolder.commentList.setTag(position);
        mHolder.praiseBtn.setTag(position);
        mHolder.commentBtn.setTag(position);
        Homework mHomework = homeworks.get(position);
        String omitPath = mHomework.getOmitPath();
        if (omitPath != null) {
            String imgUrl = "";
            try {
                imgUrl = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + omitPath).toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ImageLoadingHelper.displayImage(imgUrl, mHolder.photoOfTeacher);
        } else {
            int photoResId;
            // Only the code "F" picks the female head; null or any other code falls through to the
            // male head.
            if (mHomework.getGenderCode() != null && mHomework.getGenderCode().equals("F"))
                photoResId = R.drawable.head_teacher_female;
            else
                photoResId = R.drawable.head_teacher_male;
            mHolder.photoOfTeacher.setImageResource(photoResId);
        }
        mHolder.nameOfTeacher.setText(mHomework.getTeacherName());
        genAtFormat4TextView(mContext, mHolder.atTarget, mHomework.getObjectName());
        mHolder.time.setText(genDeltaTimeString(mContext, mHomework.getCreateTime()));
        mHolder.task.setText(mHomework.getHomeworktext());
        long praiseCount = mHomework.getPraiseCount();
        mHolder.praiseCount.setText(praiseCount + "");
        // The highlighted icon marks a homework the current user has already praised.
        if (mHomework.getMyPraiseStatus())
            mHolder.praiseBtn.setBackgroundResource(R.drawable.icon_good_highlight);
        else
            mHolder.praiseBtn.setBackgroundResource(R.drawable.icon_good);
        mHolder.praiseBtn.setOnClickListener(btnClickListener);
        // Owners get no listener set on the comment button here.
        if (!isOwner)
            mHolder.commentBtn.setOnClickListener(btnClickListener);
        // A null result or a null comment list shows a count of 0 and empties any nested adapter
        // the recycled row already holds.
        Comments mComments = mCommentsDBHelper.query(mHomework.getHomeworkId());
        CommentAdapter adapter = (CommentAdapter)mHolder.commentList.getAdapter();
        if (mComments != null && mComments.getComments() != null) {
            List<Comment> commentlist = mComments.getComments();
            mHolder.commentCount.setText("" + commentlist.size());
            // The true flag is passed only when the nested adapter is first created; later binds
            // keep that adapter and only replace its items.
            if (adapter == null) {
                adapter = new CommentAdapter(mContext, commentlist, true);
                mHolder.commentList.setAdapter(adapter);
            } else {
                adapter.setItems(commentlist);
                adapter.notifyDataSetChanged();
            }
        } else {
            mHolder.commentCount.setText("0");
            if (adapter != null) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }
        }
        // The returned height is reused below for the bottom margin, e.g. a height of 240 becomes
        // a margin of -240 when the list is not visible.
        int height = setListViewHeightBasedOnChildren(mHolder.commentList);
        Slog.d("SmartGarden", "height = " + height);
        // Turning off clicks and focus on the nested list keeps it from taking focus from the
        // outer row.
        mHolder.commentList.setClickable(false);
        mHolder.commentList.setFocusable(false);
        Slog.d("SmartGarden", "mHolder.commentList.getMeasuredHeight() = " + mHolder.commentList.getMeasuredHeight());
        mHolder.commentList.setOnItemClickListener(childListItemClickListener);
        // A hidden comment list is pulled up by its own height so it takes no space
        if (mHolder.commentList.getVisibility() == View.VISIBLE)
            ((LinearLayout.LayoutParams)mHolder.commentList.getLayoutParams()).bottomMargin = 0;
        else
            ((LinearLayout.LayoutParams)mHolder.commentList.getLayoutParams()).bottomMargin = -1*height;
        return convertView;
    }
}
