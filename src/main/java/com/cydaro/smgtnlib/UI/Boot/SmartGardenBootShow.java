/*
 * Launch screen that shows either a four-page intro or a single splash page. The "firstboot" flag
 * and the version stored in "boot_show" preferences decide which. A repeat launch with an
 * unchanged version shows the single page and goes to login when no token is stored. Otherwise it
 * loads the stored token and user, opens GardenMain after one second and requests the user
 * profile, storing it in the database. On a first run or after a version change, the start button
 * on the last intro page saves the current version, clears the flag and opens login. Page images
 * depend on the user type.
 */
package com.cydaro.smgtnlib.UI.Boot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Login.SmartGardenLogin;
import com.cydaro.smgtnlib.UI.Main.GardenMain;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.dao.UserInfoDaoHelper;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.User;
import com.cydaro.smgtnlib.data.UserInfo;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.AndroidUtils;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class SmartGardenBootShow extends BaseActivity implements
        View.OnClickListener {

    /**
     * Filled by setResources: indices 0 to 3 are the intro pages, and index 4 is the image for the
     * single-page path.
     */
    private int[] mResIds = new int[5];
    private UserInfoDaoHelper userInfoDBHelper;
    /**
     * Codes posted to mHandler from the profile request callbacks in updateMyInfo.
     */
    private static final int MSG_NEED_LOGIN = 0x01000001;
    private static final int MSG_GO_MAIN = 0x01000002;

    /**
     * Created while the activity is constructed, so it uses the looper of that thread; its switch
     * has only a default branch.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    public SmartGardenBootShow() {
    }

    private void setResources() {
        // PARENT selects the parent images, and TEACHER or any other value selects the teacher
        // images; a null type would make the enum switch throw NullPointerException.
        UserType uType = SmGtnClientApplication.getUserType();
        switch (uType) {
            case PARENT:
                mResIds[0] = R.drawable.boot_show_parent_0;
                mResIds[1] = R.drawable.boot_show_parent_1;
                mResIds[2] = R.drawable.boot_show_parent_2;
                mResIds[3] = R.drawable.boot_show_parent_3;
                mResIds[4] = R.drawable.boot_show_parent_4;
                break;
            case TEACHER:
            default:
                mResIds[0] = R.drawable.boot_show_teacher_0;
                mResIds[1] = R.drawable.boot_show_teacher_1;
                mResIds[2] = R.drawable.boot_show_teacher_2;
                mResIds[3] = R.drawable.boot_show_teacher_3;
                mResIds[4] = R.drawable.boot_show_teacher_4;
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are written only by onClick, so they keep their defaults until the start
        // button has been pressed once.
        SharedPreferences shp = getSharedPreferences("boot_show",
                Context.MODE_PRIVATE);
        Boolean firstshow = shp.getBoolean("firstboot", true);
        String versionCur = AndroidUtils.getVersion(SmartGardenBootShow.this);
        String versionPre = shp.getString("version", "");

        setContentView(R.layout.smart_garden_boot_show);

        // Profile records fetched in updateMyInfo are inserted through this helper.
        userInfoDBHelper = new UserInfoDaoHelper("ClassmateCircle");

        // Must run before the pages are built, since each page reads its image from mResIds.
        setResources();

        ViewPager mViewPager = findViewById(R.id.smart_garden_show_viewpager);

        LayoutInflater mLi = LayoutInflater.from(this);
        final ArrayList<View> views = new ArrayList<View>();
        // Single-page path: the intro was finished before and the stored version equals the
        // current one, so after an app update the full intro is shown again.
        if (firstshow == false
                && (versionPre != null && versionPre.equals(versionCur))) {
            View view = mLi.inflate(R.layout.smart_garden_boot_show_page, null);
            ImageView imageView = view
                    .findViewById(R.id.boot_show_picture);
            imageView.setImageResource(mResIds[4]);
            views.add(view);
        } else {
            View view1 = mLi.inflate(R.layout.smart_garden_boot_show_page, null);
            View view2 = mLi.inflate(R.layout.smart_garden_boot_show_page, null);
            View view3 = mLi.inflate(R.layout.smart_garden_boot_show_page, null);
            // The last intro page uses its own layout with a background image and the start
            // button; only that button is wired to onClick.
            View view4 = mLi.inflate(R.layout.smart_garden_boot_show_pagestart,
                    null);

            ImageView imageView = view1
                    .findViewById(R.id.boot_show_picture);
            imageView.setImageResource(mResIds[0]);
            ImageView imageView1 = view2
                    .findViewById(R.id.boot_show_picture);
            imageView1.setImageResource(mResIds[1]);
            ImageView imageView2 = view3
                    .findViewById(R.id.boot_show_picture);
            imageView2.setImageResource(mResIds[2]);
            ImageView imageView3 = view4
                    .findViewById(R.id.boot_show_start_bg);
            imageView3.setImageResource(mResIds[3]);

            ImageView imageView4 = view4
                    .findViewById(R.id.boot_show_Btn_start);
            imageView4.setOnClickListener(this);

            views.add(view1);
            views.add(view2);
            views.add(view3);
            views.add(view4);
        }

        // The pages are built in advance, and instantiateItem returns the view itself as the page
        // key, so isViewFromObject can compare by identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);

        // Same test as above; on the intro path nothing moves on until the start button is
        // pressed.
        if (firstshow == false
                && (versionPre != null && versionPre.equals(versionCur))) {
            checkAuth();
        }

    }

    private void checkAuth() {
        UserPrefs userPrefs = UserPrefs.getInstance();
        String token = userPrefs.getToken();
        // A null or empty token means no stored session, so login opens at once and no profile
        // request is made.
        if (token == null || token.equals("")) {
            goLogin();
            return;
        }
        // goMain sets the token (init) before the profile request is queued; it does not wait
        // for the request's result.
        goMain();
        updateMyInfo();
    }

    /**
     * Sets the request auth header from the stored token and rebuilds the current user from the
     * stored JSON, so later requests and screens see the same session.
     */
    private void init() {
        UserPrefs userPrefs = UserPrefs.getInstance();
        // header
        String token = userPrefs.getToken();
        HttpManager.getInstance().setAuth(token);

        User user = User.fromJson(userPrefs.getUser());
        SmGtnClientApplication.setUser(user);

    }

    /**
     * Queues a GET for the user profile. On SUCCESS, an "userEx" object is parsed and inserted
     * into the database. NOT_LOGIN posts MSG_NEED_LOGIN and returns. Any other result code, and
     * any failure, posts MSG_GO_MAIN.
     */
    private void updateMyInfo() {
        HttpManager mHttpManager = HttpManager.getInstance();
        ConcurrentHttpEngineManager mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
                .getConcurrentEngineManager();
        SGHttpCommonPacket packet = new SGHttpCommonPacket(
                "/json/user/getUserEx.json", Method.GET, null);
        mCoHttpEgMgr.putHttpEngine(packet, this,
                new HttpCallback<SGHttpCommonPacket>() {

                    @Override
                    public void onSuccess(int id, SGHttpCommonPacket packet)  {
                        if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
                            JSONObject jsonUser = packet.getResponseJsonObj()
                                    .optJSONObject("userEx");
                            if (jsonUser != null) {
                                UserInfo user = UserInfo.fromJson(jsonUser.toString());
                                userInfoDBHelper.insert(user);
                            }
                        } else if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.NOT_LOGIN.getValue()) {
                            mHandler.obtainMessage(MSG_NEED_LOGIN).sendToTarget();
                            return;
                        }
                        mHandler.obtainMessage(MSG_GO_MAIN).sendToTarget();
                    }

                    @Override
                    public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
                        mHandler.obtainMessage(MSG_GO_MAIN).sendToTarget();
                    }
                });
    }

    private void goMain() {
        // The background thread waits one second so the splash page stays visible, then starts
        // GardenMain and finishes this screen; if interrupted, it does neither.
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    Intent mainIntent = new Intent(SmartGardenBootShow.this,
                            GardenMain.class);
                    startActivity(mainIntent);
                    SmartGardenBootShow.this.finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Runs right after the thread starts, well inside the one-second wait, so the session is
        // loaded before GardenMain opens.
        init();
    }

    private void goLogin() {
        Intent loginIntent = new Intent(this, SmartGardenLogin.class);
        startActivity(loginIntent);
        // Finishing keeps Back on the login screen from returning to this launch screen.
        finish();
    }

    @Override
    public void onDestroy() {
        SGAppLog.d("Boot", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String version = AndroidUtils
                .getVersion(SmartGardenBootShow.this);
        SharedPreferences shp = getSharedPreferences(
                "boot_show", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString("version", version);
        editor.putBoolean("firstboot", false);
        // commit writes at once, before login opens, so the next launch sees the flag cleared and
        // a matching version and takes the single-page path.
        editor.commit();
        goLogin();
    }

}
