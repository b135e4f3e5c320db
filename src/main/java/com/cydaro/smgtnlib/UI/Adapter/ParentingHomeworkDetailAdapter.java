/*
 * Shows one homework in detail as a list whose first row is the task header and whose other rows
 * are its commentaries, all taken from a single ParentingHomeworkParam. Two view types keep header
 * and commentary layouts from being recycled into each other. The header fills a string resource
 * template with fields of an android Time and shows praise and commentary counts in parentheses;
 * commentary rows show author, text and a relative time.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.DummyDatas4Test.Commentary;
import com.cydaro.smgtnlib.UI.DummyDatas4Test.ParentingHomeworkParam;

public class ParentingHomeworkDetailAdapter extends MyAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ParentingHomeworkParam homework;

    public ParentingHomeworkDetailAdapter(Context mContext, ParentingHomeworkParam homework) {
        this.mContext = mContext;
        this.homework = homework;
        this.mInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One extra row is counted for the header: null homework gives 0, null commentaries give
        // 1, and 3 commentaries give 4.
        return (homework == null ? 0 : (homework.commentaries == null ? 0 : homework.commentaries.size()) + 1);
    }

    @Override
    public Object getItem(int position) {
        // Rows cannot be fetched through getItem; callers get null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 (header) and all others type 1, matching the count of 2 below.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * atTarget, praiseCount and commentaryCount are looked up only for the header layout and stay
     * null in commentary holders.
     */
    private class ContentHolder {
        public ImageView photoOfPerson;
        public TextView nameOfPerson;
        public TextView atTarget;
        public TextView time;
        public TextView task;

        public TextView praiseCount;

        public TextView commentaryCount;
    }

    /**
     * Time.weekDay runs from 0 for Sunday to 6, and the array follows that order, so only 0 to 6
     * are valid.
     */
    private int getWeekStrId(int week) {
        Integer[] weeks = { R.string.week_zhouri, R.string.week_zhouyi, R.string.week_zhouer, R.string.week_zhousan,
                R.string.week_zhousi, R.string.week_zhouwu, R.string.week_zhouliu };
        return weeks[week];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder mHolder = null;
        // The layout is picked by position when inflating; the two view types ensure a recycled
        // view already has the layout its position needs.
        if (convertView == null) {
            mHolder = new ContentHolder();
            if (position == 0) {
                convertView = mInflater.inflate(R.layout.parenting_homework_detail_task, null);
                mHolder.photoOfPerson = convertView.findViewById(R.id.person_photo);
                mHolder.nameOfPerson = convertView.findViewById(R.id.person_name);
                mHolder.atTarget = convertView.findViewById(R.id.at_personname);
                mHolder.time = convertView.findViewById(R.id.release_time);
                mHolder.task = convertView.findViewById(R.id.homework_task_content);
                mHolder.praiseCount = convertView.findViewById(R.id.praiseCountTxt);
                mHolder.commentaryCount = convertView.findViewById(R.id.commentaryCountTxt);
            } else {
                convertView = mInflater.inflate(R.layout.parenting_homework_commentary_item, null);
                mHolder.photoOfPerson = convertView.findViewById(R.id.person_photo);
                mHolder.nameOfPerson = convertView.findViewById(R.id.person_name);
                mHolder.task = convertView.findViewById(R.id.homework_commentary_content);
                mHolder.time = convertView.findViewById(R.id.release_time);
            }
            convertView.setTag(mHolder);
        } else
            mHolder = (ContentHolder)convertView.getTag();
        if (position == 0) {
            mHolder.nameOfPerson.setText(homework.teacher);
            genAtFormat4TextView(mContext, mHolder.atTarget, homework.atTarget);
            String releaseTmFmt = mContext.getString(R.string.homework_release_time_format);
            Time t = new Time();
            t.set(homework.time);
            // Each token replaces only its first match; Time months start at 0, so t.month 2
            // prints as 3, and numbers are not zero-padded, so minute 5 prints as 5.
            releaseTmFmt = releaseTmFmt.replaceFirst("yyyy", "" + t.year).replaceFirst("mm", "" + (t.month + 1))
                    .replaceFirst("dd", "" + t.monthDay).replaceFirst("week", mContext.getString(getWeekStrId(t.weekDay)))
                    .replaceFirst("hh", "" + t.hour).replaceFirst("MM", "" + t.minute).replaceFirst("ss", "" + t.second);
            mHolder.time.setText(releaseTmFmt);
            mHolder.task.setText(homework.task);
            int praiseCount = 0;
            if (homework.praises != null)
                praiseCount = homework.praises.size();
            mHolder.praiseCount.setText("(" + praiseCount + ")");
            // Derived from the row count, e.g. 4 rows give 3 commentaries, and null commentaries
            // give 0.
            int commentaryCount = getCount() - 1;
            mHolder.commentaryCount.setText("(" + commentaryCount + ")");
        } else {
            // Row 0 is the header, so commentary indices are shifted down by one.
            Commentary mCommentary = homework.commentaries.get(position - 1);
            mHolder.nameOfPerson.setText(mCommentary.from);
            mHolder.task.setText(mCommentary.content);
            mHolder.time.setText(genDeltaTimeString(mContext, mCommentary.time));
        }
        return convertView;
    }
}
