/*
 * Shows a class timetable as a grid of weekdays against time slots. onCreate first draws the
 * schedules cached in the local database and then asks the server for fresh ones. A successful
 * reply is stored back in the database and replaces courseSchedules, and a posted message makes
 * mHandler redraw the table. Only the first schedule is drawn, and only five weekday columns.
 * modifyCourseSchedule posts one schedule to the server with its class fields and every day sheet.
 */
package com.cydaro.smgtnlib.UI.SunShineGarden;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.dao.CourseScheduleDaoHelper;
import com.cydaro.smgtnlib.data.CourseItem;
import com.cydaro.smgtnlib.data.CourseSchedule;
import com.cydaro.smgtnlib.data.CourseSheet;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.network.packet.HttpURLConnectionPostPacket;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.cydaro.smgtnlib.util.StringUtil;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class Curriculum extends BaseActivity {
	private TableLayout mTableLayout;
	private CourseScheduleDaoHelper mDBHelper;
	private HttpManager mHttpManager = HttpManager.getInstance();
	private ConcurrentHttpEngineManager mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
			.getConcurrentEngineManager();

	private static final int CONTENT_TEXT_SIZE = 15;
	private static final int TITLE_TEXT_SIZE = 18;

	private static final int MSG_COURSESCHEDULES_UPDATE = 0x01000001;
	/**
	 * Schedules read by loadCurriculum; set from the database in onCreate and replaced by the
	 * network callback.
	 */
	private List<CourseSchedule> courseSchedules;

	/**
	 * Column i+1 takes its title from weeks[i] and its courses from weekday index i, so both need
	 * the same order; loadCurriculum reads only the first five entries.
	 */
	private int[] weeks = { R.string.week_zhouyi, R.string.week_zhouer,
			R.string.week_zhousan, R.string.week_zhousi, R.string.week_zhouwu,
			R.string.week_zhouliu, R.string.week_zhouri };

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * loadCurriculum runs there whichever thread delivers the network reply.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_COURSESCHEDULES_UPDATE:

				loadCurriculum();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.sunshine_garden_curriculum);
		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
				.getConcurrentEngineManager();
		mDBHelper = new CourseScheduleDaoHelper("Curriculum");
		// The cached list is drawn before the request goes out, so the table shows at once and is
		// redrawn only when the server returns schedules.
		courseSchedules = getCourses();
		loadCurriculum();
		updateCourseSchedule();
	}

	private List<CourseSchedule> getCourses() {
		return mDBHelper.queryAll();
	}

	// 查询课程表
	public void updateCourseSchedule() {
		SGHttpCommonPacket packet = new SGHttpCommonPacket(
				"/json/courseSchedule/getCourseSchedule.json", Method.GET, null);

		mCoHttpEgMgr.putHttpEngine(packet, this,
				new HttpCallback<SGHttpCommonPacket>() {
					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {
						// A non-success code, a missing or empty array, or onFail leaves the
						// cached table unchanged.
						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {
							JSONArray jArray = packet.getResponseJsonObj()
									.optJSONArray("courseSchedules");
							if (jArray != null && jArray.length() > 0) {

								List<CourseSchedule> courseSchedulelist = new ArrayList<CourseSchedule>();
								for (int i = 0; i < jArray.length(); i++) {

									// An entry that fails to parse is logged and skipped, so 3
									// entries with one bad one store and show a list of 2.
									try {
										courseSchedulelist.add(CourseSchedule
												.fromJson(jArray.get(i)
														.toString()));
										SGAppLog.d("getcourseSchedules",
												courseSchedulelist.get(courseSchedulelist.size() - 1)
														.toString());
									} catch (JSONException | JsonParseException e) {

										e.printStackTrace();
									}
								}

								mDBHelper.bulkInsert(courseSchedulelist);
								courseSchedules = courseSchedulelist;

								mHandler.obtainMessage(MSG_COURSESCHEDULES_UPDATE).sendToTarget();
							}
						}
					}

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
					}
				});

	}

	// 上传课程表
	public void modifyCourseSchedule(final CourseSchedule courseschedule) {

		// The packet builds its form parameters in getPostParams, reading the captured
		// courseschedule when the packet asks for them.
		HttpURLConnectionPostPacket packet = new HttpURLConnectionPostPacket(
				"/json/courseSchedule/saveCourseSchedules.do") {

			@Override
			public HttpParameters getPostParams() {
				HttpParameters parameters = new HttpParameters();
				parameters.putSingle(
						"className",
						new StringBuilder(String.valueOf(courseschedule.getClassName()))
								.toString());
				parameters.putSingle("classId",
						new StringBuilder(String.valueOf(courseschedule.getClassId()))
								.toString());

				// Each day sheet goes through toJson and is added with put under the same
				// courseDay key, while the class fields use putSingle.
				for (int i = 0; i < courseschedule.getCourseSheet().size(); i++) {
					parameters.put("courseDay", courseschedule.getCourseSheet()
							.get(i).toJson());
				}
				return parameters;
			}
		};

		mCoHttpEgMgr.putHttpEngine(
				packet,
				this,
				new HttpCallback<HttpURLConnectionPostPacket>() {
					@Override
					public void onSuccess(int id,
							HttpURLConnectionPostPacket packet) {

						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {

						}
					}

					@Override
					public void onFail(int id,
							HttpURLConnectionPostPacket packet,
							SGHttpException e) {

					}
				});

	}

	/**
	 * Rebuilds the whole table from courseSchedules.get(0): a header row with the class name and
	 * five day names, then one row per distinct time slot holding each weekday's course for that
	 * slot. With no schedule it returns before touching the table, so anything drawn earlier
	 * stays.
	 */
	private void loadCurriculum() {

		// courses[i] maps time slot to course name for weekday index i.
		int maxColsNum = 5;
		@SuppressWarnings("unchecked")
		TreeMap<String, String>[] courses = new TreeMap[maxColsNum];

		int titleTextColor = getResources().getColor(
				R.color.recipes_title_text_color);
		int titleBgColor = getResources().getColor(
				R.color.recipes_title_bg_color);

		int contentTextColor = getResources().getColor(
				R.color.recipes_content_text_color);
		int contentBgColor = getResources().getColor(
				R.color.recipes_content_bg_color);

		if (courseSchedules == null || courseSchedules.size() == 0) {
			return;
		}

		mTableLayout = findViewById(R.id.curriculumtab);

		mTableLayout.setStretchAllColumns(true);
		android.widget.TableRow.LayoutParams tableRowLayoutParams = new android.widget.TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// All rows are removed because this runs again after a network update. The black
		// background shows through the one-pixel cell margins as grid lines.
		mTableLayout.removeAllViews();
		mTableLayout.setBackgroundColor(getResources()
				.getColor(R.color.Black));

		// table col
		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(tableRowLayoutParams);
		tableRow.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		tableRow.addView(getTextView(
				StringUtil.StringSplit(courseSchedules.get(0).getClassName()),
				TITLE_TEXT_SIZE, titleTextColor, titleBgColor, 0, 0));
		for (int i = 0; i < maxColsNum; i++) {

			tableRow.addView(getTextView(getString(weeks[i]), TITLE_TEXT_SIZE,
					titleTextColor, titleBgColor, 0, i + 1));
		}

		mTableLayout.addView(tableRow);

		// table content
		List<CourseSheet> courselist = courseSchedules.get(0).getCourseSheet();
		if (courselist != null) {
			// The TreeSet drops repeated slots and sorts them as strings, which sets the row
			// order. For example, "10:00" sorts before "9:00".
			SortedSet<String> timeSlot = new TreeSet<String>();
			for (CourseSheet coursesheet : courselist) {
				List<CourseItem> courseitems = coursesheet.getCourseItems();
				for (int i = 0; i < courseitems.size(); i++) {

					String key = courseitems.get(i).getTimeSlot();
					timeSlot.add(key);
				}
			}

			for (int i = 0; i < maxColsNum; i++) {
				courses[i] = new TreeMap<String, String>();
			}

			for (CourseSheet coursesheet : courselist) {
				List<CourseItem> courseitems = coursesheet.getCourseItems();
				if (courseitems != null && courseitems.size() > 0) {
					int dayofweek = coursesheet.getWeekDay().getWeekDayIndex();

					// Every item of a day is shown; a day past the table's columns (Saturday,
					// Sunday) has none to fill.
					for (int i = 0; i < courseitems.size() && dayofweek < maxColsNum; i++) {

						// If one day lists the same slot twice, put keeps the later course.
						courses[dayofweek].put(courseitems.get(i)
								.getTimeSlot(), courseitems.get(i).getCourse());
					}
				}
			}

			// Content rows count from 0, so the first one gets a top margin, as the header row
			// does.
			int rowNum = 0;
			for (Iterator<String> iter = timeSlot.iterator(); iter
					.hasNext();) {

				tableRow = new TableRow(this);
				tableRow.setLayoutParams(tableRowLayoutParams);
				tableRow.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				String key = iter.next();
				tableRow.addView(getTextView(key, CONTENT_TEXT_SIZE,
						contentTextColor, contentBgColor, rowNum, 0));
				for (int i = 0; i < maxColsNum; i++) {

					// Null when that weekday has no course in this slot, which gives an empty
					// cell.
					String value = courses[i].get(key);

					tableRow.addView(getTextView(value, CONTENT_TEXT_SIZE,
							contentTextColor, contentBgColor, rowNum, i + 1));
				}
				rowNum++;

				mTableLayout.addView(tableRow);
			}
		}
	}

	public void onTitleBackClick(View v) {
		finish();
	}

	private TextView getTextView(String content, int spSize, int textColor,
			int bgColor, int row, int col) {
		TextView text = new TextView(this);
		text.setText(content);
		text.setMaxLines(100);
		setTextSPSize(text, spSize);
		text.setPadding(sp2px(5f), sp2px(10f), sp2px(5f), sp2px(10f));
		text.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		text.setLayoutParams(getContentLayoutParams(row, col));
		text.setTextColor(textColor);
		text.setBackgroundColor(bgColor);
		return text;
	}

	private android.widget.TableRow.LayoutParams getContentLayoutParams(
			int row, int col) {
		android.widget.TableRow.LayoutParams params = new android.widget.TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Every cell has 1-pixel right and bottom margins. Only column 0 adds a left margin and
		// only row 0 a top margin, so neighbouring cells share one line. For example, row 2, col 3
		// gets (0, 0, 1, 1) and row 0, col 0 gets (1, 1, 1, 1).
		params.setMargins(col == 0 ? 1 : 0, row == 0 ? 1 : 0, 1, 1);
		return params;
	}

}
