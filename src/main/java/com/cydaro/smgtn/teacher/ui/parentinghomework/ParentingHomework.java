/*
 * Shows a teacher's homework feed in a pull-to-refresh list, lets the teacher post new homework to
 * chosen classes or students, and lets them toggle praise on items. Cached rows from the homework
 * database are shown first. Refresh and load-more requests then fetch newer or older pages, each
 * chained with a second request for offline-status homework so those rows can be dropped from the
 * cache. Scrolling re-checks the visible rows for new comments and for items that went offline.
 * HTTP callbacks never touch views directly: they post message codes to mHandler, which updates
 * the adapter and stops the list's loading indicators on the thread that created the activity.
 */
package com.cydaro.smgtn.teacher.ui.parentinghomework;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.Time;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtn.teacher.R;
import com.cydaro.smgtnlib.UI.Adapter.HomeworkViewHolder;
import com.cydaro.smgtnlib.UI.Adapter.ParentingHomeworkAdapter;
import com.cydaro.smgtnlib.UI.Animation.ExpandAnimation;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView;
import com.cydaro.smgtnlib.UI.Selector.SelectStudents;
import com.cydaro.smgtnlib.UI.Selector.TargetInfo;
import com.cydaro.smgtnlib.UI.Selector.TargetsInfos;
import com.cydaro.smgtnlib.dao.HomeworkCommentDaoHelper;
import com.cydaro.smgtnlib.dao.HomeworkDaoHelper;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.data.Homework;
import com.cydaro.smgtnlib.data.SGBaseType.StatusCode;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.Module;
import com.cydaro.smgtnlib.network.SGHttpBasePacket.HttpResponseResult;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.network.packet.HttpSavePraisePacket;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class for teacher to assign homework.
 */
public class ParentingHomework extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshListView.IPullToRefreshListViewListener,
        AbsListView.OnScrollListener {

    /**
     * The list view has a header row at position 0, so adapter position p maps to mHomeworklist
     * index p - 1.
     */
    private PullToRefreshListView mHomeworkListView;
    private ParentingHomeworkAdapter mAdapter;
    /**
     * Backing list for the adapter, newest first. It is replaced or extended in updateHomework and
     * reloaded from the database on failure. mHandler re-binds it to the adapter after each
     * change.
     */
    private List<Homework> mHomeworklist = new ArrayList<Homework>();
    private HttpManager mHttpManager;
    private ConcurrentHttpEngineManager mCoHttpEgMgr;

    private HomeworkDaoHelper mDBHelper;
    private HomeworkCommentDaoHelper mCommentsDBHelper;
    private EditText mCommentEdit;
    /**
     * True until the first pull-to-refresh, which fetches an initial row window instead of rows
     * newer than the cached head.
     */
    private boolean searchLatest = true;
    /**
     * True until the first non-empty homework response, which replaces the cached list instead of
     * merging with it.
     */
    private boolean firstUpdate = true;
    private Button atButton;

    /**
     * Both start at -1 so the first onScroll call always differs and triggers updateVisibleItems.
     */
    private int prevFirstItem = -1;
    private int prevItemCount = -1;

    /**
     * Class and student picks returned by SelectStudents. It is null until a selection is made and
     * reset to null after each send.
     */
    private List<TargetsInfos> selectedTargets;

    /**
     * Request code matched in onActivityResult.
     */
    private static final int SELECT_STUDENTS_REQUEST = 0;
    /**
     * Message codes for mHandler. Each is a distinct value that cannot collide with the plain
     * codes 0 to 3 that the same handler also receives.
     */
    private static final int MSG_NEW_HOMEWORK = 0x01000001;
    private static final int MSG_UPDATE_ITEM = 0x01000002;
    private static final int MSG_NEW_COMMENT = 0x01000003;
    private static final int MSG_PRAISE_UPDATE = 0x01000004;
    private static final int MSG_DEL_HOMEWORK = 0x01000005;
    private static final int MSG_SELECT_STUDENT = 0x01000006;

    // Update directions passed to updateHomework
    private static final int DIR_REFRESH = 0x20000000;
    /**
     * DIR_REFRESH merges a page in front of the list and DIR_LOAD_MORE appends it at the end; the
     * direction also picks which packet builders MSG_NEW_HOMEWORK uses.
     */
    private static final int DIR_LOAD_MORE = 0x20000001;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so the
     * adapter and list-view calls below run on that thread, not on HTTP callback threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Code 3 comes from updateHomework's onFail. With no break it falls through into the
            // onLoad below, after the list is restored from the database.
            case 3:
                // request failed: fall back to the cached homeworks
                mHomeworklist = getHomeworks();
                mAdapter.setContentList(mHomeworklist);
                mAdapter.notifyDataSetChanged();
            // Codes 0 to 2 only stop the loading indicators. Code 2 is posted when a homework
            // response is unsuccessful or empty.
            case 0:
            case 1:
            case 2:
                onLoad();
                break;
            case MSG_NEW_HOMEWORK:
                SGAppLog.d("UpdateHomework", mHomeworkListView.getFirstVisiblePosition()
                        + " | " + mHomeworkListView.getLastVisiblePosition());
                // The last data row sits at position size because of the header, so this holds
                // only when the bottom of the data is on screen. Example: with 5 homeworks and
                // last visible position 5, another page in the same direction is requested.
                // Fetching repeats until a page comes back empty, which posts code 2.
                if (mHomeworkListView.getLastVisiblePosition() == mHomeworklist.size()) {
                    int dir = (Integer) msg.obj;
                    SGHttpCommonPacket updatepacket, trimpacket;
                    if (dir == DIR_REFRESH) {
                        updatepacket = getRefreshPacket(null);
                        trimpacket = getRefreshPacket(StatusCode.OFFLINE);
                    } else {
                        updatepacket = getLoadMorePacket(null);
                        trimpacket = getLoadMorePacket(StatusCode.OFFLINE);
                    }
                    // Chains the offline query behind the page query so updateHomework can read
                    // both results from one callback.
                    updatepacket.next(trimpacket);
                    updateHomework(updatepacket, dir);
                }
            // MSG_NEW_HOMEWORK reaches here as well, since it has no break, so every new page is
            // bound to the adapter and the indicators are stopped.
            case MSG_DEL_HOMEWORK:
                mAdapter.setContentList(mHomeworklist);
                mAdapter.notifyDataSetChanged();
                onLoad();
                break;
            case MSG_UPDATE_ITEM:
                mAdapter.setContentList(mHomeworklist);
                mAdapter.notifyDataSetChanged();
                break;
            // Comment and praise changes only alter fields of items already in the list, so
            // notifying is enough and no re-bind is needed.
            case MSG_NEW_COMMENT:
            case MSG_PRAISE_UPDATE:
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedBd) {
        super.onCreate(savedBd);

        setContentView(R.layout.parenting_homework_assignment);
        Button btn_bar_back = findViewById(R.id.title_btn_back);
        btn_bar_back.setVisibility(View.VISIBLE);
        btn_bar_back.setOnClickListener(this);
        TextView tv_bar = findViewById(R.id.title_text);
        tv_bar.setText(R.string.mail_list_homework_assign);
        mCommentEdit = findViewById(R.id.comment_edit);
        Button sendButton = findViewById(R.id.homework_send);
        sendButton.setOnClickListener(this);
        atButton = findViewById(R.id.assignment_at);
        atButton.setOnClickListener(this);
        mHomeworkListView = findViewById(R.id.homework_list);

        // Two database helpers: one caches homework rows, the other caches comment lists keyed by
        // homework id.
        mDBHelper = new HomeworkDaoHelper("ParentingHomework");
        mCommentsDBHelper = new HomeworkCommentDaoHelper("ParentingHomework");
        // Loads cached rows before any network call, so the list shows stored homework at once.
        mHomeworklist = getHomeworks();
        mAdapter = new ParentingHomeworkAdapter(this, mHomeworklist, this,
                this, true);
        mHomeworkListView.setAdapter(mAdapter);
        mHomeworkListView.setPullLoadEnable(true);
        mHomeworkListView.setOnItemClickListener(this);
        mHomeworkListView.setOnScrollListener(this);
        mHomeworkListView.setPullToRefreshListViewListener(this);

        mHttpManager = HttpManager.getInstance();
        mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
                .getConcurrentEngineManager();

        // Opening this screen clears the unread homework counter kept in preferences.
        UnReadPushMsgCountPrefs.getInstance().setUnReadHomeworkCount(0);
    }

    @Override
    public void onLayoutLoaded() {
        Slog.d("SmartGarden", "onLayoutLoaded");
        // Network loading starts only after layout, once the list view can run its refresh.
        mHomeworkListView.refresh();
    }

    /**
     * Returns every cached homework row. On a failed request this list replaces mHomeworklist,
     * including any rows merged in from the network.
     */
    private List<Homework> getHomeworks() {
        return mDBHelper.queryAll();
    }

    /**
     * Builds the base homework query. A null status sends no status filter; otherwise the status
     * enum's string form is sent as the filter.
     */
    private SGHttpCommonPacket getPacket(StatusCode status) {
        HttpParameters parameters = new HttpParameters();
        if (status != null)
            parameters.put("homeworkStatCd", status + "");
        return new SGHttpCommonPacket("/json/homework/gethomework.json", Method.GET, parameters);
    }

    /**
     * Builds the save request. An id of -1 omits homeworkId, and the homework text is sent only
     * when type is 1. Null or empty mention strings are left out of the body.
     */
    private SGHttpCommonPacket getSendPacket(int type, int id, String homework, String atStudents, String atClasses) {
        HttpParameters parameters = new HttpParameters();
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("oprType", type + "");
        if (id != -1)
            body.put("homeworkId", id + "");
        if (type == 1)
            body.put("homeworkText", homework);
        if (atStudents != null && !atStudents.equals(""))
            body.put("atUser", atStudents);
        if (atClasses != null && !atClasses.equals(""))
            body.put("atClass", atClasses);
        return new SGHttpCommonPacket("/json/homework/savehomework.do", Method.POST, parameters, null, body);
    }

    /**
     * Asks for rows newer than the current head. The first time argument is the lower bound, as
     * syncDeletedHomeworks passes begin before end. On an empty list both bounds are null.
     */
    private SGHttpCommonPacket getRefreshPacket(StatusCode status) {
        Date firstRowTime = null;
        if (mHomeworklist != null && mHomeworklist.size() > 0) {
            firstRowTime = new Date(mHomeworklist.get(0).getCreateTime());
        }
        SGHttpCommonPacket packet = getPacket(status);
        packet.setTimeSelection(firstRowTime, null);
        return packet;
    }

    /**
     * Mirror of getRefreshPacket. The oldest row's create time becomes the upper bound, so the
     * server returns the next older page.
     */
    private SGHttpCommonPacket getLoadMorePacket(StatusCode status) {
        Date lastRowTime = null;
        if (mHomeworklist != null && mHomeworklist.size() > 0) {
            lastRowTime = new Date(
                    mHomeworklist.get(mHomeworklist.size() - 1).getCreateTime());
        }
        SGHttpCommonPacket packet = getPacket(status);
        packet.setTimeSelection(null, lastRowTime);
        return packet;
    }

    /**
     * Works in place and returns the same list. Iterator.remove is used because removing from the
     * list inside a for-each loop would throw ConcurrentModificationException.
     */
    private List<Homework> trimOfflineHomework(List<Homework> homeworklist) {
        Iterator<Homework> iterator = homeworklist.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getStatusCode() == StatusCode.OFFLINE) {
                iterator.remove();
            }
        }
        return homeworklist;
    }

    private void sort(List<Homework> homeworks) {
        Comparator<Homework> comparator = new Comparator<Homework>() {
            @Override
            public int compare(Homework lhs, Homework rhs) {
                long t1 = lhs.getCreateTime(), t2 = rhs.getCreateTime();
                return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        };
        Collections.sort(homeworks, comparator);
    }

    /**
     * Removes only the first row with a matching id. The immediate return matters, since going on
     * with the for-each loop after remove would throw ConcurrentModificationException.
     */
    private void deleteHomework(long homeworkId) {
        if (mHomeworklist != null && mHomeworklist.size() > 0) {
            for (Homework homework : mHomeworklist) {
                if (homework.getHomeworkId() == homeworkId) {
                    mHomeworklist.remove(homework);
                    return;
                }
            }
        }
        SGAppLog.d("deleteHomework", "not found in homeworklist");
    }

    /**
     * Runs on the background thread from updateVisibleItems. Rows last checked at least 30 s ago
     * are stamped with the current time and saved. Then one request asks for offline homework
     * created within the time span of those stale rows, and each match is deleted from the
     * database and from mHomeworklist.
     */
    private void syncDeletedHomeworks(List<Homework> homeworks) {

        long beginTime = 0, endTime = 0;
        Time time = new Time();
        time.setToNow();
        for (int i = 0; i < homeworks.size(); i++) {
            Homework homework = homeworks.get(i);
            long lastUpdateTime = homework.getLastUpdateTime();
            // Throttle: a row checked within the last 30 seconds adds nothing to the time window.
            if (time.toMillis(true) - lastUpdateTime >= 30 * 1000) {
                homework.setLastUpdateTime(time.toMillis(true));
                // endTime takes the first stale row's create time, and beginTime is overwritten by
                // each later stale row. With newest-first rows created at 10000, 8000 and 5000 ms,
                // end is 10000 and begin is 5000.
                if (endTime == 0) {
                    endTime = homework.getCreateTime();
                } else {
                    beginTime = homework.getCreateTime();
                }
            }
        }

        // Saves the new lastUpdateTime stamps so the 30-second throttle carries over to rows read
        // back from the database later.
        mDBHelper.bulkInsert(homeworks);

        // With a single stale row beginTime stays 0 and is set equal to endTime. The window is
        // then widened by one second on each side, so 10000..5000 becomes 4000..11000 and a lone
        // row at 7000 becomes 6000..8000.
        if (endTime != 0) {
            if (beginTime == 0)
                beginTime = endTime;
            endTime += 1000;
            beginTime -= 1000;
            Date endDate = new Date(endTime);
            Date beginDate = new Date(beginTime);

            // The offline filter means only rows the server reports as offline come back in this
            // window.
            SGHttpCommonPacket packet = getPacket(StatusCode.OFFLINE);
            packet.setTimeSelection(beginDate, endDate);
            mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {
                @Override
                public void onSuccess(int id, SGHttpCommonPacket packet) {
                    if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
                        JSONArray jArray = packet.getResponseJsonObj().optJSONArray(
                                "homeworks");
                        boolean needUpdateList = false;
                        if (jArray != null && jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                try {
                                    Homework homework = Homework.fromJson(jArray
                                            .get(i).toString());
                                    // A row counts as deleted only if the database had it. Only
                                    // then is it also removed from the in-memory list and a
                                    // redisplay requested.
                                    if (mDBHelper.delete(homework.getHomeworkId()) > 0) {
                                        needUpdateList = true;
                                        deleteHomework(homework.getHomeworkId());
                                    } else {
                                        SGAppLog.d("deleteHomework", "not found in db");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Posts at most one redisplay for the whole response, and none if nothing
                        // was removed.
                        if (needUpdateList) {
                            mHandler.obtainMessage(MSG_DEL_HOMEWORK).sendToTarget();
                        }
                    }
                }

                @Override
                public void onFail(int id, SGHttpCommonPacket packet,
                        SGHttpException e) {
                }
            });
        }
    }

    private void updateVisibleItems() {
        // Copied here on the main thread, which changes mHomeworklist, so the background reads a
        // list that nothing changes. The executor is shut down once its one task is in.
        final List<Homework> shownHomeworks = mHomeworklist == null ? null : new ArrayList<Homework>(mHomeworklist);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                if (shownHomeworks != null && shownHomeworks.size() > 0) {
                    // The header row is position 0, so data rows start at position 1.
                    int first = Math.max(mHomeworkListView.getFirstVisiblePosition() - 1, 0);
                    // Positions are clamped to the list. first is capped at size - 1 and end at
                    // size, and subList excludes end. Example: with 5 rows, first 4 and last 7,
                    // the range becomes subList(3, 5).
                    if (first >= shownHomeworks.size())
                        first = shownHomeworks.size() - 1;
                    int end = mHomeworkListView.getLastVisiblePosition();
                    if (end > shownHomeworks.size())
                        end = shownHomeworks.size();
                    if (first < end) {

                        SGAppLog.d("Visible Items", first + " | " + end);

                        // subList is a view of the copy, which holds the displayed rows, so the
                        // lastUpdateTime stamps in syncDeletedHomeworks change those rows.
                        List<Homework> homeworks = shownHomeworks
                                .subList(first, end);
                        // refresh is true, so visible rows with a zero comment count are still
                        // checked. The 60-second cache rule in updateComments still applies.
                        updateComments(homeworks, false, true);
                        // Runs after updateComments has only queued its request, so the comment
                        // fetch and the offline check proceed independently.
                        syncDeletedHomeworks(homeworks);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

            }
        }.executeOnExecutor(executor, new Void[] {
            null
        });
        executor.shutdown();
    }

    /**
     * Sends a page request whose chained next packet is the matching offline query. Offline rows
     * are first deleted from the cache. The page's rows are then stamped, saved and trimmed of
     * offline items, and merged into mHomeworklist by direction. Finally MSG_NEW_HOMEWORK is
     * posted, or code 2 or 3 when nothing usable came back.
     */
    private void updateHomework(SGHttpCommonPacket packet, final int updateDir) {
        mCoHttpEgMgr.putHttpEngine(packet,
                this,
                new HttpCallback<SGHttpCommonPacket>() {
                    @Override
                    public void onSuccess(int id, SGHttpCommonPacket packet) {
                        // The trim packet may be absent, as in assignHomework's refresh, which
                        // chains nothing. In that case no cache deletion happens.
                        SGHttpCommonPacket trimPacket = (SGHttpCommonPacket) packet
                                .getNextBasePacket();
                        if (trimPacket != null) {
                            if (trimPacket.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
                                JSONArray jArray = trimPacket.getResponseJsonObj().optJSONArray(
                                        "homeworks");
                                if (jArray != null && jArray.length() > 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        try {
                                            Homework homework = Homework.fromJson(jArray
                                                    .get(i).toString());
                                            // Deletes each offline homework from the cache whether
                                            // or not it was there. Parse failures skip just that
                                            // entry.
                                            mDBHelper.delete(homework.getHomeworkId());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
                            JSONArray jArray = packet.getResponseJsonObj().optJSONArray(
                                    "homeworks");

                            Time time = new Time();
                            time.setToNow();
                            long mills = time.toMillis(true);

                            if (jArray != null && jArray.length() > 0) {
                                List<Homework> homeworks = new ArrayList<Homework>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    try {
                                        Homework homework = Homework.fromJson(jArray
                                                .get(i).toString());
                                        // All rows of one page share the same timestamp, which
                                        // starts the 30-second throttle in syncDeletedHomeworks.
                                        homework.setLastUpdateTime(mills);
                                        homeworks.add(homework);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The whole page is saved before the offline rows are trimmed, so
                                // the in-memory list and the cache can differ in offline items.
                                mDBHelper.bulkInsert(homeworks);
                                // Removes offline rows only from the in-memory page, leaving the
                                // list without items the server marks offline.
                                trimOfflineHomework(homeworks);
                                // force and refresh are both false, so only rows with comments and
                                // a cache entry older than 60 s, or none, are fetched.
                                updateComments(homeworks, false, false);
                                // The first non-empty page replaces the rows that were loaded from
                                // the cache in onCreate, whatever the direction.
                                if (firstUpdate) {
                                    mHomeworklist = homeworks;
                                    firstUpdate = false;
                                } else if (updateDir == DIR_REFRESH) {
                                    homeworks.addAll(mHomeworklist);
                                    mHomeworklist = homeworks;
                                } else {
                                    // A load-more page holds older rows and is added at the end.
                                    mHomeworklist.addAll(homeworks);
                                }
                                // The direction is boxed into msg.obj so the handler can request
                                // the next page in the same direction.
                                mHandler.obtainMessage(MSG_NEW_HOMEWORK, updateDir)
                                        .sendToTarget();
                                return;
                            }
                        }
                        // Reached on an unsuccessful result code or an empty or missing homeworks
                        // array; it only stops the indicators.
                        mHandler.obtainMessage(2).sendToTarget();
                    }

                    @Override
                    public void onFail(int id, SGHttpCommonPacket packet,
                            SGHttpException e) {
                        // Network failure: the handler restores the list from the database before
                        // stopping the indicators.
                        mHandler.obtainMessage(3).sendToTarget();
                    }
                });
    }

    /**
     * Builds one chain of comment requests for the given rows and sends it as a single job. A row
     * is skipped when it has no comments and neither flag is set, or when its cached comments are
     * under 60 seconds old and force is off. Example: comments fetched 45 s ago are skipped, while
     * those fetched 90 s ago are requested again.
     */
    private void updateComments(List<Homework> homeworklist,
            boolean force, boolean refresh) {
        SGHttpCommonPacket prePacket = null;
        Time time = new Time();
        time.setToNow();
        for (int i = 0; i < homeworklist.size(); i++) {
            Homework homework = homeworklist.get(i);
            HttpParameters parameters = new HttpParameters();
            long homeworkId = homework.getHomeworkId();
            // Queried before the skip check, so every row costs one database lookup even when it
            // is skipped.
            Comments comments = mCommentsDBHelper.query(homeworkId);
            if (homework.getCommentCount() == 0 && !force && !refresh) {
                continue;
            }
            if (comments != null) {
                long lastUpdateTime = comments.getLatestUpdateTime();
                if (time.toMillis(true) - lastUpdateTime < 60 * 1000 && !force)
                    continue;
            }
            parameters.put("homeworkId", homeworkId + "");
            SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/homework/getHomeworkComments.json",
                    Method.GET, parameters);
            // Each new packet is linked behind the previous one. The chain is submitted from its
            // head, so responses are read back in row order.
            if (prePacket != null)
                prePacket.next(packet);
            prePacket = packet;
        }
        if (prePacket != null) {
            // Nothing is sent when every row was skipped.
            mCoHttpEgMgr.putHttpEngine(prePacket.getHeadPacket(),
                    this,
                    new HttpCallback<SGHttpCommonPacket>() {
                        @Override
                        public void onSuccess(int id, SGHttpCommonPacket packet) {
                            if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
                                List<Comment> commentlist = new ArrayList<Comment>();
                                List<Comments> comments = new ArrayList<Comments>();
                                Time time = new Time();
                                // Walks the response chain from the packet given to the callback.
                                // The homework id is read back from each packet's own URL
                                // parameters, so results line up with their rows even if some were
                                // skipped.
                                while (true) {
                                    JSONArray jArray = packet.getResponseJsonObj()
                                            .optJSONArray(
                                                    "comments");
                                    long homeworkId = Long.parseLong(packet
                                            .getUrlParams()
                                            .get("homeworkId")
                                            .first());
                                    time.setToNow();
                                    if (jArray != null && jArray.length() > 0) {
                                        commentlist = Comment
                                                .fromJson(
                                                        jArray.toString(),
                                                        new TypeToken<List<Comment>>() {
                                                        }
                                                                .getType());
                                        SGAppLog.d("updateComments", commentlist.toString());
                                        comments.add(new Comments(commentlist, homeworkId,
                                                time.toMillis(true)));
                                    } else {
                                        // An empty comment array drops the cache entry, so the
                                        // next call fetches this homework again with no 60-second
                                        // wait.
                                        mCommentsDBHelper.delete(homeworkId);
                                    }
                                    // The loop ends when a packet has no successor. Any packet's
                                    // own result code is not checked, only the first one's.
                                    packet = (SGHttpCommonPacket) packet
                                            .getNextBasePacket();
                                    if (packet == null)
                                        break;
                                }
                                // All non-empty comment lists are saved together, each stamped
                                // with the time its response was read, which the 60-second check
                                // in later calls compares against.
                                mCommentsDBHelper.bulkInsert(comments);
                                mHandler.obtainMessage(MSG_NEW_COMMENT).sendToTarget();
                            }
                        }

                        @Override
                        public void onFail(int id, SGHttpCommonPacket packet,
                                SGHttpException e) {

                        }
                    });
        }
    }

    /**
     * Posts new homework as save type 1 with no homework id. On success it starts a refresh for
     * rows newer than the current head, so the new item should appear at the top.
     */
    private void assignHomework(String msg, String atStudents, String atClasses) {
        SGHttpCommonPacket packet = getSendPacket(1, -1, msg, atStudents, atClasses);
        mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {

            @Override
            public void onSuccess(int id, SGHttpCommonPacket packet) {
                int result;
                if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
                    // No offline packet is chained here, so updateHomework's trim step is skipped
                    // for this refresh.
                    SGHttpCommonPacket updatepacket = getRefreshPacket(null);
                    updateHomework(updatepacket, DIR_REFRESH);
                    result = R.string.settings_label_feedback_success;
                } else {
                    result = R.string.settings_label_feedback_failed;
                }
                Toast.makeText(ParentingHomework.this, result,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
                Toast.makeText(ParentingHomework.this,
                        R.string.settings_label_feedback_failed,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Toggles the current user's praise. The position is an index into mHomeworklist used with no
     * header offset, unlike onItemClick.
     */
    private void doPraise(int position) {
        final Homework homework = mHomeworklist.get(position);
        long homeworkId = homework.getHomeworkId();
        final int oprType;
        // Already praised sends type 3; otherwise type 1. The local flag is set to true only after
        // a successful type 1 request.
        if (homework.getMyPraiseStatus()) {
            oprType = 3;
        } else {
            oprType = 1;
        }
        HttpSavePraisePacket packet = new HttpSavePraisePacket(oprType,
                homeworkId, Module.HOMEWORK);
        mCoHttpEgMgr.putHttpEngine(packet, this,
                new HttpCallback<HttpSavePraisePacket>() {

                    @Override
                    public void onSuccess(int id, HttpSavePraisePacket packet) {
                        if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
                            // Changes the shared Homework object in place, so the adapter shows
                            // the new state after MSG_PRAISE_UPDATE.
                            homework.setMyPraise(oprType == 1 ? true : false);
                            mHandler.obtainMessage(
                                    MSG_PRAISE_UPDATE).sendToTarget();
                        }
                    }

                    @Override
                    public void onFail(int id, HttpSavePraisePacket packet, SGHttpException e) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_btn_back) {
            finish();
        } else if (id == R.id.praise_button) {
            // The praise button carries its row position as an Integer tag. Anything else is
            // ignored.
            Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                int position = (Integer) tag;
                Slog.d("SmartGarden", "praise_button position = " + position);
                doPraise(position);
            }
        } else if (id == R.id.homework_send) {
            String msg = mCommentEdit.getText().toString().trim();
            // Sending needs non-blank text and a non-empty target selection. Each missing part
            // shows its own toast.
            if (msg != null && !msg.equals("")) {
                if (selectedTargets != null && selectedTargets.size() > 0) {
                    String atStudents = null, atClasses = null;
                    try {
                        for (TargetsInfos item : selectedTargets) {
                            // A selected class sends its own id in atClasses and its children are
                            // not read. Otherwise only its selected children go into atStudents.
                            // Example: class A selected and class B with students s1 and s2 picked
                            // gives atClasses A and atStudents s1,s2.
                            if (item.getSelected()) {
                                if (atClasses != null)
                                    atClasses += "," + item.getId();
                                else
                                    atClasses = item.getId();
                            } else {
                                // Exceptions while collecting ids are swallowed, and whatever ids
                                // were gathered so far are still sent.
                                for (TargetInfo iitem : item.getChildTargets()) {
                                    if (iitem.getSelected()) {
                                        if (atStudents != null)
                                            atStudents += "," + iitem.getId();
                                        else
                                            atStudents = iitem.getId();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    SGAppLog.d("targets", atStudents + " | " + atClasses);
                    // The selection and input are cleared as soon as the request is queued, before
                    // its result is known.
                    assignHomework(msg, atStudents, atClasses);
                    selectedTargets = null;
                    mCommentEdit.setText("");
                    mCommentEdit.clearComposingText();
                    atButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, R.string.please_seleceted_student_or_class, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.content_null, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.assignment_at) {
            Intent selectStudents = new Intent(ParentingHomework.this,
                    SelectStudents.class);
            Bundle bd = new Bundle();
            // Passes the current selection, which may be null, under KEY_TARGETS. The result comes
            // back through onActivityResult with SELECT_STUDENTS_REQUEST.
            bd.putParcelableArrayList(SelectStudents.KEY_TARGETS,
                    (ArrayList<? extends Parcelable>) selectedTargets);
            selectStudents.putExtras(bd);
            startActivityForResult(selectStudents, SELECT_STUDENTS_REQUEST);
        }
    }

    /**
     * Cleared while an expand animation runs, so a second tap cannot start another one until it
     * ends.
     */
    private boolean animationFinished = true;

    /**
     * Taps on the homework list expand a row's comment list; taps from any other adapter view only
     * log the group position held in its tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent == mHomeworkListView) {
            // Subtracts the header row to index mHomeworklist.
            long homeworkId = mHomeworklist.get(position - 1).getHomeworkId();
            Comments comments = mCommentsDBHelper.query(homeworkId);
            if (comments != null) {
                List<Comment> commentlist = comments
                        .getComments();
                // Expands only when cached comments exist and are non-empty, and no animation is
                // running. Rows whose comments have not been fetched do not respond.
                if (commentlist != null && commentlist.size() != 0
                        && animationFinished) {
                    HomeworkViewHolder holder = (HomeworkViewHolder) view.getTag();
                    ExpandAnimation expandAni = new ExpandAnimation(holder.commentList,
                            200);
                    expandAni.setAnimationListener(new MyAnimationListener(
                            position - 1, true));
                    holder.commentList.startAnimation(expandAni);
                }
            }
        } else {
            Object tag = parent.getTag();
            if (tag != null && tag instanceof Integer) {
                int groupPosition = (Integer) tag;
                Slog.d("SmartGarden", "groupPosition=" + groupPosition
                        + ", childPostion=" + position);
            }
        }
    }

    /**
     * Called after every update outcome so neither the refresh nor the load-more indicator stays
     * spinning.
     */
    private void onLoad() {
        mHomeworkListView.stopRefresh();
        mHomeworkListView.stopLoadMore();
        mHomeworkListView.setRefreshTime(System.currentTimeMillis());
    }

    /**
     * The first pull asks for a row window of 1 to 10 with no time bound. Its direction does not
     * matter, since firstUpdate makes that page replace the list. Later pulls ask for rows newer
     * than the head and also re-check visible rows.
     */
    @Override
    public void onRefresh() {
        if (searchLatest) {
            SGHttpCommonPacket updatepacket = getPacket(null);
            SGHttpCommonPacket trimpacket = getPacket(StatusCode.OFFLINE);
            updatepacket.setRowSelection(1, 10);
            updatepacket.next(trimpacket);
            // searchLatest is cleared as soon as the request is queued, so later pulls use
            // time-bounded requests even if this one fails.
            updateHomework(updatepacket, DIR_LOAD_MORE);
            searchLatest = false;
        } else {
            SGHttpCommonPacket updatepacket = getRefreshPacket(null);
            SGHttpCommonPacket trimpacket = getRefreshPacket(StatusCode.OFFLINE);
            updatepacket.next(trimpacket);
            updateHomework(updatepacket, DIR_REFRESH);
            // Runs on the current list while the refresh request is in flight, not on its result.
            updateVisibleItems();
        }
    }

    /**
     * Fetches the page older than the last row, chained with its offline query, and re-checks
     * comments and offline status for the visible rows.
     */
    @Override
    public void onLoadMore() {
        SGHttpCommonPacket updatepacket = getLoadMorePacket(null);
        SGHttpCommonPacket trimpacket = getLoadMorePacket(StatusCode.OFFLINE);
        updatepacket.next(trimpacket);
        updateHomework(updatepacket, DIR_LOAD_MORE);
        updateVisibleItems();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The list calls this repeatedly while scrolling, so the visible-item sync runs only when the
     * first visible position or the visible count changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        SGAppLog.d("Praise", firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);

        if (prevFirstItem != firstVisibleItem || prevItemCount != visibleItemCount) {
            prevFirstItem = firstVisibleItem;
            prevItemCount = visibleItemCount;
            updateVisibleItems();
        }
    }

    /**
     * Tracks the expand animation through animationFinished so onItemClick ignores taps while it
     * runs.
     */
    class MyAnimationListener implements Animation.AnimationListener {
        private int position;

        private boolean isRefresh = false;

        public MyAnimationListener(int position) {
            this.position = position;
        }

        public MyAnimationListener(int position, boolean isRefresh) {
            this.position = position;
            this.isRefresh = isRefresh;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animationFinished = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationFinished = true;
        }
    }
    /**
     * Only a successful selector result with the matching request code replaces selectedTargets;
     * cancelling leaves the earlier selection in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Slog.d("SmartGarden", "onActivityResult requestCode = "
                + requestCode);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case SELECT_STUDENTS_REQUEST:
                selectedTargets = data.getExtras().getParcelableArrayList(
                        SelectStudents.KEY_TARGETS);
                // The loop only logs the selection. Any exception, such as a null list from the
                // result, is swallowed, and selectedTargets keeps what was read.
                try {
                    Slog.d("SmartGarden", "selectedTargets size="
                            + selectedTargets.size());
                    for (TargetsInfos item : selectedTargets) {
                        Slog.d("SmartGarden", "item.selected="
                                + item.getSelected());
                        Slog.d("SmartGarden", "item.id=" + item.getId());
                        Slog.d("SmartGarden", "item.name=" + item.getName());
                        for (TargetInfo iitem : item.getChildTargets()) {
                            Slog.d("SmartGarden", "iitem.selected="
                                    + iitem.getSelected());
                            Slog.d("SmartGarden", "iitem.id=" + iitem.getId());
                            Slog.d("SmartGarden", "iitem.name=" + iitem.getName());
                        }
                    }
                } catch (Exception e) {

                }

                break;

            default:
                break;
            }
        }
    }
}
