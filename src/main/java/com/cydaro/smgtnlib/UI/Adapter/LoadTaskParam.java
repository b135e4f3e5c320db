/*
 * Holds, in public fields with no methods, a comment list view, a photo grid, click listeners, a
 * position, an id, comment data and image info, so they can be handed over as one object.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.view.View;
import android.widget.AdapterView;

import com.cydaro.smgtnlib.UI.Customer.NoScrollGridView;
import com.cydaro.smgtnlib.UI.Customer.NoScrollListView;
import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.data.TopicImgInfo;

import java.util.List;

public class LoadTaskParam {

    public NoScrollListView comment_detail_list;
    public long myId;
    public int position;
    public AdapterView.OnItemClickListener mOnItemClickListener;
    public View.OnClickListener mOnClickListener;
    public Comments comments;
    public NoScrollGridView shared_photos;
    public List<TopicImgInfo> topicImages;
}
