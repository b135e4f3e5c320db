/*
 * Plain public fields holding one homework row's views, including its teacher, task, praise and
 * comment controls and a nested comment list, so that row binding can skip repeated lookups.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class HomeworkViewHolder {
    public ImageView photoOfTeacher;
    public TextView nameOfTeacher;
    public TextView time;
    public TextView task;
    public TextView atTarget;

    public TextView praiseCount;
    public Button praiseBtn;

    public TextView commentCount;
    public Button commentBtn;

    public ListView commentList;
}
