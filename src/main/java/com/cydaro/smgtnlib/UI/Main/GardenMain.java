package com.cydaro.smgtnlib.UI.Main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.MainListAdapterParam;
import com.cydaro.smgtnlib.UI.Announcement.Announcement;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.ClassmateCircle;
import com.cydaro.smgtnlib.UI.Login.SmartGardenLogin;
import com.cydaro.smgtnlib.UI.MyGarden.MyBaby;
import com.cydaro.smgtnlib.UI.MyGarden.MyFamily;
import com.cydaro.smgtnlib.UI.MyGarden.MyGardenContacts;
import com.cydaro.smgtnlib.UI.MyGarden.PersonalInformation;
import com.cydaro.smgtnlib.UI.Notification.MessageNotification;
import com.cydaro.smgtnlib.UI.Record.ClockInOutRecord;
import com.cydaro.smgtnlib.UI.Settings.AboutUs;
import com.cydaro.smgtnlib.UI.Settings.GiveFeedback;
import com.cydaro.smgtnlib.UI.Settings.PasswordModifcation;
import com.cydaro.smgtnlib.UI.Settings.SystemSettings;
import com.cydaro.smgtnlib.UI.Settings.UseHelp;
import com.cydaro.smgtnlib.UI.SunShineGarden.Curriculum;
import com.cydaro.smgtnlib.UI.SunShineGarden.DeanMailbox;
import com.cydaro.smgtnlib.UI.SunShineGarden.GartenIntroduction;
import com.cydaro.smgtnlib.UI.SunShineGarden.Recipes;
import com.cydaro.smgtnlib.UI.Version.UpdateService;
import com.cydaro.smgtnlib.UI.Version.VersionCode;
import com.cydaro.smgtnlib.UI.Version.VersionUpdate;
import com.cydaro.smgtnlib.common.Global.Module;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.dao.ClassDaoHelper;
import com.cydaro.smgtnlib.dao.StudentDaoHelper;
import com.cydaro.smgtnlib.data.Clazz;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.Student;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: four tabs (mail list, sunshine area, my garden, settings) over a pager. The
 * first three list one row per module, in Global.Module order, each opening the module's screen
 * and showing its unread count.
 */
public class GardenMain extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int[] TAB_LAYOUTS = {R.id.layout_mail_list, R.id.layout_sunshine_area,
            R.id.layout_my_garden, R.id.layout_settings};
    private static final int[] TAB_IMGS = {R.id.img_mail_list, R.id.img_sunshine_area,
            R.id.img_my_garden, R.id.img_settings};
    private static final int[] TAB_ICONS = {R.drawable.bottom_mail_list,
            R.drawable.bottom_sunshine_area, R.drawable.bottom_my_garden, R.drawable.bottom_sitting};
    private static final int[] TAB_ICONS_HIGHLIGHT = {R.drawable.bottom_mail_list_highlight,
            R.drawable.bottom_sunshine_area_highlight, R.drawable.bottom_my_garden_highlight,
            R.drawable.bottom_sitting_highlight};
    private static final int[] TAB_INDS = {R.id.mail_list_new_message_ind,
            R.id.sunshine_area_new_message_ind, R.id.my_garden_new_message_ind,
            R.id.settings_new_message_ind};
    private static final int[] TAB_COUNTS = {R.id.mail_list_new_message_count,
            R.id.sunshine_area_new_message_count, R.id.my_garden_new_message_count,
            R.id.settings_new_message_count};
    private static final int[] TAB_PAGES = {R.layout.main_table_mail_list,
            R.layout.main_table_sunshine_area, R.layout.main_table_my_garden,
            R.layout.main_table_settings};
    private static final int[] TAB_TITLES = {R.string.main_mail_list, R.string.main_sunshine_area,
            R.string.main_my_garden, R.string.main_settings};

    private ViewPager mTabPager;
    private final List<List<MainListAdapterParam>> mTabRows = new ArrayList<List<MainListAdapterParam>>();
    private final List<BaseAdapter> mAdapters = new ArrayList<BaseAdapter>();

    private final BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnReadCount();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_garden_main);

        // After a fresh login nothing else hands the token on, sets the user type or starts the
        // heartbeat.
        HttpManager.getInstance().setAuth(UserPrefs.getInstance().getToken());
        SmGtnClientApplication.setUserType(SmGtnClientApplication.getCurrentUser().getUserType());
        SmGtnClientApplication.setComponentEnableSetting(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        SmGtnClientApplication.startHeartBeatAlarm();

        initRows();
        initTabs();
        registerReceiver(mNewMessageReceiver, new IntentFilter(MessageNotification.ACTION_NEW_MESSAGE));
        updateMyClasses();
        checkVersion();
        goActivity(getIntent());
    }

    /** Asks the server for the current version and offers it when this app's is older. */
    private void checkVersion() {
        ConcurrentHttpEngineManager mCoHttpEgMgr = (ConcurrentHttpEngineManager) HttpManager
                .getInstance().getConcurrentEngineManager();
        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/system/getVersion.json",
                Method.GET, null);
        mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {
            @Override
            public void onSuccess(int id, SGHttpCommonPacket packet) {
                if (packet.getResultCode() != SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
                    return;
                }
                JSONObject json = packet.getResponseJsonObj();
                try {
                    if (!new VersionCode(getVersionName()).isOld(new VersionCode(json.optString("version")))) {
                        return;
                    }
                } catch (VersionCode.VersionCodeErrorParametersException e) {
                    return;
                }
                Intent intent = new Intent(GardenMain.this, VersionUpdate.class);
                intent.putExtra("version", json.optString("version"));
                intent.putExtra("isForce", json.optBoolean("isForce"));
                intent.putExtra("content", json.optString("content"));
                intent.putExtra("apkPath", json.optString("apkPath"));
                intent.putExtra(UpdateService.KEY_FILE_NAME, json.optString("fileName"));
                startActivityForResult(intent, VersionUpdate.REQUEST_UPDATE_REMIND);
            }

            @Override
            public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
            }
        });
    }

    /** VersionUpdate hands back the extras it was started with. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VersionUpdate.REQUEST_UPDATE_REMIND && resultCode == VersionUpdate.SELECT_UPDATE) {
            startService(new Intent(this, UpdateService.class).putExtras(data));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        goActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The modules' screens zero their counts when they open.
        refreshUnReadCount();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mNewMessageReceiver);
        super.onDestroy();
    }

    /** A tapped notification names the screen to open in "go_activity". */
    private void goActivity(Intent intent) {
        Class<?> target = (Class<?>) intent.getSerializableExtra("go_activity");
        if (target != null) {
            startActivity(new Intent(this, target));
        }
    }

    private static MainListAdapterParam row(Module module, int imgResId, int titleResId, Class<?> target) {
        return new MainListAdapterParam(module, imgResId, titleResId, null, target, false, 0);
    }

    private void initRows() {
        SmGtnClientApplication app = (SmGtnClientApplication) getApplication();
        mTabRows.add(Arrays.asList(
                row(Module.CLOCK_RECORD, R.drawable.record_item_icon, R.string.mail_list_clock_record, ClockInOutRecord.class),
                app.getUIPara(SmGtnClientApplication.UI_EVALUATE),
                app.getUIPara(SmGtnClientApplication.UI_HOMEWORK),
                row(Module.GARDEN_ANNOUNCEMENT, R.drawable.list_icon_garden_announcement, R.string.mail_list_garden_announcement, Announcement.class),
                app.getUIPara(SmGtnClientApplication.UI_FEEDBACK),
                row(Module.CLASSMATE_CIRCLE, R.drawable.list_icon_the_circle_of_students, R.string.mail_list_students_circle, ClassmateCircle.class)));
        mTabRows.add(Arrays.asList(
                row(Module.GARDEN_INTRODUCTION, R.drawable.list_icon_kindergarten, R.string.sunshine_area_garten_introduction, GartenIntroduction.class),
                row(Module.CURRICULUM, R.drawable.list_icon_curriculum, R.string.sunshine_area_curriculum, Curriculum.class),
                row(Module.GARDEN_RECIPES, R.drawable.list_icon_garden_recipes, R.string.sunshine_area_garden_recipes, Recipes.class),
                row(Module.DIRECTOR_MAIL, R.drawable.list_icon_the_director_mailbox, R.string.sunshine_area_director_mail, DeanMailbox.class)));
        mTabRows.add(Arrays.asList(
                row(Module.MY_BABY, R.drawable.list_icon_my_baby, R.string.my_garden_my_baby, MyBaby.class),
                row(Module.PERSIONAL_INFO, R.drawable.list_icon_personal_information, R.string.my_garden_personal_info, PersonalInformation.class),
                row(Module.MY_FAMILY, R.drawable.list_icon_my_family, R.string.my_garden_my_family, MyFamily.class),
                app.getUIPara(SmGtnClientApplication.UI_PREFERENCE),
                row(Module.GARDEN_CONTACTS, R.drawable.list_icon_contacts, R.string.my_garden_contacts, MyGardenContacts.class)));
    }

    private void initTabs() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final List<View> pages = new ArrayList<View>();
        for (int i = 0; i < TAB_PAGES.length; i++) {
            View page = inflater.inflate(TAB_PAGES[i], null);
            ((TextView) page.findViewById(R.id.title_text)).setText(TAB_TITLES[i]);
            if (i < mTabRows.size()) {
                ListView list = page.findViewById(R.id.main_list);
                MainListAdapter adapter = new MainListAdapter(mTabRows.get(i));
                list.setAdapter(adapter);
                list.setOnItemClickListener(this);
                mAdapters.add(adapter);
            }
            pages.add(page);
            View tab = findViewById(TAB_LAYOUTS[i]);
            tab.setTag(i);
            tab.setOnClickListener(this);
        }

        mTabPager = findViewById(R.id.tabpager);
        mTabPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mTabPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < TAB_IMGS.length; i++) {
                    ((ImageView) findViewById(TAB_IMGS[i])).setImageResource(
                            i == position ? TAB_ICONS_HIGHLIGHT[i] : TAB_ICONS[i]);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        mTabPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainListAdapterParam param = (MainListAdapterParam) parent.getItemAtPosition(position);
        startActivity(new Intent(this, param.getTargetClass()));
    }

    private static int getUnReadCount(Module module) {
        UnReadPushMsgCountPrefs prefs = UnReadPushMsgCountPrefs.getInstance();
        switch (module) {
            case HOME_CONTACT_LIST:
                return prefs.getUnReadEvaluateCount();
            case PARENTING_HOMEWORK:
                return prefs.getUnReadHomeworkCount();
            case GARDEN_ANNOUNCEMENT:
                return prefs.getUnReadNoticeCount();
            case THROUGH_HEADMASTER:
                return prefs.getUnReadFeedbackCount();
            case CLASSMATE_CIRCLE:
                return prefs.getUnReadTopicCount();
            case DIRECTOR_MAIL:
                return prefs.getUnReadMailCount();
            default:
                return 0;
        }
    }

    private void refreshUnReadCount() {
        for (int i = 0; i < mTabRows.size(); i++) {
            int total = 0;
            for (MainListAdapterParam param : mTabRows.get(i)) {
                param.setNewMessageCount(getUnReadCount(param.getModule()));
                total += param.getNewMessageCount();
            }
            mAdapters.get(i).notifyDataSetChanged();
            showBadge(findViewById(TAB_INDS[i]), (TextView) findViewById(TAB_COUNTS[i]), total > 0, total);
        }
    }

    private static void showBadge(View ind, TextView count, boolean newInd, int newCount) {
        ind.setVisibility(newInd ? View.VISIBLE : View.GONE);
        count.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
        count.setText(String.valueOf(newCount));
    }

    /** Fills the local cache of the teacher's classes and students, which the selectors read. */
    private void updateMyClasses() {
        ConcurrentHttpEngineManager mCoHttpEgMgr = (ConcurrentHttpEngineManager) HttpManager
                .getInstance().getConcurrentEngineManager();
        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/user/getMyClasses.json",
                Method.GET, null);
        mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {
            @Override
            public void onSuccess(int id, SGHttpCommonPacket packet) {
                if (packet.getResultCode() != SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
                    return;
                }
                JSONObject json = packet.getResponseJsonObj();
                JSONArray classes = json.optJSONArray("classes");
                ClassDaoHelper classDao = new ClassDaoHelper("GardenMain");
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    classDao.insert(Clazz.fromJson(classes.optJSONObject(i).toString()));
                }
                JSONArray students = json.optJSONArray("students");
                StudentDaoHelper studentDao = new StudentDaoHelper("GardenMain");
                for (int i = 0; students != null && i < students.length(); i++) {
                    studentDao.insert(Student.fromJson(students.optJSONObject(i).toString()));
                }
            }

            @Override
            public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
            }
        });
    }

    private void go(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    public void onGiveFeedbackClick(View v) {
        go(GiveFeedback.class);
    }

    public void onAboutUsClick(View v) {
        go(AboutUs.class);
    }

    public void onUseHelpClick(View v) {
        go(UseHelp.class);
    }

    public void onPasswordModificationClick(View v) {
        go(PasswordModifcation.class);
    }

    public void onSystemSettingsClick(View v) {
        go(SystemSettings.class);
    }

    public void onSignOutClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.system_settings_exit_alert)
                .setMessage(R.string.system_settings_exit_alertDetail)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Drops the token, stops the heartbeat, closes every screen and returns to login. */
    private void signOut() {
        UserPrefs.getInstance().setToken("");
        HttpManager.getInstance().setAuth("");
        SmGtnClientApplication.cancelHeartBeatAlarm();
        startActivity(new Intent(this, SmartGardenLogin.class));
        SmGtnClientApplication.finishActivityExceptClass(null);
    }

    private class MainListAdapter extends BaseAdapter {
        private final List<MainListAdapterParam> mParams;

        MainListAdapter(List<MainListAdapterParam> params) {
            mParams = params;
        }

        @Override
        public int getCount() {
            return mParams.size();
        }

        @Override
        public Object getItem(int position) {
            return mParams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(GardenMain.this).inflate(R.layout.main_list_item, parent, false);
            }
            MainListAdapterParam param = mParams.get(position);
            ((ImageView) convertView.findViewById(R.id.main_list_img)).setImageResource(param.getImgResId());
            ((TextView) convertView.findViewById(R.id.main_list_title)).setText(param.getTitleResId());
            ((TextView) convertView.findViewById(R.id.main_list_detail)).setText(param.getDetail());
            showBadge(convertView.findViewById(R.id.new_message_ind),
                    (TextView) convertView.findViewById(R.id.new_message_count),
                    param.getNewMessageInd(), param.getNewMessageCount());
            return convertView;
        }
    }
}
