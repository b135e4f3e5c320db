/*
 * Shows the kindergarten introduction: a description and a grid of photos, where tapping a photo
 * opens a full-screen pager. onCreate shows the introduction cached in the local database, then
 * requests the current one from the server. On success the reply is stored in the database and
 * replaces intro, and a message makes mHandler call updateView again. The grid's column count and
 * height are recomputed from the number of photos each time it is shown.
 */
package com.cydaro.smgtnlib.UI.SunShineGarden;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.GardenIntroductionPhotosAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.ClasscircleCircle.ImagePagerActivity;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.IntroductionDaoHelper;
import com.cydaro.smgtnlib.data.ImagesPath;
import com.cydaro.smgtnlib.data.Introduction;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GartenIntroduction extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView introduction_title, introduction_content;
	private GridView introduction_photos;

	private IntroductionDaoHelper mDBHelper;
	private HttpManager mHttpManager;
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	/**
	 * Introduction being shown; while it is null, updateView and onItemClick do nothing.
	 */
	private Introduction intro;

	private static final int MSG_INTRODUCTION_UPDATE = 0x01000001;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_INTRODUCTION_UPDATE:
				updateView();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_introduction);

		// 设置标题栏的标题
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.sunshine_area_garten_introduction);

		// 设置返回按钮
		Button title_back_btn = findViewById(R.id.title_btn_back);
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GartenIntroduction.this.finish();
			}
		});

		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
				.getConcurrentEngineManager();
		mDBHelper = new IntroductionDaoHelper("GartenIntroduction");
		getIntroduction();
		// initView must run before updateView, which uses the three view fields.
		initView();
		updateView();
		updateIntroduction();
	}

	private void getIntroduction() {
		intro = mDBHelper.getIntroduction();
	}

	private void updateIntroduction() {
		SGHttpCommonPacket packet = new SGHttpCommonPacket(
				"/json/kindergarten/getIntroduction.json", Method.GET, null);

		mCoHttpEgMgr.putHttpEngine(packet, this,
				new HttpCallback<SGHttpCommonPacket>() {

					@Override
					public void onSuccess(int id, SGHttpCommonPacket packet) {

						if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS
								.getValue()) {

							// A non-success code or onFail leaves the cached view as it is.
							JSONObject introJson = packet.getResponseJsonObj()
									.optJSONObject("introduction");
							intro = Introduction.fromJson(introJson.toString());

							mDBHelper.insert(intro);
							mHandler.obtainMessage(MSG_INTRODUCTION_UPDATE)
									.sendToTarget();
						}
					}

					@Override
					public void onFail(int id, SGHttpCommonPacket packet,
							SGHttpException e) {
					}
				});
	}

	private void updateView() {
		if (intro != null) {
			introduction_title.setText("");
			introduction_content.setText(intro.getDescription());

			List<ImagesPath> imgs = intro.getImages();
			if (imgs != null && imgs.size() != 0) {
				List<String> urls = new ArrayList<String>();
				for (int i = 0; i < imgs.size(); i++) {
					// A path whose URL cannot be built is skipped, so the layout below counts only
					// the built URLs.
					try {

						urls.add(new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/"
								+ imgs.get(i).getOmitImage()).toString());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}

				int col = 1;
				int count = 0;
				count = urls.size();

				// One photo gives one column, 2 to 4 photos give two, and 5 or more give three.
				// row is count over col rounded up, so 5 photos give col 3 and row 1 + 1 = 2.
				if (count > 1) col = 2;
				if (count > 4) col = 3;
				int row = count / col;
				row += count % col > 0 ? 1 : 0;

				introduction_photos.setNumColumns(col);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) introduction_photos
						.getLayoutParams();
				// The grid is the screen width less dip2px(30f), split into square cells. For
				// example, 900 pixels over 3 columns gives 300-pixel cells and a 600-pixel height
				// for 2 rows.
				final int gridItemWidth = getScreenWidth()
						- (int) dip2px(30f);
				int imageWidth = gridItemWidth / col;

				lp.width = gridItemWidth;
				lp.height = row * imageWidth;

				// dip2px(1f) is taken off each image only after the height is set, leaving a gap
				// without shrinking the grid.
				imageWidth -= (int) dip2px(1f);
				introduction_photos.setLayoutParams(lp);
				introduction_photos.setOnItemClickListener(this);
				// A transparent drawable removes the pressed highlight.
				introduction_photos.setSelector(new ColorDrawable(0));
				GardenIntroductionPhotosAdapter mAdapter = (GardenIntroductionPhotosAdapter) introduction_photos
						.getAdapter();
				// The adapter is created on the first call and fed the new URLs and size on later
				// ones, such as after the network update.
				if (mAdapter == null) {
					mAdapter = new GardenIntroductionPhotosAdapter(this, urls,
							true, imageWidth, imageWidth, introduction_photos);
					introduction_photos.setAdapter(mAdapter);
				} else {
					mAdapter.setContents(urls, imageWidth, imageWidth, true);
				}

				introduction_photos.setVisibility(View.VISIBLE);
			} else {
				introduction_photos.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		introduction_title = findViewById(R.id.introduction_title);
		introduction_content = findViewById(R.id.introduction_content);
		introduction_photos = findViewById(R.id.introduction_photos);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (intro != null) {
			List<ImagesPath> images = intro.getImages();
			if (images != null && images.size() > 0) {
				imageBrowser(position, images);
			}
		}
	}

	/**
	 * Passes the getHeadImage URL of every image and the tapped position as the starting index;
	 * the grid shows the getOmitImage paths. Any exception abandons the tap without opening the
	 * pager.
	 */
	private void imageBrowser(int position, List<ImagesPath> imgs) {
		try {
			Intent intent = new Intent(this, ImagePagerActivity.class);

			String[] urls = new String[imgs.size()];
			for (int i = 0; i < imgs.size(); i++) {
				urls[i] = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/"
						+ imgs.get(i).getHeadImage()).toString();
			}

			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			startActivity(intent);
		} catch (Exception e) {
			return;
		}
	}
}
