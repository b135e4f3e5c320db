/*
 * Runs a class social feed: topics with photos, praise and comments. Cached topics, comments and
 * user info come from local database helpers, and server requests refresh them. Pull-to-refresh,
 * load-more and scrolling build request packets, some chained together. Their callbacks update the
 * database and mTopics, then post messages to mHandler, which updates the adapter and list on the
 * main thread. A comment is started by a button or comment tap, which records focusPosition and
 * focusCommentPosition for the send button to use later. The back-wall popup leads through camera
 * or gallery, then crop, upload and save of a background image.
 */
package com.cydaro.smgtnlib.UI.ClasscircleCircle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.ClassmateCircleShareAdapter;
import com.cydaro.smgtnlib.UI.Adapter.ClassmatePhotosGridSize;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.Share.Bimp;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.Share.PublishedActivity;
import com.cydaro.smgtnlib.UI.Customer.ClassmateCircleListView;
import com.cydaro.smgtnlib.UI.Customer.ClassmateCircleListView.IPullToRefreshListViewListener;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.TopicCommentDaoHelper;
import com.cydaro.smgtnlib.dao.TopicDaoHelper;
import com.cydaro.smgtnlib.dao.UserInfoDaoHelper;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.data.ImagesPath;
import com.cydaro.smgtnlib.data.SGBaseType.StatusCode;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.Topic;
import com.cydaro.smgtnlib.data.TopicImgInfo;
import com.cydaro.smgtnlib.data.UserInfo;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.HttpParameters.FileParameter;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.Module;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.network.SGHttpMultipartUploadPacket;
import com.cydaro.smgtnlib.network.packet.HttpSavePraisePacket;
import com.cydaro.smgtnlib.util.Encode;
import com.cydaro.smgtnlib.util.FileUtils;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;
import com.cydaro.smgtnlib.util.ImageLoadingHelper.ImageLoadSuccListener;
import com.cydaro.smgtnlib.util.InputUtil;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click, pull-to-refresh, scroll and image-load listener. It
 * passes itself into the adapter, so taps on row widgets and image-load results from the list come
 * back to the handlers here.
 */
public class ClassmateCircle extends BaseActivity implements OnClickListener, OnItemClickListener, 
IPullToRefreshListViewListener, OnScrollListener, ImageLoadSuccListener {

    /**
     * Message codes that network callbacks post to mHandler. They only need to differ from each
     * other and from the MSG_LOAD_* codes below, because handleMessage switches on them all
     * together.
     */
    private final static int MSG_NEW_TOPIC         = 0x01000001;
    private final static int MSG_NEW_PRAISE        = 0x01000003;
    private final static int MSG_DEL_TOPIC         = 0x01000004;
    private final static int MSG_DEL_COMMENT       = 0x01000005;
    private final static int MSG_ALBUM_UPLOAD_DONE = 0x01000007;
    private final static int MSG_ALBUM_UPLOAD_FAILED = 0x01000008;
    private final static int MSG_ALBUM_SAVE_DONE    = 0x01000009;
    private final static int MSG_ALBUM_SAVE_FAILED  = 0x0100000A;
    
    private final static int MSG_MYINFO_UPLOAD_DONE = 0x01000006;
    private final static int MSG_MYINFO_UPDATE_DONE = 0x0100000B;
    
    private final static int MSG_NEW_COMMENT     = 0x0100000C;
    

    /**
     * Same object as this activity. The back-wall popup and the comment popup use it as their
     * context.
     */
    private Context mContext;
    /**
     * The shown topics, newest first. Refresh pages go in front and load-more pages go at the end.
     * Integer and "group.child" view tags index into this list. It is sometimes replaced rather
     * than mutated, so every replacement is followed by mAdapter.setContentList.
     */
    private List<Topic> mTopics;
    private HttpManager mHttpManager;
    /**
     * Every request in this class is queued here. Callbacks run the response handling, and any UI
     * change is posted to mHandler.
     */
    private ConcurrentHttpEngineManager mCoHttpEgMgr;

	private ClassmateCircleShareAdapter mAdapter;

    /**
     * Compared with topic and comment user IDs to decide whether a comment can be replied to or
     * deleted, and whether a topic can be deleted.
     */
    private long myId;
    private UserType uType;
	private ClassmateCircleListView sharedList;
	
	private ClassmatePhotosGridSize mGridParam;

    /**
     * Starts at -1, so the first onScroll call always counts as a change and triggers
     * updateVisibleItems.
     */
    private int prevFirstItem = -1;
    private int prevItemCount = -1;

    /**
     * True until the first pull-to-refresh. That refresh asks for the newest topics with no date
     * window. Later refreshes ask only for topics from the newest shown topic onward.
     */
    private boolean searchLatest = true;
    /**
     * While true, the next successful page replaces mTopics (the database snapshot) instead of
     * being merged into it.
     */
    private boolean firstUpdate = true;

	private EditText editComment;
	private LinearLayout mCommentInput;
	
	/**
	 * Topic index the comment input replies to. focusCommentPosition is -1 for a comment on the
	 * topic itself, or otherwise the index of the comment being answered in that topic's cached
	 * comment list.
	 */
	private int focusPosition;
	private int focusCommentPosition;
	

    /**
     * Local caches of topics, per-topic comments and the user's own profile. List contents and the
     * profile view are read from these caches, so network results are written here before the UI
     * is refreshed.
     */
    private TopicDaoHelper     mDBHelper;
    private TopicCommentDaoHelper mCommentsDBHelper;

    private UserInfoDaoHelper  myInfoDBHelper;
    
    //camera
    private static final int TAKE_PICTURE_REQUEST = 0;		
    /**
     * Request codes that onActivityResult uses to chain camera or gallery into crop, and crop into
     * upload.
     */
    private static final int SELECT_PICTURE_REQUEST = 1;
    private static final int IMAGE_CUT_REQUEST  = 2;
    /**
     * File name, under getPhotoPath, that the camera writes to. It is kept here so the full file
     * can be rebuilt when the camera result comes back.
     */
    private String takingPictureName;
    /**
     * File name of the crop output under getPhotoPath. The crop result is read from this file, not
     * from intent data.
     */
    private String cutFileName;
    
    /**
     * The bitmap now shown as the back wall. It is recycled before a new crop result replaces it.
     */
    private Bitmap mBitmap;

    /**
     * Any touch on the list hides the keyboard and the comment bar. Returning false lets the list
     * still scroll and handle the touch.
     */
    private ClassmateCircleListView.OnTouchEventEx mOnTouchEventEx = new ClassmateCircleListView.OnTouchEventEx(){
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
		    InputUtil.HideKeyboard(editComment);
    		mCommentInput.setVisibility(View.GONE);
    		
			return false;
		}
    };

    /**
     * Tapping the back wall opens the camera/gallery popup, anchored on the list.
     */
    private OnClickListener onBackWallClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Slog.d("SmartGarden", "onBackWallClick onClick");
	        new PopupWindows(mContext, sharedList);
		}
    };

    private OnClickListener onUserPhotoClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Slog.d("SmartGarden", "onUserPhotoClick onClick");
		}
    };

    @Override
    public void onCreate(Bundle savedBd) {
        super.onCreate(savedBd);
        mContext = ClassmateCircle.this;
        setContentView(R.layout.classmate_circle);


        Button title_back = findViewById(R.id.title_btn_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        ImageButton title_next_btn = findViewById(R.id.title_btn_next);
        title_next_btn.setVisibility(View.VISIBLE);
        title_next_btn.setOnClickListener(this);
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.mail_list_students_circle);

		Button sendButton = findViewById(R.id.comment_send);
		sendButton.setOnClickListener(this);
		
		editComment = findViewById(R.id.comment_edit);
		mCommentInput = findViewById(R.id.comment_input_layout);
		mCommentInput.setVisibility(View.GONE);
		
        sharedList = findViewById(R.id.classmate_circle_share_list);
        
        
        mGridParam = ClassmatePhotosGridSize.getInstance(this);

        mHttpManager = HttpManager.getInstance();
        mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
        // Each helper gets this activity's name as its tag.
        mDBHelper = new TopicDaoHelper("ClassmateCircle");
        mCommentsDBHelper = new TopicCommentDaoHelper("ClassmateCircle");
        myInfoDBHelper = new UserInfoDaoHelper("ClassmateCircle");

        uType = SmGtnClientApplication.getUserType();
        myId = SmGtnClientApplication.getCurrentUser().getUserId();

        // This database snapshot stays in place until the first successful updateTopics replaces
        // it, because firstUpdate is still true.
        mTopics = getTopics();
        mAdapter = new ClassmateCircleShareAdapter(this, mGridParam, mTopics, this, this, uType, myId);
        sharedList.setAdapter(mAdapter);

        sharedList.setPullLoadEnable(true);
        sharedList.setOnItemClickListener(this);
        sharedList.setPullToRefreshListViewListener(this);
        sharedList.setOnScrollListener(this);
        // A transparent selector, so tapped rows show no highlight.
        sharedList.setSelector(new ColorDrawable(0));
        
        sharedList.setUserName(SmGtnClientApplication.getCurrentUser().getBusiName());
        sharedList.setBackWallClickListener(onBackWallClick);
        sharedList.setUserPhotoClickListener(onUserPhotoClick);
        
        sharedList.setOnTouchEventEx(mOnTouchEventEx);
        // Placeholder back wall, scaled so its shorter side matches the screen width. resizeBitmap
        // recycles the decoded source.
        sharedList.setBackWall(resizeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_transparent), getScreenWidth(), true));

        
      	IntentFilter  ifilter = new IntentFilter();
      	ifilter.addAction(PublishedActivity.ACTION_TOPIC_PUBLISHED);
      	// Publishing a topic elsewhere broadcasts this action, and mReceiver then fetches newer
      	// topics. onDestroy unregisters the receiver.
      	registerReceiver(mReceiver, ifilter);

      	// The cached profile is drawn first. updateMyInfo then fetches a fresh copy, and its
      	// MSG_MYINFO_UPDATE_DONE message redraws the view from the database.
      	updatePersonalInfoView();
      	updateMyInfo();
      	
      	// Opening the feed counts as reading it, so the unread topic counter goes back to zero.
      	UnReadPushMsgCountPrefs.getInstance().setUnReadTopicCount(0);

    }
    
    /**
     * Draws the avatar and back wall from the first row of the cached user-info table. Nothing
     * changes when the table is empty. Avatar and background paths are joined to the configured
     * host and port as http URLs and loaded through ImageLoadingHelper, which calls back
     * onLoadSucc or onCashed.
     */
    private void updatePersonalInfoView() {

    	List<UserInfo> usersInfo = myInfoDBHelper.queryAll();
    	
    	if(null != usersInfo && usersInfo.size() > 0) {
    		UserInfo myInfo = usersInfo.get(0);
    		
            String omitPath = myInfo.getOmitPath();
            String url = "";
            if(null != omitPath) {
                try {
					url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + omitPath).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
                ImageLoadingHelper.displayImage(url, sharedList.userPhoto, this);
            } else {
                int defbg;
                // A gender code of "F" picks a female default avatar. Any other value, including
                // null, picks a male one. Parents get the mom or dad image, and other user types
                // get the teacher images.
                if(null != myInfo.getGenderCode() && myInfo.getGenderCode().equals("F")) {
                    defbg = ((SmGtnClientApplication.getUserType() == UserType.PARENT) ? R.drawable.head_mom : R.drawable.head_teacher_female);
                } else {
                    defbg = ((SmGtnClientApplication.getUserType() == UserType.PARENT) ? R.drawable.head_dad : R.drawable.head_teacher_male);
                }
                sharedList.userPhoto.setImageBitmap(resizeBitmap(BitmapFactory.decodeResource(getResources(), defbg), getScreenWidth(), true));
            }
    		
            // The back wall is reloaded only when a background path is stored. Otherwise the
            // placeholder set in onCreate stays.
            String background = myInfo.getBackgroundImage();
            url = "";
            if(null != background) {
                try {
					url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + background).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
                ImageLoadingHelper.displayImage(url, sharedList.backWall, this);
            }
    	}
    }
    
    /**
     * Fetches the user's extended profile. When the result is SUCCESS and holds a "userEx" object,
     * the profile is stored in the database and a message is posted so updatePersonalInfoView runs
     * on the main thread. On failure, or when the object is missing, the cached view stays as it
     * is.
     */
    private void updateMyInfo() {
        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/user/getUserEx.json", Method.GET, null);
        
        mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {

            @Override
            public void onSuccess(int id, SGHttpCommonPacket response) {
                if(response.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
                    
                    JSONObject jsonUser = response.getResponseJsonObj().optJSONObject("userEx");
                    if(null != jsonUser) {
                        UserInfo user = UserInfo.fromJson(jsonUser.toString());
                        myInfoDBHelper.insert(user);
                        mHandler.obtainMessage(MSG_MYINFO_UPDATE_DONE).sendToTarget();
                    }
                }
            }

            @Override
            public void onFail(int id, SGHttpCommonPacket response,
                    SGHttpException exception) {
                
            }
        });
    }
    
    @Override
    public void onLayoutLoaded() {
    	Slog.d("SmartGarden", "onLayoutLoaded");
	    // Starts the list's own refresh once the layout is ready.
	    sharedList.refresh();
    	
    }

    /**
     * Every cached topic row. This seeds the list in onCreate and restores it in MSG_LOAD_FAILED.
     */
    private List<Topic> getTopics() {
        return mDBHelper.queryAll();
    }

    /**
     * With a null status, no topicStatCd parameter is sent. Otherwise the status enum's string
     * form is sent, as OFFLINE is for the trim packets.
     */
    private SGHttpCommonPacket getPacket(StatusCode statusCode) {
        HttpParameters parameters = new HttpParameters();
        if(statusCode != null) {
            parameters.put("topicStatCd", ""+statusCode);
        }
        return new SGHttpCommonPacket("/json/studentCircle/getTopics.json", Method.GET, parameters);
    }

    /**
     * Same request as the one-argument getPacket, plus a date window. syncDeletedTopics uses it to
     * look for OFFLINE topics in a bounded creation-time range.
     */
    private SGHttpCommonPacket getPacket(StatusCode statusCode, 
                                    	Date beginDate, Date endDate) {
        HttpParameters parameters = new HttpParameters();
        if(statusCode != null) {
            parameters.put("topicStatCd", ""+statusCode);
        }

        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/studentCircle/getTopics.json", Method.GET, parameters);
        
        packet.setDateSelection(beginDate, endDate);

        return packet;
    }

    /**
     * The upper date bound is the creation time of the last, oldest, shown topic, so the page
     * continues below it. With no topics there is no bound.
     */
    private SGHttpCommonPacket getLoadMorePacket(StatusCode statusCode) {
        Date endDate = null;

        if((null != mTopics) && (mTopics.size() > 0)) {
            endDate = new Date(mTopics.get(mTopics.size() - 1).getCreateTime());
        }
        SGHttpCommonPacket packet = getPacket(statusCode);
        packet.setDateSelection(null, endDate);
        
        return packet;
    }

    /**
     * The lower date bound is the creation time of the first, newest, shown topic, so the page
     * holds topics from that time onward. With no topics there is no bound.
     */
    private SGHttpCommonPacket getRefreshPacket(StatusCode statusCode) {
        Date beginDate = null;
        
        if((null != mTopics) && (mTopics.size() > 0)) {
            beginDate = new Date(mTopics.get(0).getCreateTime());
        }
        SGHttpCommonPacket packet = getPacket(statusCode);
        packet.setDateSelection(beginDate, null);
        
        return packet;
    }

    /**
     * Replaces the topic at position with the updated object and stores it. MSG_NEW_PRAISE makes
     * the adapter redraw on the main thread, since this runs from a network callback.
     */
    private void updateItem(int position, Topic topic){
    	mTopics.remove(position);
    	mTopics.add(position, topic);
        
        mDBHelper.insert(topic);
        
        mHandler.obtainMessage(MSG_NEW_PRAISE).sendToTarget();
    }
    
    /**
     * Posts a comment. With commentPosition below zero it comments on the topic, and the topic ID
     * goes under "topicId". Otherwise it replies to that cached comment: the comment's ID goes
     * under the same "topicId" key and idTypeCd is set to TOPIC_COMMENT. On success the topic's
     * comments are fetched again with force true, which skips the 30-second throttle in
     * updateComments.
     */
    private void sendComment(final int topicPosition, final int commentPosition, String messageText) {
        String key;
        long id;

        HttpParameters parameters = new HttpParameters();
        HashMap<String,String> body = new HashMap<String,String>();
        
        Topic topic = mTopics.get(topicPosition);
        if(null == topic) 
        	return;
        
        if(commentPosition < 0) {
        	// topic comment
        	id = topic.getTopicId();
        }
        else {
	        // For a reply, the comment is looked up by index in the cached list. For example,
	        // commentPosition 2 is the third cached comment of this topic. If there is no list,
	        // nothing is sent.
	        Comments comments = mCommentsDBHelper.query(topic.getTopicId());
	        List<Comment> commentlist = comments.getComments();
	        if(null == commentlist) 
	        	return;
	        	
	        Comment comment = commentlist.get(commentPosition);
	        // Your own comments cannot be replied to. onClick sends taps on your own comments to
	        // CommentOperation instead.
	        if(null == comment || myId == comment.getUserId()) 
	        	return;
	        
	        id = comment.getCommentId();
        }
        
        if(null == topic) 
        	return;
        

        key = "topicId";
        body.put(key, Long.toString(id));

        key = "messageText";
        body.put(key, messageText);
        
        if(commentPosition >= 0) {
        	// comment of comment
            body.put("idTypeCd", "TOPIC_COMMENT");
        }

        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/studentCircle/saveTopicComment.do", 
                Method.POST, parameters, null, body);

        mCoHttpEgMgr.putHttpEngine(packet, this, 
                new HttpCallback<SGHttpCommonPacket>(){
                    @Override
                    public void onSuccess(int id, SGHttpCommonPacket packet) {
                        if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){

                        	List<Topic> topics = new ArrayList<Topic>();
                        	topics.add(topic);
                        	updateComments(topics, true, false);

                            Toast.makeText(ClassmateCircle.this, R.string.classmate_circle_share_comment_success, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(ClassmateCircle.this, R.string.classmate_circle_share_comment_failed, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFail(int id, SGHttpCommonPacket packet,
                            SGHttpException exception) {
                        Toast.makeText(ClassmateCircle.this, R.string.classmate_circle_share_comment_failed, Toast.LENGTH_LONG).show();
                    }
            
                });

    }

    /**
     * Builds one getTopicComments packet for each topic that passes the filters, links them with
     * next(), and queues the chain's head in a single request. The callback then walks the same
     * chain through getNextBasePacket, collects the non-empty comment lists for one bulkInsert,
     * and posts MSG_NEW_COMMENT.
     */
    private void updateComments(List<Topic> topics, boolean force, boolean updateByCount){

    	SGHttpCommonPacket prePacket = null;
    	
    	Time time = new Time();
        time.setToNow();
    	
    	for(int i=0; i< topics.size(); i++) {

    		final Topic topic = topics.get(i);

        	HttpParameters parameters = new HttpParameters();
        	long topicId = topic.getTopicId();
        	
        	Comments comments = mCommentsDBHelper.query(topicId);

        	// With updateByCount true, a topic whose comment count is 0 is skipped unless force is
        	// set. For example, count 0, force false and updateByCount true means no request. With
        	// updateByCount false, every topic goes on to the time check.
        	if(0 != topic.getCommentCount() || force || !updateByCount) {
        	    
        	if(comments != null) {
        		long lastUpdateTime = comments.getLatestUpdateTime();
        		
        		// If the cached comments were stored less than 30 seconds ago, the topic is
        		// skipped unless force is set. For example, with comments stored 10 seconds ago,
        		// the topic is skipped when force is false and fetched when force is true.
        		if(time.toMillis(true) - lastUpdateTime < 30*1000  && !force) {
        			// less than 30s, ignore
        			continue;
        		}
        		
        	}
        	
            parameters.put("topicId", Long.toString(topicId));
            SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/studentCircle/getTopicComments.json", Method.GET, parameters);

            // Each new packet is appended after the previous one, so the chain keeps the order of
            // topics.
            if(prePacket != null) {
            	prePacket.next(packet);
            }

            prePacket = packet;
            
        	}
    		
    	}
    	
    	if(prePacket != null) {
    		
	        mCoHttpEgMgr.putHttpEngine(prePacket.getHeadPacket(), this, 
	                new HttpCallback<SGHttpCommonPacket>(){
	                @Override
	                public void onSuccess(int id, SGHttpCommonPacket packet) {
	                	
	                	// Only the head packet's result code is checked before the whole chain is
	                	// read.
	                	if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
              
	                	List<Comments> comments = new ArrayList<Comments>();
	                	
	                	Time time = new Time();
                	do{
	                		JSONArray jArray = packet.getResponseJsonObj().optJSONArray("comments");
	                		// Each response is matched to its topic through the topicId URL
	                		// parameter of its own packet, not by its place in the list.
	                		long topicId = Long.parseLong(packet.getUrlParams().get("topicId").first());
	                		
	                		time.setToNow();
	                		
	                		// The server array is reversed by inserting each item at index 0. For
	                		// example, server order a, b, c is stored as c, b, a.
	                		if(null != jArray && jArray.length() > 0 ){
		                		Type listType = new TypeToken<List<Comment>>() {}.getType();
		                		List<Comment> commentlistTemp = Comment.fromJson(jArray.toString(), listType);
		                		
		                		List<Comment> commentlist = new ArrayList<Comment>();
		                		for(Comment item:commentlistTemp){
		                			commentlist.add(0, item);
		                		}
		                		
		                		SGAppLog.d("updateComments", commentlist.toString());
		                		
		                    	// This timestamp becomes the cached comments' latest update time,
		                    	// which the 30-second check above compares against.
		                    	comments.add(new Comments(commentlist, topicId, time.toMillis(true)));
	                		}
	                		else {
	                			// no comment data
	                			mCommentsDBHelper.delete(topicId);
	                		}
	                		
	                		
	                	    packet = (SGHttpCommonPacket) packet.getNextBasePacket();
	                	} while (packet != null);
                		
                		mCommentsDBHelper.bulkInsert(comments);
	                	
	                	mHandler.obtainMessage(MSG_NEW_COMMENT).sendToTarget();
	                	
	                	}
	                }

	                @Override
	                public void onFail(int id, SGHttpCommonPacket packet,
	                        SGHttpException exception) {
	                }
	           
	            });
    	}
    }


    /**
     * Deletes the comment at index child of the topic at position, and only when it is the user's
     * own comment. On success the comment is removed from the in-memory list at the same index,
     * the list is written back to the comment cache, and MSG_DEL_COMMENT redraws the adapter.
     */
    private void deleteTopicComment(final int position, int child) {

        Topic topic = mTopics.get(position);

        Comments comments = mCommentsDBHelper.query(topic.getTopicId());
        final List<Comment> commentlist = comments.getComments();
        if(null == commentlist) 
        	return;
        
        Comment comment = commentlist.get(child);
        if(null != comment )  {
            final long commentId = comment.getCommentId();
	        final int commentPosition = child;
	
	        // 只能删除自己的
	        if(myId == comment.getUserId() ) {
		        HttpParameters parameters = new HttpParameters();
		        HashMap<String,String> body = new HashMap<String,String>();
		
		        String key = "commentId";
		        body.put(key, Long.toString(commentId));
		
		        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/studentCircle/deleteTopicComment.do", 
		                Method.POST, parameters, null, body);
		        
		        mCoHttpEgMgr.putHttpEngine(packet, this, 
		        		new HttpCallback<SGHttpCommonPacket>(){
		        	@Override
		        	public void onSuccess(int id, SGHttpCommonPacket packet) {

			        	if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
	
	                        // Uses the index captured when the request was built. The same list
	                        // object is then written back through comments.
	                        commentlist.remove(commentPosition);
	                        comments.setCommentlist(commentlist);
	                        
	                        mCommentsDBHelper.update(comments);
	                        
	                        mHandler.obtainMessage(MSG_DEL_COMMENT).sendToTarget(); 
			        	}
			        	
			        }
	
			        @Override
			        public void onFail(int id, SGHttpCommonPacket packet,
			                SGHttpException exception) {
			        }
		        	
		        });
	        	
	        }
	        
        }
    }

    /**
     * Deletes a topic on the server. A parent may delete only their own topics, and any other user
     * type may delete any topic. On success the topic ID goes to mHandler as MSG_DEL_TOPIC, which
     * removes it from mTopics on the main thread, and the cached row is deleted here.
     */
    private void deleteTopic(int position) {

	    Topic topic = mTopics.get(position);
	    final long topicId = topic.getTopicId();
	    
	    // parents may only delete their own topics
	    if(((myId == topic.getUserId()) || (uType != UserType.PARENT))) {		    	
		    HttpParameters parameters = new HttpParameters();
		    HashMap<String,String> body = new HashMap<String,String>();
	
		    String key = "topicId";
		    body.put(key, Long.toString(topicId));
	
		    SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/studentCircle/deleteTopic.do", 
		            Method.POST, parameters, null, body);
		
	        mCoHttpEgMgr.putHttpEngine(packet, this, 
	        		new HttpCallback<SGHttpCommonPacket>(){
	        	@Override
	        	public void onSuccess(int id, SGHttpCommonPacket packet) {

		        	if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
		        		
		        		List<Long> deletedTopics = new ArrayList<Long>();
			            deletedTopics.add(topic.getTopicId());
		                mHandler.obtainMessage(MSG_DEL_TOPIC, deletedTopics).sendToTarget();
		
		                mDBHelper.delete(topicId);
		        	}
		        	
		        }

		        @Override
		        public void onFail(int id, SGHttpCommonPacket packet,
		                SGHttpException exception) {
		        }
	        	
	        });
		
	    }
    
    }

    /**
     * Switches the praise state of the topic at position: the request undoes an existing praise or
     * adds one.
     */
    private void doPraise(final int position) {

        int oprType;
        Topic topic = mTopics.get(position);
        final long topicId = topic.getTopicId();

        // 3: undo praise, 1: praise
        if(topic.getMyPraiseStatus())
            oprType = 3;
        else
            oprType = 1;

        HttpSavePraisePacket praisePacket = new HttpSavePraisePacket(
                oprType, topicId, Module.TOPIC);

        mCoHttpEgMgr.putHttpEngine(praisePacket, this, 
                new HttpCallback<HttpSavePraisePacket>(){
                    @Override
                    public void onSuccess(int id, HttpSavePraisePacket packet) {
                        if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
                            // The praise flag changes only after the server accepts the request,
                            // and it follows the operation sent. For example, an already praised
                            // topic sends 3 and ends with its praise flag false.
                            topic.setMyPraise(oprType == 1);
                            updateItem(position, topic);
                        }
                    }

                    @Override
                    public void onFail(int id, HttpSavePraisePacket packet,
                            SGHttpException exception) {
                    }

                });
    }

    /**
     * Removes OFFLINE topics through the iterator, which avoids a ConcurrentModificationException,
     * and returns the same list it was given. updateTopics calls it after bulkInsert, so the
     * database still holds those rows while the shown list drops them.
     */
    private List<Topic> trimOfflineTopic(List<Topic> topics) {
    	Iterator<Topic> iterator = topics.iterator();
    	while( iterator.hasNext() ) {
    		if(iterator.next().getStatusCode() == StatusCode.OFFLINE) {
    			iterator.remove();
    		}
    	}
    	
    	return topics;
    }
    
    /**
     * Each cache name is the MD5 of the full image URL. A null path, or a failure to build or hash
     * the URL, leaves the name null. The image cache name list is built in the same order as
     * getImagesInfo, and imageBrowser relies on that index match.
     */
    private void getImagesCacheNames(List<Topic> topics) {
    	
        for(Topic topic:topics) {
        	
    		String path = topic.getOmitPath();
    		String cacheName = null;

    		if(null != path) {
	            try {
					URL url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + path);
		    		cacheName = Encode.toMD5(url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
	        }
	        // Cache name for the topic's own image path. It is null when the topic has no path.
	        topic.setOmitPathCacheName(cacheName);
	        
	        List<ImagesPath> imagesCacheNames = new ArrayList<ImagesPath>();
	        List<TopicImgInfo> topicImgs = topic.getImagesInfo();
	        
	        if(topicImgs != null) {
	        	
	        	for(TopicImgInfo imgsInfo : topicImgs) {
	        		
	        		ImagesPath cacheNames = new ImagesPath();
	        		
		    		path = imgsInfo.getOmitPath();
		    		cacheName = null;

		    		if(null != path) {
			            try {
							URL url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + path);
				    		cacheName = Encode.toMD5(url.toString());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
			        }
			        // The omit image name is taken from the image's omit path, and the head image
			        // name from its full image path. imageBrowser passes the head image names to
			        // the pager with the full-image URLs.
			        cacheNames.setOmitImage(cacheName);
	
		    		path = imgsInfo.getImagePath();
		    		cacheName = null;

		    		if(null != path) {
			            try {
							URL url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + path);
				    		cacheName = Encode.toMD5(url.toString());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
			        }
			        cacheNames.setHeadImage(cacheName);
			        
			        imagesCacheNames.add(cacheNames);
	        	}
		        
	        }

	        // A topic with no image info gets an empty list, not null.
	        topic.setTopicImagesCacheName(imagesCacheNames);
        }
    }

    /**
     * Removes the first topic with this ID from mTopics. Returning right after the removal
     * matters, because going on with the for-each loop after a removal would throw a
     * ConcurrentModificationException. If no topic matches, it only logs.
     */
    private void deleteTopic(long topicId){
        if(mTopics != null && mTopics.size() > 0) {
        	for(Topic topic : mTopics ) {
                if(topic.getTopicId() == topicId) {
                	mTopics.remove(topic);
                	return;
                }
        	}
        }
        SGAppLog.d("deleteTopic", "not found in topiclist");
    }
    
    /**
     * Picks the topics not checked in the last 30 seconds, stamps them with the current time, and
     * bounds their creation times. The first stale topic gives the upper bound and the last gives
     * the lower bound, because the list is newest first. The stamps are stored, and then OFFLINE
     * topics inside that window are requested so they can be deleted.
     */
    private void syncDeletedTopics(List<Topic> topics) {
    	
    	long beginTime = 0, endTime = 0;
        
        Time time = new Time();
        time.setToNow();
    	
        for(int i=0; i< topics.size(); i++) {
        	Topic topic = topics.get(i);
        	
        	long lastUpdateTime = topic.getLastUpdateTime();

        	// less 30s no need to update
            if(time.toMillis(true) - lastUpdateTime >= 30*1000) {

            	// The topics here are the same objects held in mTopics, because only the list was
            	// copied. The stamp is therefore visible there too and suppresses the next check
            	// for 30 seconds.
            	topic.setLastUpdateTime(time.toMillis(true));
            	
            	// find upbound
            	if(endTime == 0) {
            		endTime = topic.getCreateTime();
            		continue;
            	}

            	// find lowerbound
            	beginTime =  topic.getCreateTime();
            	
            }
        	
        }
        
        // Saves the new lastUpdateTime stamps so the throttle holds across cache reloads.
        mDBHelper.bulkInsert(topics);
        
        // found a valid range
        if(endTime != 0) {
	        // For example, stale topics created at 5000, 4000 and 3000 ms give end 5000 and begin
	        // 3000, and after widening by one second the window is 2000 to 6000 ms. A single stale
	        // topic gives begin equal to end, which widens to a two-second window.
	        if(beginTime == 0)
	        	beginTime = endTime;
	        
	        // widen the range by one second on each side
	        endTime +=1000;
	        beginTime -=1000;
            
            Date endDate = new Date(endTime);
            Date beginDate = new Date(beginTime);
	        
	        SGHttpCommonPacket packet = getPacket(StatusCode.OFFLINE, beginDate, endDate);
        
		        mCoHttpEgMgr.putHttpEngine(packet, this, 
		                new HttpCallback<SGHttpCommonPacket>(){
		                    @Override
		                    public void onSuccess(int id, SGHttpCommonPacket packet) {
		                        
		                        if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
		                        	
		    	        			JSONArray jArray = packet.getResponseJsonObj().optJSONArray("topics");
		    	                	boolean needUpdateList = false;
		    	                	List<Long> deletedTopics = new ArrayList<Long>();
		    	                	
		    	            		if(null != jArray && jArray.length() > 0) {
		                            
		    	            			for (int i = 0; i < jArray.length(); i++) {
		    	    						try {
		    	    							Topic topic=Topic.fromJson(jArray.get(i).toString());
		    	    						    // Only topics that were really in the cache are
		    	    						    // reported, so MSG_DEL_TOPIC is sent only when at
		    	    						    // least one row was removed.
		    	    						    if(mDBHelper.delete(topic.getTopicId()) > 0) {
		    	    						    	deletedTopics.add(topic.getTopicId());
		    	    						    	needUpdateList = true;
		    	    						    }
		    	    						    else {
		    	    					        	SGAppLog.d("deleteTopic", "not found in db");
		    	    						    }
		    	    					} catch (JSONException e) {
		    	    						e.printStackTrace();
		    	    					}
	    							}
		    	            		
		    	            		if(needUpdateList) {
			    	                	Message msg = mHandler.obtainMessage();
			    	                	msg.what = MSG_DEL_TOPIC;
			    	                	msg.obj = deletedTopics;
			    	                	
			    	                	msg.sendToTarget();
		    	            		}
		    	            		
		    	                }

		                        
		                    }
		            }

	                    @Override
	                    public void onFail(int id, SGHttpCommonPacket packet,
	                            SGHttpException exception) {
	                    }
	           
	           } );
	        
        }
    }
    
    /**
     * MSG_REFRESH is posted when a page brings no topics, and MSG_LOAD_FAILED when the request
     * fails. All four codes stop the list's loading indicators.
     */
    private final static int MSG_LOAD_DONE   = 0x00000000;
    private final static int MSG_LOAD_MORE   = 0x00000001;
    private final static int MSG_REFRESH     = 0x00000002;
    private final static int MSG_LOAD_FAILED = 0x00000003;

    /**
     * Passed to updateTopics and sent back in MSG_NEW_TOPIC, so the handler can ask for the next
     * page in the same direction.
     */
    private final static int DIR_REFRESH = 0x20000000;
    private final static int DIR_LOAD_MORE = 0x20000001;
    
    /**
     * Fetches one page of topics and merges it into mTopics. The request is sent as a chain: the
     * head packet returns the topics, and the optional next packet returns OFFLINE topics, which
     * are removed from the database. updateDir tells the merge where the page goes:
     * DIR_REFRESH pages are newer and go in front of mTopics, while DIR_LOAD_MORE pages are
     * older and go after it. The first successful update replaces the list whatever the direction.
     */
    private void updateTopics(final SGHttpCommonPacket packet, final int updateDir) {
    	
    	packet.setRowSelection(1, 5);
        
        mCoHttpEgMgr.putHttpEngine(packet, this, 
                new HttpCallback<SGHttpCommonPacket>(){
                @Override
                public void onSuccess(int id, SGHttpCommonPacket response) {

                	// This local packet hides the parameter. It is the chained OFFLINE response,
                	// and its topics are deleted from the cache before the main page is merged.
                	SGHttpCommonPacket packet = (SGHttpCommonPacket) response.getNextBasePacket();
                	JSONArray jArray;
                	
                	if(null != packet 
                		&& 	SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
                		// delete offline topics
                		jArray = packet.getResponseJsonObj().optJSONArray("topics");
                		if(null != jArray && jArray.length() > 0){
                			
                			for (int i = 0; i < jArray.length(); i++) {
        						try {
        							Topic topic=Topic.fromJson(jArray.get(i).toString());
        							mDBHelper.delete(topic.getTopicId());
        					} catch (JSONException e) {
        						e.printStackTrace();
        					}
							}
                			
                		}
                		
                	}

                	Time time = new Time();
                    time.setToNow();

                    // The whole page shares one timestamp, which starts the 30-second window used
                    // by syncDeletedTopics.
                    long mills = time.toMillis(true);
                    
                	if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == response.getResultCode()){
                		jArray = response.getResponseJsonObj().optJSONArray("topics");
                		if(null != jArray && jArray.length() > 0){

                			List<Topic> topics = new ArrayList<Topic>();
                			
                			for (int i = 0; i < jArray.length(); i++) {
        						try {
        							Topic topic=Topic.fromJson(jArray.get(i).toString());
        							topic.setLastUpdateTime(mills);
        							topics.add(topic);
        					} catch (JSONException e) {
        						e.printStackTrace();
        					}
							}
                			
                			// Cache names are computed before bulkInsert, so the stored rows carry
                			// them. Offline topics are trimmed only after the insert. Comments are
                			// then fetched only for topics that report comments, because
                			// updateByCount is true.
                			getImagesCacheNames(topics);
                			mDBHelper.bulkInsert(topics);
                			topics = trimOfflineTopic(topics);
                			
                			updateComments(topics, false, true);
                			
                        	if( firstUpdate ) {
                        		mTopics = topics;

                        		firstUpdate = false;
                        	}
                        	else {
                	            if(updateDir == DIR_REFRESH) {
	                        		topics.addAll(mTopics);
	                        		mTopics = topics;
                	            }
                	            else {
	                	            mTopics.addAll(topics);
                	            }
                        	}
                        	
                        	// Returning here skips the MSG_REFRESH post below, which is only for a
                        	// failed result or an empty page.
                        	mHandler.obtainMessage(MSG_NEW_TOPIC, Integer.valueOf(updateDir)).sendToTarget();
                        	
                        	return;
                		}
                	}
                	
                	mHandler.obtainMessage(MSG_REFRESH).sendToTarget();
                }

                @Override
                public void onFail(int id, SGHttpCommonPacket packet,
                        SGHttpException exception) {
                	
                	// A network failure makes the handler reload mTopics from the database, which
                	// drops any merged pages that were not stored.
                	mHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
            });
    }

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == R.id.title_btn_back) {
            finish();
		}
		else if(viewId == R.id.title_btn_next) {
        	// The static picker state and the working directory are reset before the publisher
        	// opens, so a new post starts with nothing selected.
        	Bimp.bmp.clear();
        	Bimp.drr.clear();
        	Bimp.max = 0;
          	Bimp.act_bool = true;
          	FileUtils.deleteDir();
            Intent mIntent=new Intent(this,PublishedActivity.class);
            startActivity(mIntent);
            return;
		}
		else if(viewId == R.id.comment_button) {
			Object tag = view.getTag();
			if(null != tag && tag instanceof Integer) {

				int position = (Integer) tag;
				focusPosition = position;
				// -1 marks a comment on the topic itself for sendComment.
				focusCommentPosition = -1;

                SGAppLog.d("do comment", "comment_btn position = " + position );
    			editComment.requestFocus();
    			InputUtil.ShowKeyboard(editComment);
        		mCommentInput.setVisibility(View.VISIBLE);
			}
			return;
		}
		else if(viewId == R.id.praise_button) {
			Object tag = view.getTag();
			if(null != tag && tag instanceof Integer) {
	            int position = (Integer) tag;
	            Slog.d("SmartGarden", "praise_btn position = " + position);
	            doPraise(position);
			}
			return;
		}
		else if(viewId == R.id.comment_send) {
            String comment;
            
            comment =  editComment.getText().toString();
            // Blank text sends nothing and leaves the input open.
            if(null != comment && !comment.equals("")) {
                sendComment(focusPosition, focusCommentPosition, comment);
                editComment.setText("");
                InputUtil.HideKeyboard(editComment);
	    		mCommentInput.setVisibility(View.GONE);
            }
            
		}
		else if(viewId == R.id.classmate_circle_item_delete) {
			Object tag = view.getTag();
			if(null != tag && tag instanceof Integer) {
	            final int position = (Integer) tag;
	            Slog.d("SmartGarden", "classmate_circle_item_delete position = " + position);
	            new AlertDialog.Builder(this)
				.setTitle(R.string.classmate_circle_delete_hint)
    			.setMessage(R.string.classmate_circle_delete_confirm)
    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is an int here, so this calls the server delete overload, not
                        // the local deleteTopic(long).
                        deleteTopic(position);
                    }
                })
                .create().show();
	            
			}
		}
		else if(viewId == R.id.classmate_circle_comment_content) {
			try {
				String position = (String) view.getTag();
				// The tag "3.1" gives group 3 and child 1. Any parse error, missing tag or bad
				// index is caught and ignored.
				String groupString = position.substring(0, position.indexOf("."));
				int group = Integer.parseInt(groupString);
				String childString = position.substring(position.indexOf(".")+1, position.length());
				int child = Integer.parseInt(childString);
				Slog.d("SmartGarden", "classmate_circle_comment_content group = " + group + ",child = " + child);
				
				Topic tItem = mTopics.get(group);
				Comments comments = mCommentsDBHelper.query(tItem.getTopicId());
				Comment cItem = comments.getComments().get(child);
				// Tapping your own comment opens the delete popup. Tapping anyone else's comment
				// sets up a reply to it.
				if (cItem.getUserId() == myId) {
					new CommentOperation (ClassmateCircle.this,view,group,child);
				} else {
					focusPosition = group;
					focusCommentPosition = child;
	                Log.d("comment", "comment group = "+group+",child="+focusCommentPosition );
					editComment.requestFocus();
	    			InputUtil.ShowKeyboard(editComment);
	        		mCommentInput.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			
		}
		else if(viewId == R.id.classmate_circle_photos) {

			try {
				String position = (String) view.getTag();
				String groupString = position.substring(0, position.indexOf("."));
				int group = Integer.parseInt(groupString);
				String childString = position.substring(position.indexOf(".") + 1, position.length());
				int child = Integer.parseInt(childString);
				Slog.d("SmartGarden", "classmate_circle_photos group = " + group + ",child = " + child);
				
				Topic topic = mTopics.get(group);
			
				// child is the image index within the topic. The pager opens at that image.
				imageBrowser(child, topic.getImagesInfo(), topic.getTopicImagesCacheName());
			} catch (Exception e) {
			}
			
			
		}
		
	}

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean e = true;
        if(keyCode == KeyEvent.KEYCODE_BACK && (mCommentInput.getVisibility() == View.VISIBLE)) {
			focusPosition = -1;
        	editComment.setText("");
        	editComment.clearComposingText();
        	InputUtil.HideKeyboard(editComment);
    		mCommentInput.setVisibility(View.GONE);
        }
        else {
        	e = super.onKeyUp(keyCode, event);
        }
        return e;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    		// The item click comes from a topic's photo grid, whose tag holds the topic index.
    		// position is the image index within that grid.
    		if(null != parent ) {
	    		Object obj = parent.getTag();
	    		
	    		if(null != obj && obj instanceof Integer) {
	    			int parentIndex = (Integer) obj;
	    			Topic topic = mTopics.get(parentIndex);
	    			imageBrowser(position, topic.getImagesInfo(), topic.getTopicImagesCacheName());
	    		}
	    		
    		}
    }

    /**
     * Builds two parallel arrays, full-image URLs and their head-image cache names, and starts the
     * pager at position. It indexes cacheNames with the same i as imgs, so both lists must have
     * the same length.
     */
    private void imageBrowser(int position, List<TopicImgInfo> imgs, List<ImagesPath> cacheNames) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			String[] urls = new String[imgs.size()];
			String[] cachenames = new String[imgs.size()];
			for (int i = 0; i < imgs.size(); i++) {
	            try {
					urls[i] = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + imgs.get(i).getImagePath()).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				cachenames[i] = cacheNames.get(i).getHeadImage();
			}
			intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
			intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_CACHENAMES, cachenames);
			intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
			startActivity(intent);
	}

    
    /**
     * Ends both the refresh and the load-more indicators, whichever is running, and records the
     * time for the header.
     */
    private void onLoad() {
    	sharedList.stopRefresh();
    	sharedList.stopLoadMore();
    	sharedList.setRefreshTime(System.currentTimeMillis());
    }


	@Override
	public void onRefresh() {
    	SGHttpCommonPacket updatepacket, trimpacket;
    	
        if(searchLatest) {
        	updatepacket = getPacket(null);
        	trimpacket = getPacket(StatusCode.OFFLINE);
        	updatepacket.setRowSelection(1, 10);
        	updatepacket.next(trimpacket);
        	updateTopics(updatepacket, DIR_LOAD_MORE);
        	searchLatest = false;
        }
        else {
        	updatepacket = getRefreshPacket(null);
        	trimpacket = getRefreshPacket(StatusCode.OFFLINE);
        	updatepacket.next(trimpacket);
        	updateTopics(updatepacket, DIR_REFRESH);
        	updateVisibleItems();
        }

	}

	/**
	 * Fetches comments for the visible topics and checks all of mTopics for offline topics, in the
	 * background, on a copy of mTopics taken on the main thread, which changes the list. The
	 * header row is position 0, so topics start at position 1. The range is clamped to mTopics.
	 * For example, first 3, last 5 and size 4 give topics 2 and 3. If first is not below end,
	 * nothing is fetched. The executor is shut down once its one task is in.
	 */
	private void updateVisibleItems(){

		final List<Topic> shownTopics = mTopics == null ? null : new ArrayList<Topic>(mTopics);
		ExecutorService executor = Executors.newSingleThreadExecutor();
    	new AsyncTask<Void, Void, Object>() {
    		
            @Override
            protected Object doInBackground(Void... params) {

		        // The labeled block lets the empty-list and empty-range checks leave early and
		        // still return null.
		        full_visible:{
		    		if(null == shownTopics || shownTopics.size() <= 0)
		    			break full_visible;
		    		
			        int first = Math.max(sharedList.getFirstVisiblePosition() - 1, 0);
			        if(first >= shownTopics.size())
			        	first = shownTopics.size() - 1;
			        
			        int end = sharedList.getLastVisiblePosition();
			        if(end > shownTopics.size())
			        	end = shownTopics.size();
			        
			        if(first >= end)
			        	break full_visible;
			        
			        SGAppLog.d("Visible Items", first + " | " + end);
			        
					List<Topic> topics = new ArrayList<Topic>();
			        for (int position = first; position < end; position ++) {
			        	// Each topic is deep-copied by a JSON round trip, so updateComments works
			        	// on separate objects.
			        	topics.add(Topic.fromJson(shownTopics.get(position).toJson()));
			        }

	    	        // force false and updateByCount false mean every visible topic is fetched
	    	        // unless its comments were stored in the last 30 seconds.
	    	        updateComments(topics, false, false);
	            	syncDeletedTopics(shownTopics);
		    	}
	    		
            	return null;
            }
            
            @Override
            protected void onPostExecute(Object result) {
            }
            
           }.executeOnExecutor(executor, new Void[]{null});
		// The task is already queued, so the executor runs it and then lets its thread end.
		executor.shutdown();
	}

	@Override
	public void onLoadMore() {
    	SGHttpCommonPacket updatepacket, trimpacket;

    	updatepacket = getLoadMorePacket(null);
    	trimpacket = getLoadMorePacket(StatusCode.OFFLINE);
    	updatepacket.next(trimpacket);
    	updateTopics(updatepacket, DIR_LOAD_MORE);
    	updateVisibleItems();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		SGAppLog.d("onScroll", "firstVisibleItem: " + firstVisibleItem + " visibleItemCount: " + visibleItemCount);
		// Acts only when the first visible row changes. Scrolling drops the pending reply target,
		// closes the comment bar, and syncs comments and deletions for the rows now on screen.
		if(prevFirstItem != firstVisibleItem) {
			prevFirstItem = firstVisibleItem;
			prevItemCount = visibleItemCount;

			focusPosition = -1;
        	editComment.setText("");
        	editComment.clearComposingText();
        	InputUtil.HideKeyboard(editComment);
    		mCommentInput.setVisibility(View.GONE);
    		
			updateVisibleItems();
			
		}

	}

    /**
     * The handler is made with the no-argument constructor while the activity is constructed, so
     * handleMessage runs on the main thread. Network callbacks post here instead of touching views
     * or the adapter.
     */
    private final Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(android.os.Message msg) {

        	SGAppLog.d("Handler", "recv msg:" + msg.what);
        	
        	switch(msg.what) {
        	case MSG_LOAD_DONE:
        	case MSG_LOAD_MORE:
        	case MSG_REFRESH:
            	onLoad();
        		break;
        	// Replaces the list with the database contents, so the screen shows what was stored
        	// even though the request failed.
        	case MSG_LOAD_FAILED:
        		// reload cached topics
        		mTopics = getTopics();
        		mAdapter.setContentList(mTopics, true);
        		onLoad();
        		break;
        	case MSG_NEW_TOPIC:
        		SGAppLog.d("UpdateTopic", sharedList.getFirstVisiblePosition() + " | " + sharedList.getLastVisiblePosition());
        		// list scrolled to the end: keep fetching in the same direction
        		if(sharedList.getLastVisiblePosition() == mTopics.size()) {
        			int dir = (Integer) msg.obj;
        			SGHttpCommonPacket updatepacket, trimpacket;
        			if(dir == DIR_REFRESH) {
        				updatepacket = getRefreshPacket(null);
        				trimpacket = getRefreshPacket(StatusCode.OFFLINE);
        			}
        			else {
        				updatepacket = getLoadMorePacket(null);
        				trimpacket = getLoadMorePacket(StatusCode.OFFLINE);
        			}
        			updatepacket.next(trimpacket);
        			updateTopics(updatepacket, dir);
        		}
        		mAdapter.setContentList(mTopics, true);
        		onLoad();
        		break;
        	case MSG_DEL_TOPIC:
        		// The IDs are removed one by one with deleteTopic(long), and the adapter then gets
        		// the updated list.
        		List<Long> deletedTopics = (List<Long>) msg.obj;
        		if(null != deletedTopics) {
	                for(final long tempId:deletedTopics) {
	                	
	                    deleteTopic(tempId);
	
	                }
        		}
            	
            	mAdapter.setContentList(mTopics, true);
            	onLoad();
        		break;
        	case MSG_NEW_PRAISE:
        		// The praised topic was replaced in mTopics in place, so notifying the adapter is
        		// enough.
        		mAdapter.notifyDataSetChanged();
        		
            	onLoad();
        		break;
        	case MSG_NEW_COMMENT:
        	case MSG_DEL_COMMENT:
        		mAdapter.notifyDataSetChanged();
        		onLoad();
        		break;
        	case MSG_MYINFO_UPLOAD_DONE:
        		updatePersonalInfoView();
        		break;
        	case MSG_ALBUM_UPLOAD_DONE:
        		JSONObject json = (JSONObject) msg.obj;
        		// The server path of the uploaded image is saved as the user's background.
        		saveAlbum(json.optString("path"));
        		break;
        	case MSG_ALBUM_UPLOAD_FAILED:
        	case MSG_ALBUM_SAVE_FAILED:
        		Toast.makeText(ClassmateCircle.this, R.string.classmate_circle_savealbum_failed, Toast.LENGTH_LONG).show();
        		// Hides the progress bar shown when the upload started.
        		sharedList.progbar.setVisibility(View.INVISIBLE);
        		
        		break;
        	case MSG_ALBUM_SAVE_DONE:
        		Toast.makeText(ClassmateCircle.this, R.string.classmate_circle_savealbum_success, Toast.LENGTH_LONG).show();
        		sharedList.progbar.setVisibility(View.INVISIBLE);
        		break;

        	case MSG_MYINFO_UPDATE_DONE:
        		updatePersonalInfoView();
        		break;
        	default:
        	}
        
        }
    };

    /**
     * A full-screen popup offering to delete one of the user's comments. It shows itself from the
     * constructor, and its indexes are fixed when it is built.
     */
    public class CommentOperation extends PopupWindow {
    	
    	private Context mContext;
    	private int groupIndex = 0;
    	private int childIndex = 0;


        public CommentOperation(Context mContext, View parent,int groupIndex,int childIndex){

        	this.mContext = mContext;
        	this.groupIndex = groupIndex;
        	this.childIndex = childIndex;
        	
            View view = View.inflate(mContext, R.layout.comment_operation_popupwindows, null);
            
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            // A touch anywhere on the popup's content closes it.
            view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return true;
				}
			});
            setContentView(view);

            showAtLocation(parent, Gravity.CENTER, 0, 0);
            update();

            Button delete_button = view.findViewById(R.id.delete_button);

            delete_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(mContext)
						.setTitle(R.string.classmate_circle_comment_delete_hint)
	        			.setMessage(R.string.classmate_circle_delete_confirm)
	        			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                        @Override	
	                        public void onClick(DialogInterface dialog, int which) {
	    			            Slog.d("SmartGarden", "deleteTopicComment groupIndex = " + groupIndex + ",childIndex = " + childIndex);
	                        	// The popup's fixed indexes are used. If the list changed while
	                        	// the dialog was open, they may point at another comment.
	                        	deleteTopicComment(groupIndex, childIndex);
	                        	
	                        }
	                    })
	                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        }
	                    })
	                    .create().show();

					// The popup closes at once, and the confirmation dialog stays open on its own.
					dismiss();
				}
			});
            
        }
    }
    
    
    /**
     * A bottom sheet offering camera, gallery or cancel for the back-wall image. It shows itself
     * from the constructor.
     */
    public class PopupWindows extends PopupWindow {
    
    	@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext,View parent){

        	View view = View.inflate(mContext, R.layout.item_popupwindows, null);
        	view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        	LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
        	ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
        
        	setWidth(LayoutParams.MATCH_PARENT);
        	setHeight(LayoutParams.MATCH_PARENT);
        	setBackgroundDrawable(new BitmapDrawable());
        	setFocusable(true);
        	setOutsideTouchable(true);
        	setContentView(view);

        
        	showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        	update();

        	Button cameraButton = view .findViewById(R.id.item_popupwindows_camera);
        	Button galleryButton = view .findViewById(R.id.item_popupwindows_Photo);
        	Button cancelButton = view .findViewById(R.id.item_popupwindows_cancel);

        	cameraButton.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v) {

        			// Camera capture returns through onActivityResult with TAKE_PICTURE_REQUEST.
        			photo();
					dismiss();
				}
			});
        	
        	galleryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		        	Intent intentFromGallery = new Intent();

		        	intentFromGallery.setType("image/*"); // 设置文件类型
		        	intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		        	// The picked image's content URI comes back with SELECT_PICTURE_REQUEST and
		        	// goes to cropping.
		        	startActivityForResult(intentFromGallery, SELECT_PICTURE_REQUEST);
					dismiss();
				}
			});
        	
        	cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					dismiss();
				}
			});

	    	}
	}
    
      private BroadcastReceiver mReceiver = new BroadcastReceiver()   {  
       	   @Override  
       	   public void onReceive(Context context, Intent intent) {
       		   if(PublishedActivity.ACTION_TOPIC_PUBLISHED.equals(intent.getAction())){
       			   // A single refresh packet is sent with no OFFLINE query chained, so
       			   // updateTopics skips its deletion step. New topics are prepended.
       			   updateTopics(getRefreshPacket(null), DIR_REFRESH);
       		   }
       	   }  
      };
      
      @Override
      public void onDestroy(){
          super.onDestroy();
    	  // Matches the registerReceiver call in onCreate.
    	  unregisterReceiver(mReceiver);
      }
      
  	/**
  	 * Creates the photo directory when it is missing and returns its path. Camera and crop output
  	 * files are written under it.
  	 */
  	private String getPhotoPath(){
		File file = new  File(SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient" + "/photo");
		if (!file.exists() || file.isFile()){
            file.mkdirs();
        }
        
  		return SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient" + "/photo";
  	}

      /**
       * The file name uses the current milliseconds. It is kept in takingPictureName because
       * onActivityResult has to find the file again.
       */
      public void photo(){
  		//拍照 
  		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
  		File file = new File(getPhotoPath());
  		file.mkdirs();
  		takingPictureName = String.valueOf(System.currentTimeMillis()) + ".jpg";
  		File file1 = new File(file, takingPictureName); 
  		Uri imageUri = Uri.fromFile(file1); 
  		
  		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
  		startActivityForResult(openCameraIntent, TAKE_PICTURE_REQUEST); 
  	}

    
	/**
	 * Returns null on any exception, so callers must check the result.
	 */
	private Bitmap getBitmapFromUri(Uri uri){
		Bitmap bitmap = null;
	   	try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	  // 裁剪图片 
	  public void startPhotoZoom(Uri uri){ 
	  	// The whole image is decoded only to read its size and is then recycled. The crop is
	  	// square, with a side equal to the shorter edge. For example, 3000×2000 gives a 2000×2000
	  	// output, written to a new cutFileName file. If the image can't be decoded, no crop
	  	// starts.
	  	Bitmap tempBitmap;
	  	int width, height;
	  	
	  	tempBitmap = getBitmapFromUri(uri);
	  	if(null != tempBitmap) {
	  		width = tempBitmap.getWidth();
	  		height = tempBitmap.getHeight();
	
	  		if(!tempBitmap.isRecycled()) {
	  			tempBitmap.recycle();
	  		}
	  		
		  	Slog.d("SmartGarden","startPhotoZoom width="+width);
		  	Slog.d("SmartGarden","startPhotoZoom height="+height);
		  	
		  	Intent intent = new Intent("com.android.camera.action.CROP"); 
		  	intent.setDataAndType(uri, "image/*");
		
		  	// 设置裁剪 
		  	intent.putExtra("crop", "true"); 
		  	
		  	// aspectX aspectY 是宽高的比例 
		  	intent.putExtra("aspectX", 1); 
		  	intent.putExtra("aspectY", 1); 
		  	
		  	// outputX outputY 是裁剪图片宽高 
		  	intent.putExtra("outputX", (width > height)?height:width);
		  	intent.putExtra("outputY", (width > height)?height:width);
		  	
		  	intent.putExtra("scale", true);
		  	intent.putExtra("return-data", false); 
		  	cutFileName = String.valueOf(System.currentTimeMillis()) + "_zoom.jpg";
		  	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getPhotoPath(), cutFileName)));
		  	
		  	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
		  	
		  	startActivityForResult(intent, IMAGE_CUT_REQUEST); 
	  	}
	}
	  
	  /**
	   * Scales evenly so the shorter side becomes needWidth. For example, a 400×300 source with
	   * needWidth 1080 gets rate 3.6 and comes out 1440×1080. When needRecycle is true the source
	   * is recycled, so callers must not use it afterwards. A null source returns null.
	   */
	  private Bitmap resizeBitmap(Bitmap bitmap, int needWidth, boolean needRecycle){
		  Bitmap resizeBmp = null;

		  if(null != bitmap) {
			  
			  int width = bitmap.getWidth();
			  int height = bitmap.getHeight();
		      int minLength = (width < height) ? width : height;
			  
		      float rate = (float)needWidth / minLength;
			  Matrix matrix = new Matrix();
			  matrix.postScale(rate, rate);
			  resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
	                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			  
			  if(needRecycle && !bitmap.isRecycled()){
				  bitmap.recycle();
			  }
		  }
		  
		  return resizeBmp;
	  }
	  
      /**
       * Uploads the cropped image as multipart data. On success the server JSON goes to
       * MSG_ALBUM_UPLOAD_DONE, which calls saveAlbum with its path. Any failure posts
       * MSG_ALBUM_UPLOAD_FAILED.
       */
      private void uploadImage(FileParameter fileparameter){
        
    	  SGHttpMultipartUploadPacket prePacket = null;

    	  if(fileparameter != null) {
    		  prePacket = new SGHttpMultipartUploadPacket(fileparameter);
    	  }

          mCoHttpEgMgr.putHttpEngine(prePacket, this, 
        		  new HttpCallback<SGHttpMultipartUploadPacket>(){

				@Override
				public void onSuccess(int id,
						SGHttpMultipartUploadPacket packet) {

	            	if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
	            		JSONObject json = packet.getResultJson();
	            		
	            		mHandler.obtainMessage(MSG_ALBUM_UPLOAD_DONE, json).sendToTarget();
	            	}
	            	else {
	            		mHandler.obtainMessage(MSG_ALBUM_UPLOAD_FAILED).sendToTarget();
	            	}
				}

				@Override
				public void onFail(int id,
						SGHttpMultipartUploadPacket packet,
						SGHttpException exception) {
            		mHandler.obtainMessage(MSG_ALBUM_UPLOAD_FAILED).sendToTarget();
				}

          });
          
      }
      
      /**
       * Stores the uploaded path as the user's background image. A null path sends no request. The
       * result messages show a toast and hide the progress bar.
       */
      private void saveAlbum(String backgroundImage) {
    	  
    	  if(null != backgroundImage) {
		        HttpParameters parameters = new HttpParameters();
		        HashMap<String,String> body = new HashMap<String,String>();

		        String key;

		        key = "backgroundImage";
		        body.put(key, backgroundImage);

		        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/user/saveBackgroundImage.do", 
		                Method.POST, parameters, null, body);

		        mCoHttpEgMgr.putHttpEngine(packet, this, 
		                new HttpCallback<SGHttpCommonPacket>(){
		                    @Override
		                    public void onSuccess(int id, SGHttpCommonPacket packet) {
		                        if(SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()){
		                    		mHandler.obtainMessage(MSG_ALBUM_SAVE_DONE).sendToTarget();
		                        }
		                        else {
		    	            		mHandler.obtainMessage(MSG_ALBUM_SAVE_FAILED).sendToTarget();
		                        }
		                    }

		                    @Override
		                    public void onFail(int id, SGHttpCommonPacket packet,
		                            SGHttpException exception) {
			            		mHandler.obtainMessage(MSG_ALBUM_SAVE_FAILED).sendToTarget();
		                    }
		            
		        } );
    	  }
      }
      
      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data){

          // 提示: 如果用相机直接返回data会为null
    	  if(RESULT_OK == resultCode) {

        		switch(requestCode){
    	    		case TAKE_PICTURE_REQUEST:
        	              
						// The camera result is rebuilt from the stored file name, not read from
						// data.
						File tempFile =new File(getPhotoPath(), takingPictureName);
						startPhotoZoom(Uri.fromFile(tempFile));
						break;
						
	                case SELECT_PICTURE_REQUEST:
	                	startPhotoZoom(data.getData());
	
	                	break;
	                case IMAGE_CUT_REQUEST:
	            	
		            	try {
		                    String imagePath = null;
		                    
		                    // The previous back-wall bitmap is recycled before the new one is
		                    // made.
		                    if(mBitmap != null) {
		                    	if(!mBitmap.isRecycled()){
		                    		mBitmap.recycle();
		                    	}
		                    }
		                    
		                    BitmapFactory.Options opts = new BitmapFactory.Options();   
		                    opts.inSampleSize = 1;
		                    imagePath = new File(getPhotoPath(), cutFileName).getPath();
		            	
		                    FileParameter fileparameter = new FileParameter();
		                    
		                    fileparameter.fileType ="image/jpeg";
		                    fileparameter.name = new File(getPhotoPath(), cutFileName).getName();
					        fileparameter.path = imagePath;
					        
	                		SGAppLog.d("upload Album", fileparameter.name + " \n" + fileparameter.path);

	                		// The progress bar stays visible until a save success or any failure
	                		// message hides it.
	                		sharedList.progbar.setVisibility(View.VISIBLE);

	                    	uploadImage(fileparameter);

		                    // The crop is shown locally at full resolution, scaled to screen
		                    // width, while the upload runs. If it can't be decoded, the current
		                    // back wall stays.
		                    Bitmap tempBitmap = BitmapFactory.decodeFile(imagePath, opts);
		                    if( tempBitmap != null) {
		                    	mBitmap = resizeBitmap(tempBitmap, getScreenWidth(), true);
		                        sharedList.setBackWall(mBitmap);
		                    }
		                    
		            	} catch (Exception e) {
		
				        }
				        break;
	        		
        	}
    	}
     }
	  

	@Override
	public void onLoadSucc(ImageView view, Bitmap bmp) {
		// Images downloaded through ImageLoadingHelper are scaled to screen width before display,
		// and the downloaded bitmap is recycled.
		view.setImageBitmap(resizeBitmap(bmp, getScreenWidth(), true));
	}

	@Override
	public void onCashed(ImageView view, String path) {
		// A cached image is decoded from its file path and then scaled in the same way.
		view.setImageBitmap(resizeBitmap(BitmapFactory.decodeFile(path), getScreenWidth(), true));
	}

}
