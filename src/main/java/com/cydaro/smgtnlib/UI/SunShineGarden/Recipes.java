/*
 * Shows a week's recipe schedule as three tables, one each for breakfast, lunch and dinner. On
 * creation it first draws whatever schedules the local database holds, then asks the server for
 * fresh ones. A successful reply is parsed, stored back through the DAO helper and swapped into
 * recipeschedules, and then a message to mHandler rebuilds all three tables. Each table is rebuilt
 * from scratch out of recipeschedules: a header row of day names, one row per dish position, and a
 * row of cost totals.
 */
package com.cydaro.smgtnlib.UI.SunShineGarden;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.dao.RecipeScheduleDaoHelper;
import com.cydaro.smgtnlib.data.Recipe;
import com.cydaro.smgtnlib.data.RecipeSchedule;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Recipes extends BaseActivity {

	/**
	 * Message code sent to mHandler once server schedules have replaced recipeschedules; it
	 * triggers a redraw of all three tables.
	 */
	private static final int MSG_RECIPESCHEDULES_UPDATE = 0x01000001;
	
	private static final int TITLE_TEXT_SIZE = 18;
	private static final int CONTENT_TEXT_SIZE = 15;

	private RecipeScheduleDaoHelper mDBHelper;
	private HttpManager mHttpManager = HttpManager.getInstance();
	private ConcurrentHttpEngineManager mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
	private TableLayout mTableLayoutBreakfast;
	/**
	 * Shared by the table loaders and the server callback; when it is null or empty, no table is
	 * drawn.
	 */
	private List<RecipeSchedule> recipeschedules;
	
	/**
	 * Day-name string resources in column order; loadRecipes only reads the first five, one for
	 * each of its columns.
	 */
	private int[] weeks = {R.string.week_zhouyi, R.string.week_zhouer, R.string.week_zhousan, R.string.week_zhousi, R.string.week_zhouwu, R.string.week_zhouliu, R.string.week_zhouri};
	
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.sunshine_garden_recipe);

		 mHttpManager = HttpManager.getInstance();
		 mCoHttpEgMgr = (ConcurrentHttpEngineManager)mHttpManager.getConcurrentEngineManager();

		mDBHelper = new RecipeScheduleDaoHelper("Recipes");
		// Order matters: cached data is read and drawn before the network request, so the screen
		// is filled even if the request fails or returns no schedules.
		getRecipes();
		loadRecipes();
		updateRecipeSchedule();
	}
	
	private void getRecipes() {
		recipeschedules = mDBHelper.queryAll();
	}

	@SuppressWarnings("unused")
	private void modifyRecipeSchedule(final RecipeSchedule recipeSchedule) {

		HttpURLConnectionPostPacket packet = new HttpURLConnectionPostPacket("/json/recipeSchedule/saveRecipeSchedules.do") {

			@Override
			public HttpParameters getPostParams() {
				HttpParameters parameters = new HttpParameters();
				parameters.put("", recipeSchedule.toJson());
				return parameters;
			}
			
		};
		
		mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<HttpURLConnectionPostPacket>() {

			@Override
			public void onSuccess(int id, HttpURLConnectionPostPacket packet) {
				if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
				}
			}

			@Override
			public void onFail(int id, HttpURLConnectionPostPacket packet,
					SGHttpException e) {
				
			}
		});

	}

	/**
	 * Only a success result carrying a non-empty recipeSchedules array changes anything; in every
	 * other case the cached tables stay as drawn.
	 */
	private void updateRecipeSchedule() {

		SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/recipeSchedule/getRecipeSchedules.json", Method.GET, null);
		mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
					
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("recipeSchedules");
					
					if(jArray != null && jArray.length() > 0){

						List<RecipeSchedule> recipeschedulelist = new ArrayList<RecipeSchedule>();
						for(int i = 0; i < jArray.length(); i++){
							try {
								// An entry that fails to parse is logged and skipped, so the
								// stored list can be shorter than the array.
								RecipeSchedule recipeschedule = RecipeSchedule.fromJson(jArray.get(i).toString());
								recipeschedulelist.add(recipeschedule);
								SGAppLog.d("getMail", recipeschedule.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						mDBHelper.bulkInsert(recipeschedulelist);
						// The tables are not redrawn here; the message below hands the redraw to
						// mHandler.
						recipeschedules = recipeschedulelist;
						mHandler.obtainMessage(MSG_RECIPESCHEDULES_UPDATE).sendToTarget();

					}
				}
			}

			@Override
			public void onFail(int id, SGHttpCommonPacket packet,
					SGHttpException e) {
				return;
			}

		});
	}
	
	private void loadRecipes() {
		loadRecipes(Recipe.Meal.BREAKFAST);
		loadRecipes(Recipe.Meal.LUNCH);
		loadRecipes(Recipe.Meal.DINNER);
	}

	/**
	 * Built together with the activity and bound to the looper of that thread, so redraws
	 * triggered from the network callback run there.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_RECIPESCHEDULES_UPDATE:

				loadRecipes();
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Rebuilds one meal's table. Dishes are grouped into columns by their schedule's weekday index
	 * and filtered by meal; row i shows the i-th dish of each day, and the last row shows each
	 * day's summed price.
	 */
	private void loadRecipes(Recipe.Meal mMeal) {

		TableLayout mTableLayout;
		
		switch(mMeal){
		case BREAKFAST:
			mTableLayout = findViewById(R.id.recipestab_breakfast);
			break;
		case LUNCH:
			mTableLayout = findViewById(R.id.recipestab_lunch);
			break;
		case DINNER:
			mTableLayout = findViewById(R.id.recipestab_dinner);
			break;
			
		default:
			return;
		}

		int columns = 5;
		double[] cost = new double[columns];
		@SuppressWarnings("unchecked")
		List<String>[] recipes = (List<String>[])new List<?>[columns];
		
		int titleTextColor;
		int titleBgColor;
		int contentTextColor;
		int contentBgColor;
		
		titleTextColor = getResources().getColor(R.color.recipes_title_text_color);
		titleBgColor = getResources().getColor(R.color.recipes_title_bg_color);
		contentTextColor = getResources().getColor(R.color.recipes_content_text_color);
		contentBgColor = getResources().getColor(R.color.recipes_content_bg_color);
		
		// Returning here, before removeAllViews, leaves whatever the table already shows.
		if (recipeschedules == null || recipeschedules.size() == 0)
			return;

		// the table background shows through the cell margins as grid lines
		mTableLayout.setStretchAllColumns(true);
		TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Clearing first makes a redraw after a server update replace the cached rows instead of
		// appending to them.
		mTableLayout.removeAllViews();

		mTableLayout.setBackgroundColor(this.getResources().getColor(
				R.color.Black));

		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(tableRowLayoutParams);
		tableRow.setGravity(Gravity.CENTER);

		for (int i = 0; i < columns; i++) {
			tableRow.addView(getTextView(getString(weeks[i]), TITLE_TEXT_SIZE, titleTextColor, titleBgColor, 0, i + 1));
		}
		mTableLayout.addView(tableRow);

		for(int i = 0; i < columns; i++){
			recipes[i] = new ArrayList<String>();
		}
		
		// maxRow is the largest number of matching dishes in any one schedule and sets how many
		// dish rows are built.
		int maxRow = 0;
		
		for (RecipeSchedule recipeschedule : recipeschedules) {
			List<Recipe> recipelist = recipeschedule.getRecipes();
			if (recipelist != null && recipelist.size() > 0) {
				int tmp = 0;
				int dayofweek = recipeschedule.getWeekDay().getWeekDayIndex();
				for(int i = 0; i < recipelist.size(); i++){
					Recipe recipe = recipelist.get(i);
					Recipe.Meal meal = recipe.getMealCode();
					if (mMeal == meal){
						// Example: a schedule with index 0 and two matching dishes priced 3.0 and
						// 4.5 puts both names in recipes[0] and sets cost[0] to 7.5.
						recipes[dayofweek].add(recipe.getRecipeName());
						cost[dayofweek] += recipe.getPrice();
						tmp++;
					}
				}
				if(tmp > maxRow)
					maxRow = tmp;
			}
		}

		for(int i = 0; i < maxRow; i++){

			tableRow = new TableRow(this);
			tableRow.setLayoutParams(tableRowLayoutParams);
			tableRow.setGravity(Gravity.CENTER);
			
			for(int j = 0; j < columns; j++){
				String value;
				// Days with fewer dishes get empty cells so every row keeps all five columns; with
				// maxRow 2 and one dish in a column, that column's second dish cell is blank.
				if(recipes[j].size() > i)
					value = recipes[j].get(i);
				else
					value = "";
				tableRow.addView(getTextView(value, CONTENT_TEXT_SIZE, contentTextColor, contentBgColor, i, j + 1));
				
			}
			mTableLayout.addView(tableRow);
		}
		
		tableRow = new TableRow(this);
		tableRow.setLayoutParams(tableRowLayoutParams);
		tableRow.setGravity(Gravity.CENTER);
		
		final String prefix = getString(R.string.meal_cost_ex);
		final String suffix = getString(R.string.rmb_yuan);
		for(int j = 0; j < columns; j++){
			// The double is appended with Java's default formatting, so a total of 7.5 shows as
			// "7.5" between prefix and suffix, and a day with no dishes shows 0.0.
			String value = prefix + cost[j] + suffix;
			tableRow.addView(getTextView(value, CONTENT_TEXT_SIZE, contentTextColor, contentBgColor, maxRow, j + 1));
		}
		mTableLayout.addView(tableRow);

	}
	

	public void onTitleBackClick(View v) {
		finish();
	}
	
	/**
	 * Builds one table cell; row and col only choose its border margins.
	 */
	private TextView getTextView(String content, int spSize, int textColor, int bgColor, int row, int col) {
		TextView text = new TextView(this);
		text.setMaxLines(100);
		text.setText(content);
		setTextSPSize(text, spSize);
		text.setPadding(sp2px(5f), sp2px(10f), sp2px(5f), sp2px(10f));
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(getContentLayoutParams(row, col));
		text.setTextColor(textColor);
		text.setBackgroundColor(bgColor);
		return text;
	}

	private LayoutParams getContentLayoutParams(int row, int col) {
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Right and bottom margins are always 1 pixel, the left one only for col 0 and the top one
		// only for row 0. Callers pass col as j + 1, so no cell gets a left margin, and both the
		// header row and the first dish row get a top margin.
		params.setMargins(col == 0 ? 1 : 0, row == 0 ? 1 : 0, 1, 1);
		return params;
	}

}
