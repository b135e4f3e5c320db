/*
 * Shows a teacher's list of evaluate messages, kept in a local database and synced with the
 * server, and sends new evaluates to students picked in a selector screen. Pull-to-refresh and
 * load-more build time-windowed GET packets from the newest or oldest shown item, each chained
 * with an OFFLINE-status packet, and updateEvaluate merges the results into mEvaluates and the
 * database. Scrolling starts a background check of visible rows whose lastUpdateTime is over 30
 * seconds old; rows the server reports offline are dropped, and rows whose comment state changed
 * are replaced. Network callbacks post result codes to mHandler, which rebinds the adapter and
 * stops the list's refresh indicators. Selected students come back from SelectStudents through
 * onActivityResult and are read when the send button is pressed.
 */
package com.cydaro.smgtn.teacher.ui.evaluatemessage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cydaro.smgtnlib.UI.Adapter.ContactMessageAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.Customer.PullToRefreshListView;
import com.cydaro.smgtnlib.UI.Selector.SelectStudents;
import com.cydaro.smgtnlib.UI.Selector.TargetInfo;
import com.cydaro.smgtnlib.UI.Selector.TargetsInfos;
import com.cydaro.smgtnlib.dao.EvaluateDaoHelper;
import com.cydaro.smgtnlib.dao.StudentDaoHelper;
import com.cydaro.smgtnlib.data.Evaluate;
import com.cydaro.smgtnlib.data.SGBaseType;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.Student;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own listener, so onCreate registers this instance for clicks, item clicks,
 * scrolling and pull events.
 */
public class EvaluateMessage extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshListView.IPullToRefreshListViewListener,
        AbsListView.OnScrollListener {

    /**
     * Request code passed to startActivityForResult for the student selector and matched again in
     * onActivityResult.
     */
    private static final int SELECT_STUDENTS_REQUEST = 0;

    /**
     * These handler codes sit far above the small codes 0 to 3 that mHandler also uses (2 for
     * nothing new, 3 for a failed fetch), so the two sets never collide.
     */
    private static final int MSG_NEW_EVALUATE = 0x1000001; // evaluate list updated
    private static final int MSG_DEL_EVALUATE = 0x1000002; // evaluates deleted
    private static final int MSG_NEW_COMMENT = 0x1000003; // comment status changed
    private static final int MSG_EVALUATE_SEND_SUCCESS = 0x1000004; // msg sent success
    private static final int MSG_EVALUATE_SEND_FAILED = 0x1000005; // msg sent failed

    // update directions
    private static final int UPDATE_REFRESH = 0x20000000;
    /**
     * Any direction other than UPDATE_REFRESH makes updateEvaluate append fetched items after the
     * current list; the direction also travels in msg.obj so the handler can fetch again the same
     * way.
     */
    private static final int UPDATE_LOAD_MORE = 0x20000001;

    private EditText comment_edit;

    private PullToRefreshListView contactMessageList;
    /**
     * The time windows assume index 0 is the newest item and the last index the oldest.
     * updateEvaluate and handler case 3 replace this reference outright, so the adapter is handed
     * the list again each time.
     */
    private List<Evaluate> mEvaluates;
    private ContactMessageAdapter<Evaluate> mAdapter;
    private ConcurrentHttpEngineManager mCoHttpEgMgr;
    /**
     * Null until SelectStudents returns a result, and set back to null after a successful send.
     */
    private List<TargetsInfos> selectedTargets;
    private List<Long> evaluateAtUsers = new ArrayList<Long>();
    private HttpManager mHttpManager;
    private EvaluateDaoHelper mDBHelper;
    /**
     * True only until the first onRefresh, which asks for a first page by row range rather than by
     * time window.
     */
    private boolean searchLatest = true;
    /**
     * The first non-empty server result replaces the list loaded from the database instead of
     * merging with it.
     */
    private boolean firstUpdate = true;
    /**
     * Starting at -1 makes the first onScroll call always differ and so always trigger a
     * visible-item check.
     */
    private int prevFirstItem = -1;
    private int prevItemCount = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_message_teacher);
        Button back = findViewById(R.id.title_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView topText = findViewById(R.id.title_text);
        topText.setText(R.string.mail_list_home_contact_list);
        Button evaluate_at = findViewById(R.id.evaluate_at);
        evaluate_at.setOnClickListener(this);
        comment_edit = findViewById(R.id.comment_edit);
        Button evaluate_send = findViewById(R.id.comment_send);
        evaluate_send.setOnClickListener(this);
        mDBHelper = new EvaluateDaoHelper("EvaluateMessage");
        // The list is first filled from the local database so something shows before any network
        // reply.
        mEvaluates = getEvaluates();
        contactMessageList = findViewById(R.id.contact_message_list);
        mAdapter = new ContactMessageAdapter<Evaluate>(this, mEvaluates, true, this);
        contactMessageList.setAdapter(mAdapter);
        contactMessageList.setPullLoadEnable(true);
        contactMessageList.setOnItemClickListener(this);
        contactMessageList.setOnScrollListener(this);
        contactMessageList.setPullToRefreshListViewListener(this);
        mHttpManager = HttpManager.getInstance();
        mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
        // Opening this screen sets the stored unread evaluate count to zero.
        UnReadPushMsgCountPrefs.getInstance().setUnReadEvaluateCount(0);
    }

    @Override
    public void onLayoutLoaded() {
        Slog.d("SmartGarden", "onLayoutLoaded");
        // Starts the list's refresh in code once the layout is ready, rather than waiting for the
        // user to pull.
        contactMessageList.refresh();
    }

    private List<Evaluate> getEvaluates() {
        return mDBHelper.queryAll();
    }

    /**
     * A null statusCode leaves out evaluateStatCd so every status is returned; otherwise the
     * enum's string form is sent.
     */
    private SGHttpCommonPacket getPacket(SGBaseType.StatusCode statusCode) {
        HttpParameters httpParameters = new HttpParameters();
        if (statusCode != null) {
            httpParameters.put("evaluateStatCd", "" + statusCode);
        }
        return new SGHttpCommonPacket("/json/evaluate/getEvaluates" + ".json",
                Method.GET, httpParameters);
    }

    /**
     * The upper time bound is the createTime of the last (oldest) item, so older entries are asked
     * for; on an empty list the bound stays null.
     */
    private SGHttpCommonPacket getLoadMorePacket(SGBaseType.StatusCode statusCode) {
        Date to = null;
        if (mEvaluates != null && mEvaluates.size() > 0) {
            to = new Date(mEvaluates.get(mEvaluates.size() - 1).getCreateTime());
        }
        SGHttpCommonPacket packet = getPacket(statusCode);
        packet.setTimeSelection(null, to);
        return packet;
    }

    /**
     * The lower time bound is the createTime of item 0, the newest, so only newer entries are
     * asked for; on an empty list the bound stays null.
     */
    private SGHttpCommonPacket getRefreshPacket(SGBaseType.StatusCode statusCode) {
        Date fr = null;
        if (mEvaluates != null && mEvaluates.size() > 0) {
            fr = new Date(mEvaluates.get(0).getCreateTime());
        }
        SGHttpCommonPacket packet = getPacket(statusCode);
        packet.setTimeSelection(fr, null);
        return packet;
    }

    /**
     * Sorts newest first by createTime; for times 5, 9 and 7 the order becomes 9, 7, 5, and equal
     * times compare as 0.
     */
    private void sort(List<Evaluate> evaluates) {
        Comparator<Evaluate> ct = new Comparator<Evaluate>() {
            @Override
            public int compare(Evaluate lhs, Evaluate rhs) {
                long t0 = lhs.getCreateTime();
                long t1 = rhs.getCreateTime();
                return t0 > t1 ? -1 : (t0 == t1 ? 0 : 1);
            }

        };
        Collections.sort(evaluates, ct);
    }

    private List<Evaluate> trimOfflineEvaluate(List<Evaluate> evaluates) {
        for (Evaluate ev : evaluates) {
            if (ev.getStatusCode() == SGBaseType.StatusCode.OFFLINE) {
                evaluates.remove(ev);
            }
        }
        return evaluates;
    }

    /**
     * Removes only the first in-memory item with this id and leaves the database alone. Returning
     * right after the removal stops the for-each before it touches the changed list again.
     */
    private void deleteEvaluate(long evaluateId) {
        if (mEvaluates != null && mEvaluates.size() > 0) {
            for (Evaluate ev : mEvaluates) {
                if (ev.getEvaluateId() == evaluateId) {
                    mEvaluates.remove(ev);
                    return;
                }
            }
        }
        SGAppLog.d("deleteEvaluate", "not found in evaluatelist");
    }

    /**
     * Runs on the background thread of updateVisibleItems with a sublist of shown items. It stamps
     * stale ones, saves the whole sublist, then asks the server about the time span those stale
     * items cover.
     */
    private void syncEvaluates(List<Evaluate> evaluates) {
        long newest = 0;
        long oldest = 0;
        Time time = new Time();
        time.setToNow();
        for (int i = 0; i < evaluates.size(); i++) {
            Evaluate f = evaluates.get(i);
            long mSec = f.getLastUpdateTime();
            // An item counts as stale once 30 seconds have passed since its lastUpdateTime; with
            // now at 100000 ms, a stamp of 70000 is stale and a stamp of 70001 is not.
            if (time.toMillis(true) - mSec >= 30 * 1000) {
                f.setLastUpdateTime(time.toMillis(true));
                // newest takes the createTime of the first stale item and oldest that of the last;
                // for stale items created at 100000, 90000 and 80000 they end as 100000 and 80000.
                if (newest == 0) {
                    newest = f.getCreateTime();
                } else {
                    oldest = f.getCreateTime();
                }
            }
        }
        // Every item in the range is written back, so the new stamps reach the database and the
        // same rows are not checked again for 30 seconds.
        mDBHelper.bulkInsert(evaluates);
        if (newest != 0) {
            // With a single stale item oldest is still 0, so both bounds fall on that one
            // createTime.
            if (oldest == 0)
                oldest = newest;
            // widen the time window by one second on each side
            newest += 1000;
            // For bounds of 100000 and 80000 the window becomes 79000 to 101000.
            oldest -= 1000;
            Date fDate = new Date(newest);
            Date lDate = new Date(oldest);
            // Two requests share the same window: first the OFFLINE-status evaluates, then every
            // status, chained so one callback gets both replies.
            SGHttpCommonPacket packet = getPacket(SGBaseType.StatusCode.OFFLINE);
            packet.setTimeSelection(lDate, fDate);
            SGHttpCommonPacket updatepacket = getPacket(null);
            updatepacket.setTimeSelection(lDate, fDate);
            packet.next(updatepacket);
            mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {

                @Override
                public void onSuccess(int id, SGHttpCommonPacket packet) {
                    boolean updated = false;
                    int whatcode = 0;
                    SGHttpCommonPacket updatePacket = (SGHttpCommonPacket) packet
                            .getNextBasePacket();
                    // first trim
                    if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
                            .getValue()) {
                        JSONArray jArray = packet.getResponseJsonObj().optJSONArray("evaluates");
                        if (jArray != null && jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                try {
                                    Evaluate f = Evaluate.fromJson(jArray.get(i).toString());
                                    // Only a row actually present in the database counts as a
                                    // change and is then also dropped from the shown list.
                                    if (mDBHelper.delete(f.getEvaluateId()) > 0) {
                                        // delete
                                        updated = true;
                                        deleteEvaluate(f.getEvaluateId());
                                    } else {
                                        SGAppLog.d("deleteFeedback", "not found in db");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    // A later comment change overwrites this code with MSG_NEW_COMMENT; both lead
                    // the handler to rebind the adapter.
                    if (updated) {
                        whatcode = MSG_DEL_EVALUATE;
                        updated = false;
                    }
                    // secondly update comments status
                    if (updatePacket != null
                            && updatePacket.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
                            .getValue()) {
                        JSONArray jArray = updatePacket.getResponseJsonObj().optJSONArray(
                                "evaluates");
                        if (jArray != null && jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                try {
                                    Evaluate f = Evaluate.fromJson(jArray.get(i).toString());
                                    Evaluate fCache = mDBHelper.query(f.getEvaluateId());
                                    // An entry missing from the database, or one whose hasComment
                                    // differs from the cached copy, is taken as changed.
                                    if (fCache != null && fCache.hasComment() == f.hasComment()) {
                                        SGAppLog.d("updateComment", "same");
                                    } else {
                                        updated = true;
                                        mDBHelper.insert(f);
                                        // The old copy is removed before the new one is added, so
                                        // the id appears once; sort then moves it back into its
                                        // createTime position.
                                        deleteEvaluate(f.getEvaluateId());
                                        mEvaluates.add(f);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (updated) {
                        sort(mEvaluates);
                        whatcode = MSG_NEW_COMMENT;
                    }
                    // If nothing changed, whatcode stays 0 and the handler only stops the refresh
                    // indicators.
                    mHandler.obtainMessage(whatcode).sendToTarget();
                }

                @Override
                public void onFail(int id, SGHttpCommonPacket packet, SGHttpException ex) {

                }

            });
        }
    }

    private void updateVisibleItems() { // sync current visible items
        // Copied here on the main thread, which changes mEvaluates, so the background reads a
        // list that nothing changes.
        final List<Evaluate> shownEvaluates = mEvaluates == null ? null : new ArrayList<Evaluate>(mEvaluates);
        // The result is unused; all the work, including the network request in syncEvaluates,
        // starts in doInBackground.
        AsyncTask<Void, Void, Object> at = new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPostExecute(Object result) {
            }

            @Override
            protected Object doInBackground(Void... params) {
                if (shownEvaluates != null && shownEvaluates.size() > 0) {
                    // The list's header row is position 0, so data rows start at position 1.
                    int first = Math.max(contactMessageList.getFirstVisiblePosition() - 1, 0);
                    // keep within list bounds
                    first = first < shownEvaluates.size() ? first : (shownEvaluates.size() - 1);
                    // The last visible position counts the header row, so as an exclusive end it
                    // stops one past the last visible data row: rows at positions 1 to 5 give
                    // first 0 and end 5, that is data indexes 0 to 4.
                    int end = contactMessageList.getLastVisiblePosition();
                    // keep within list bounds
                    end = end > shownEvaluates.size() ? shownEvaluates.size() : end;
                    // A first that is not below end means no data row is visible, and nothing is
                    // synced.
                    if (first < end) {
                        SGAppLog.d("Visible Items", first + " | " + end);
                        // The copy holds the displayed objects, so the sync stamps land on them.
                        List<Evaluate> evaluates = shownEvaluates.subList(first, end);
                        syncEvaluates(evaluates);
                    }
                }
                return null;
            }
        };
        // Each call uses a new single-thread executor, shut down once its one task is in, so its
        // thread ends with the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        at.executeOnExecutor(executor, (Void) null);
        executor.shutdown();
    }

    /**
     * Sends a chained request and merges its reply into the database and mEvaluates according to
     * updateDir and firstUpdate, then tells mHandler what happened.
     */
    private void updateEvaluate(SGHttpCommonPacket packet, final int updateDir) {

        mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {

            @Override
            public void onSuccess(int id, SGHttpCommonPacket packet) {
                // first delete trimming
                SGHttpCommonPacket trimPacket = (SGHttpCommonPacket) packet.getNextBasePacket();
                if (trimPacket != null
                        && trimPacket.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
                        .getValue()) {
                    JSONArray jArray = trimPacket.getResponseJsonObj().optJSONArray("evaluates");
                    if (jArray != null && jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            try {
                                Evaluate f = Evaluate.fromJson(jArray.get(i).toString());
                                // Offline entries are removed from the database only; mEvaluates
                                // keeps them until it is next reloaded or synced.
                                mDBHelper.delete(f.getEvaluateId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // second update
                if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
                    JSONArray jArray = packet.getResponseJsonObj().optJSONArray("evaluates");
                    Time time = new Time();
                    time.setToNow();
                    // One timestamp marks the whole batch as fresh, so syncEvaluates leaves these
                    // rows alone for the next 30 seconds.
                    long mSec = time.toMillis(true);
                    if (jArray != null && jArray.length() > 0) {
                        List<Evaluate> evaluates = new ArrayList<Evaluate>();
                        for (int i = 0; i < jArray.length(); i++) {
                            try {
                                Evaluate e = Evaluate.fromJson(jArray.get(i).toString());
                                e.setLastUpdateTime(mSec);
                                evaluates.add(e);
                                SGAppLog.d("GetEvaluates", e.toString());
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        mDBHelper.bulkInsert(evaluates);
                        // update Listview
                        if (firstUpdate) {
                            mEvaluates = evaluates;
                            firstUpdate = false;
                        } else if (updateDir == UPDATE_REFRESH) {
                            evaluates.addAll(mEvaluates);
                            mEvaluates = evaluates;
                        } else {
                            mEvaluates.addAll(evaluates);
                        }
                        mHandler.obtainMessage(MSG_NEW_EVALUATE, updateDir).sendToTarget();
                        return;
                    }
                }
                // Code 2 covers both a failed result code and an empty or missing evaluates array;
                // the handler then only stops the indicators.
                mHandler.obtainMessage(2).sendToTarget();

            }

            @Override
            public void onFail(int id, SGHttpCommonPacket packet, SGHttpException ex) {
                // Code 3 makes the handler reload the whole list from the database.
                mHandler.obtainMessage(3).sendToTarget();
            }

        });
    }

    /**
     * Posts the text and the comma-joined student ids as form bodies to the save endpoint with no
     * query parameters.
     */
    private void sendEvaluate(String content, String targets, String classTargets,
                              final List<Long> studentsId) {
        HttpParameters params = new HttpParameters();
        HashMap<String, String> bodies = new HashMap<String, String>();
        bodies.put("messageText", content);
        bodies.put("atStudent", targets);
        SGHttpCommonPacket commPacket = new SGHttpCommonPacket(
                "/json/evaluate/saveTeacherEvaluate.do", Method.POST, params, null,
                bodies);

        mCoHttpEgMgr.putHttpEngine(commPacket, this, new HttpCallback<SGHttpCommonPacket>() {

            @Override
            public void onSuccess(int id, SGHttpCommonPacket packet) {
                if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
                    // After a successful save, the newer-items fetch is started so the new
                    // evaluate can show, and the success message carries the ids whose students
                    // get a new lastCommentTime.
                    updateEvaluate(getRefreshPacket(null), UPDATE_REFRESH);
                    mHandler.obtainMessage(MSG_EVALUATE_SEND_SUCCESS, studentsId).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_EVALUATE_SEND_FAILED).sendToTarget();
                }

            }

            @Override
            public void onFail(int id, SGHttpCommonPacket packet, SGHttpException ex) {
                mHandler.obtainMessage(MSG_EVALUATE_SEND_FAILED).sendToTarget();
            }

        });
    }

    private void onLoad() {
        contactMessageList.stopRefresh();
        contactMessageList.stopLoadMore();
        contactMessageList.setRefreshTime(System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        // Only the selector button uses this intent; the other cases leave it null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_btn_back:
                EvaluateMessage.this.finish();
                break;
            case R.id.comment_send:
                String content = comment_edit.getText().toString().trim();
                // Sending needs non-blank text and at least one target list; each missing piece
                // gets its own toast and nothing is sent.
                if (content != null && !content.equals("")) {
                    if (selectedTargets != null && selectedTargets.size() > 0) {
                        String targets = "";
                        final List<Long> studentsId = new ArrayList<Long>();
                        try {
                            for (TargetsInfos item : selectedTargets) {
                                for (TargetInfo iitem : item.getChildTargets()) {
                                    if (iitem.getSelected()) {
                                        int id;
                                        try {
                                            // An id that fails to parse is logged and left out of
                                            // studentsId but is still added to the targets string
                                            // below.
                                            id = Integer.parseInt(iitem.getId());
                                            studentsId.add((long) id);
                                        } catch (NumberFormatException e) {
                                            SGAppLog.e("SelectStudent", e.toString());
                                        }

                                        // Ids are joined with commas and no trailing comma, so
                                        // selected ids "12" and "15" give "12,15".
                                        if (!targets.equals("")) {
                                            targets += "," + iitem.getId();
                                        } else {
                                            targets += iitem.getId();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        SGAppLog.d("targets", targets);
                        sendEvaluate(content, targets, null, studentsId);
                    } else {
                        Toast.makeText(this, R.string.please_seleceted_student, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.content_null, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.evaluate_at:
                // The current selection, null before the first pick, is passed to the selector so
                // it can show what is already chosen.
                intent = new Intent(EvaluateMessage.this, SelectStudents.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(SelectStudents.KEY_TARGETS,
                        (ArrayList<TargetsInfos>) selectedTargets);
                bundle.putBoolean(SelectStudents.KEY_SELECTIND, true);
                intent.putExtras(bundle);
                startActivityForResult(intent, SELECT_STUDENTS_REQUEST);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The very first refresh asks for a row range with no time bound, because there may be no
        // newest item to anchor a window on.
        if (searchLatest) {
            SGHttpCommonPacket packet = getPacket(null);
            SGHttpCommonPacket updatepacket = getPacket(SGBaseType.StatusCode.OFFLINE);
            packet.setRowSelection(1, 10);
            packet.next(updatepacket);
            // The load-more direction is used here, but since firstUpdate is still true
            // updateEvaluate replaces the list with the first non-empty result anyway.
            updateEvaluate(packet, UPDATE_LOAD_MORE);
            searchLatest = false;
        } else {
            SGHttpCommonPacket packet = getRefreshPacket(null);
            SGHttpCommonPacket updatepacket = getRefreshPacket(SGBaseType.StatusCode.OFFLINE);
            packet.next(updatepacket);
            updateEvaluate(packet, UPDATE_REFRESH);
            // A refresh also checks the visible rows for offline removals and comment changes.
            updateVisibleItems();
        }
    }

    @Override
    public void onLoadMore() {
        SGHttpCommonPacket packet = getLoadMorePacket(null);
        SGHttpCommonPacket updatepacket = getLoadMorePacket(SGBaseType.StatusCode.OFFLINE);
        packet.next(updatepacket);
        updateEvaluate(packet, UPDATE_LOAD_MORE);
        updateVisibleItems();

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        SGAppLog.d("EvaluateMessage onScroll", firstVisibleItem + " " + visibleItemCount + " "
                + totalItemCount);
        // onScroll fires repeatedly while the list moves; the sync starts only when the first
        // visible position or the number of visible rows changes.
        if (prevFirstItem != firstVisibleItem || prevItemCount != visibleItemCount) {
            prevFirstItem = firstVisibleItem;
            prevItemCount = visibleItemCount;
            updateVisibleItems();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Slog.d("SmartGarden", "onActivityResult requestCode = " + requestCode);
        switch (requestCode) {
            case SELECT_STUDENTS_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The returned list replaces the previous selection as a whole and is what the
                    // send button reads.
                    selectedTargets = bundle.getParcelableArrayList(
                            SelectStudents.KEY_TARGETS);
                    try {
                        Slog.d("SmartGarden", "selectedTargets size=" + selectedTargets.size());
                        for (TargetsInfos item : selectedTargets) {
                            Slog.d("SmartGarden", "item.selected=" + item.getSelected());
                            Slog.d("SmartGarden", "item.id=" + item.getId());
                            Slog.d("SmartGarden", "item.name=" + item.getName());
                            for (TargetInfo iitem : item.getChildTargets()) {
                                Slog.d("SmartGarden", "iitem.selected=" + iitem.getSelected());
                                Slog.d("SmartGarden", "iitem.id=" + iitem.getId());
                                Slog.d("SmartGarden", "iitem.name=" + iitem.getName());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created along with the activity, so messages posted from network callbacks are handled on
     * that thread, where the adapter and views are updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<Long> studentsId = null;
            switch (msg.what) {
                case 0:
                case 1:
                case 2: // nothing new from server
                    onLoad();
                    break;
                case MSG_NEW_EVALUATE: // update evaluate list
                    SGAppLog.d("UpdateEvaluate", contactMessageList.getFirstVisiblePosition()
                            + " | " + contactMessageList.getLastVisiblePosition());
                    // The header row shifts positions by one, so a last visible position equal to
                    // the list size means the final data row is on screen; another page is then
                    // fetched in the same direction, and this repeats until the screen is filled
                    // or the server sends nothing.
                    if (contactMessageList.getLastVisiblePosition() == mEvaluates.size()) {
                        int type = (Integer) msg.obj;
                        SGHttpCommonPacket packet;
                        SGHttpCommonPacket updatepacket;
                        if (type == UPDATE_REFRESH) {
                            packet = getRefreshPacket(null);
                            updatepacket = getRefreshPacket(SGBaseType.StatusCode.OFFLINE);
                        } else {
                            packet = getLoadMorePacket(null);
                            updatepacket = getLoadMorePacket(SGBaseType.StatusCode.OFFLINE);
                        }
                        packet.next(updatepacket);
                        updateEvaluate(packet, type);
                    }
                    // fall through to refresh the list
                case MSG_NEW_COMMENT:
                case MSG_DEL_EVALUATE:
                    mAdapter.setContentList(mEvaluates);
                    mAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 3: // request failed, reload from db
                    mEvaluates = getEvaluates();
                    mAdapter.setContentList(mEvaluates);
                    mAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case MSG_EVALUATE_SEND_SUCCESS:
                    Toast.makeText(EvaluateMessage.this, R.string.settings_label_feedback_success,
                            Toast.LENGTH_LONG).show();
                    studentsId = (List<Long>) msg.obj;
                    if (studentsId != null && studentsId.size() > 0) {
                        StudentDaoHelper dbHelper = new StudentDaoHelper("EvaluateMessage");
                        // Every student in this send gets the same timestamp; ids missing from the
                        // student database are skipped.
                        long lastCommentTime = System.currentTimeMillis();
                        for (long id : studentsId) {
                            Student student = dbHelper.query(id);
                            if (student != null) {
                                SGAppLog.d("lastCommentTime", student.getLastCommentTime() + "");
                                student.setLastCommentTime(lastCommentTime);
                                dbHelper.update(student);
                            }
                        }
                    }
                    // Clearing the selection and the text box means the next send needs a new pick
                    // and new text.
                    selectedTargets = null;
                    comment_edit.setText("");
                    evaluateAtUsers.clear();
                    break;
                case MSG_EVALUATE_SEND_FAILED:
                    Toast.makeText(EvaluateMessage.this, R.string.settings_label_feedback_failed,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * Set false when an animation starts and true when it ends, through MyAnimationListener.
     */
    private boolean animationFinished = true;

    /**
     * Keeps animationFinished in step with an animation's start and end; the position and
     * isRefresh values are only stored.
     */
    class MyAnimationListener implements Animation.AnimationListener {

        private int position;
        private boolean isRefresh;

        public MyAnimationListener(int pos) {
            position = pos;
        }

        public MyAnimationListener(int pos, boolean isRefresh) {
            position = pos;
            this.isRefresh = isRefresh;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            animationFinished = true;
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            animationFinished = false;
        }
    }

}
