/*
 * Shows a user's profile and, for the signed-in user only, lets them edit each field and replace
 * the portrait. onCreate shows the row cached in the local database first, then asks the server
 * for fresh data; a reply overwrites mInfo, is stored in the database and triggers a redraw
 * through mHandler. Each edit opens an editor activity for a result; onActivityResult copies the
 * returned value into mInfo and, if it changed, posts a save that sends the whole record. The
 * portrait path runs popup, then camera or gallery, then crop, then upload; the paths the server
 * returns go into mInfo and are saved the same way. Network callbacks pass their results to the
 * views only through messages to mHandler.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.UserInfoDaoHelper;
import com.cydaro.smgtnlib.data.UserInfo;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket.HttpResponseResult;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.network.SGHttpMultipartUploadPacket;
import com.cydaro.smgtnlib.network.packet.HttpURLConnectionPostPacket;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class PersonalInformation extends BaseActivity implements OnClickListener, OnTouchListener {
	private Bitmap mBitmap;
	private ImageView portrait;
	/**
	 * True only when the intent carried no user id (or 0); every edit entry point checks it, so
	 * another user's profile is read-only.
	 */
	private boolean isMe;
	private UserInfoDaoHelper mDBHelper;
	/**
	 * Null until the database or the server supplies a row; click handlers and updateView test for
	 * null before using it.
	 */
	private UserInfo mInfo;
	private TextView person_gender;
	private TextView person_name;
	/**
	 * Request codes 0 to 8 are all distinct, since onActivityResult picks the branch by code
	 * alone.
	 */
	private static final int ADDRESS_EDIT_REQUEST = 0x00000004;
	private TextView contact_address;
	private static final int PHONE_EDIT_REQUEST = 0x00000005;
	private TextView telephone;
	private static final int QQ_EDIT_REQUEST = 0x00000006;
	private TextView qqnumber;
	private static final int WEIXIN_EDIT_REQUEST = 0x00000007;
	private TextView weixinnumber;
	private static final int GENDER_EDIT_REQUEST = 0x00000008;

	private static final int SELECT_PICTURE_REQUEST = 0x00000001;
	private static final int TAKE_PICTURE_REQUEST = 0x00000000;
	private static final int IMAGE_CUT_REQUEST = 0x00000002;
	private static final int NAME_EDIT_REQUEST = 0x00000003;
	/**
	 * Set by photo() and read again in onActivityResult, because the camera writes to the file
	 * given in EXTRA_OUTPUT and the returned intent is not used.
	 */
	private String takingPictureName;
	/**
	 * Set by startPhotoZoom and read when the crop result arrives, to find the cropped file.
	 */
	private String cutFileName;
	public static final String USER_ID_KEY = "user_id";
	public static final String USER_TYPE_KEY = "user_type";
	private HttpManager mHttpManager;
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	/**
	 * What values for mHandler; the callbacks post them so results reach the views through the
	 * handler.
	 */
	private static final int MSG_MYINFO_UPDATE = 0x01000001;
	private static final int MSG_MYINFO_SAVEDONE = 0x01000002;
	private static final int MSG_MYINFO_SAVEFAILED = 0x01000003;
	private static final int MSG_PHOTO_UPLOAD_DONE = 0x01000004;
	private static final int MSG_PHOTO_UPLOAD_FAILED = 0x01000005;

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.my_garden_personal_information);
		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
		mDBHelper = new UserInfoDaoHelper("PersonalInformation");
		Intent intent = getIntent();
		// A missing extra reads as 0, which selects the signed-in user's own profile.
		long userId = intent.getLongExtra(USER_ID_KEY, 0);
		UserType userType = (UserType) intent.getSerializableExtra(USER_TYPE_KEY);
		if (userId != 0) {
			isMe = false;
		} else {
			userId = SmGtnClientApplication.getCurrentUser().getUserId();;
			isMe = true;
		}
		// Cached data is shown at once; the server reply may replace it later.
		mInfo = mDBHelper.query(userId);
		initView();
		updateView();
		// Runs last so the views exist before any reply is posted to mHandler.
		updateUserInfo(userId, userType);
	}

	/**
	 * Starts the save from the main looper, after onActivityResult has stored the edited value in
	 * mInfo: the body is read from mInfo only when the request runs.
	 */
	private void saveMyInfo() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				sendMyInfo();
			}
		});
	}

	/**
	 * getPostParams is overridden, so the body is built from mInfo when the engine asks for it,
	 * not when the packet is created. A non-success result code and a transport failure both post
	 * MSG_MYINFO_SAVEFAILED.
	 */
	private void sendMyInfo() {
		HttpURLConnectionPostPacket mHttpPacket = new HttpURLConnectionPostPacket(
				"/json/user/saveUserEx.do") {
			@Override
			public HttpParameters getPostParams() {
				return mInfo.toHttpParameters();
			}
		};
		mCoHttpEgMgr.putHttpEngine(mHttpPacket.getHeadPacket(), this,
				new HttpCallback<HttpURLConnectionPostPacket>() {
					@Override
					public void onSuccess(int requestID, HttpURLConnectionPostPacket packet) {
						if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
							mHandler.obtainMessage(MSG_MYINFO_SAVEDONE).sendToTarget();
						} else {
							mHandler.obtainMessage(MSG_MYINFO_SAVEFAILED).sendToTarget();
						}
					}

					@Override
					public void onFail(int requestID, HttpURLConnectionPostPacket packet,
							SGHttpException httpExc) {
						mHandler.obtainMessage(MSG_MYINFO_SAVEFAILED).sendToTarget();
					}
				});
	}

	/**
	 * busiId and userType are added together and only when a userType was passed; otherwise the
	 * GET goes out with no parameters.
	 */
	private void updateUserInfo(long busiId, UserType userType) {
		HttpParameters params = new HttpParameters();
		if (userType != null) {
			params.put("busiId", busiId + "");
			params.put("userType", userType.getValue());
		}
		SGHttpCommonPacket httpPacket = new SGHttpCommonPacket("/json/user/getUserEx.json",
				Method.GET, params);
		mCoHttpEgMgr.putHttpEngine(httpPacket, this, new HttpCallback<SGHttpCommonPacket>() {

			@Override
			public void onSuccess(int requestID, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
					// If the reply has no "userEx" object, the cached mInfo and the views stay as
					// they are.
					JSONObject jsonUser = packet.getResponseJsonObj().optJSONObject("userEx");
					if (jsonUser != null) {
						UserInfo user = UserInfo.fromJson(jsonUser.toString());
						// The fresh record is stored in the database before it replaces mInfo, so
						// the next onCreate starts from it.
						mDBHelper.insert(user);
						mInfo = user;
						mHandler.obtainMessage(MSG_MYINFO_UPDATE).sendToTarget();
					}
				}

			}

			@Override
			public void onFail(int requestID, SGHttpCommonPacket packet, SGHttpException httpExc) {
			}
		});
	}

	private void initView() {
		portrait = findViewById(R.id.portrait);
		person_gender = findViewById(R.id.person_gender);
		person_name = findViewById(R.id.person_name);
		contact_address = findViewById(R.id.contact_address);
		telephone = findViewById(R.id.telephone);
		qqnumber = findViewById(R.id.qqnumber);
		weixinnumber = findViewById(R.id.weixinnumber);

		portrait.setOnClickListener(this);
		portrait.setOnTouchListener(this);

	}

	/**
	 * With mInfo null the views keep their layout defaults.
	 */
	private void updateView() {
		if (mInfo != null) {
			person_name.setText(mInfo.getUserName());
			person_gender.setText(mInfo.getGender());
			contact_address.setText(mInfo.getAddress());
			telephone.setText(mInfo.getContactNumber());
			qqnumber.setText(mInfo.getQQ());
			weixinnumber.setText(mInfo.getWeChat());
			String omitPath = mInfo.getOmitPath();
			if (omitPath != null) {
				String url = "";
				try {
					url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + omitPath).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				ImageLoadingHelper.displayImage(url, portrait);
			} else {
				int id;
				// A null gender code counts as not "F", so it gets a male image; the
				// parent/teacher choice uses the app's current user type, not the viewed user's.
				if (mInfo.getGenderCode() != null && mInfo.getGenderCode().equals("F")) {
					if (SmGtnClientApplication.getUserType() == UserType.PARENT) {
						id = R.drawable.head_mom;
					} else {
						id = R.drawable.head_teacher_female;
					}
				} else {
					if (SmGtnClientApplication.getUserType() == UserType.PARENT) {
						id = R.drawable.head_dad;
					} else {
						id = R.drawable.head_teacher_male;
					}
				}
				portrait.setImageResource(id);
			}
		}
	}

	public void onTitleBackClick(final View view) {
		finish();
	}

	/**
	 * Creates the photo directory when it is absent, then returns the same path string that camera
	 * and crop outputs are written under.
	 */
	private String getPhotoPath() {
		File file = new File(SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient" + "/photo");
		if (!file.exists() || file.isFile()) {
			file.mkdirs();
		}
		return SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient" + "/photo";
	};

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(getPhotoPath());
		// The file name comes from the current milliseconds, so each capture gets a new file.
		takingPictureName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File tempFile = new File(file, takingPictureName);
		Uri imageUri = Uri.fromFile(tempFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE_REQUEST);
	}

	public void onGenderClick(View v) {
		if (isMe && mInfo != null) {
			Intent intent = new Intent(this, SelectGender.class);
			intent.putExtra(SelectGender.KEY_GENDER, mInfo.getGender());
			startActivityForResult(intent, GENDER_EDIT_REQUEST);
		}
	}

	public void onNameClick(View v) {
	}

	/**
	 * TextEdit takes its title, starting text, hint, maximum length, input type and empty-input
	 * message through these string keys, and returns the edited text under
	 * "TextEdit.key_edit_content".
	 */
	public void onAddressClick(View v) {
		if (isMe && mInfo != null) {
			Intent intent = new Intent(this, TextEdit.class);
			intent.putExtra("TextEdit.key_title",
					getString(R.string.persionnal_information_contact_address_edit));
			intent.putExtra("TextEdit.key_edit_content", mInfo.getAddress());
			intent.putExtra("TextEdit.key_hint",
					getString(R.string.persionnal_information_contact_address_edit_hint));
			intent.putExtra("TextEdit.key_maxlength", 20);
			intent.putExtra("TextEdit.key_inputtype", InputType.TYPE_CLASS_TEXT);
			intent.putExtra("TextEdit.key_empty_notify",
					getString(R.string.persionnal_information_contact_address_edit_empty));
			startActivityForResult(intent, ADDRESS_EDIT_REQUEST);
		}

	}

	/**
	 * Same editor as the address, limited to 15 characters with the phone keyboard.
	 */
	public void onPhoneClick(View v) {
		if (isMe && mInfo != null) {
			Intent intent = new Intent(this, TextEdit.class);
			intent.putExtra("TextEdit.key_title", getString(R.string.persionnal_information_telephone_edit));
			intent.putExtra("TextEdit.key_edit_content", mInfo.getContactNumber());
			intent.putExtra("TextEdit.key_hint",
					getString(R.string.persionnal_information_telephone_edit_hint));
			intent.putExtra("TextEdit.key_maxlength", 15);
			intent.putExtra("TextEdit.key_inputtype", InputType.TYPE_CLASS_PHONE);
			intent.putExtra("TextEdit.key_empty_notify",
					getString(R.string.persionnal_information_telephone_edit_empty));
			startActivityForResult(intent, PHONE_EDIT_REQUEST);
		}

	}

	/**
	 * Same editor, limited to 10 characters with numeric input.
	 */
	public void onQQClick(View v) {
		if (isMe && mInfo != null) {
			Intent intent = new Intent(this, TextEdit.class);
			intent.putExtra("TextEdit.key_title", getString(R.string.persionnal_information_qq_edit));
			intent.putExtra("TextEdit.key_edit_content", mInfo.getQQ());
			intent.putExtra("TextEdit.key_hint", getString(R.string.persionnal_information_qq_edit_hint));
			intent.putExtra("TextEdit.key_maxlength", 10);
			intent.putExtra("TextEdit.key_inputtype", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("TextEdit.key_empty_notify",
					getString(R.string.persionnal_information_qq_edit_empty));
			startActivityForResult(intent, QQ_EDIT_REQUEST);
		}

	}

	/**
	 * Same editor, limited to 15 characters of plain text.
	 */
	public void onWeixinClick(View v) {
		if (isMe && mInfo != null) {
			Intent intent = new Intent(this, TextEdit.class);
			intent.putExtra("TextEdit.key_title", getString(R.string.persionnal_information_weixin_edit));
			intent.putExtra("TextEdit.key_edit_content", mInfo.getWeChat());
			intent.putExtra("TextEdit.key_hint", getString(R.string.persionnal_information_weixin_edit_hint));
			intent.putExtra("TextEdit.key_maxlength", 15);
			intent.putExtra("TextEdit.key_inputtype", InputType.TYPE_CLASS_TEXT);
			intent.putExtra("TextEdit.key_empty_notify",
					getString(R.string.persionnal_information_weixin_edit_empty));
			startActivityForResult(intent, WEIXIN_EDIT_REQUEST);
		}

	}

	/**
	 * Asks a crop activity for a square 320 by 320 JPEG written to a new "_zoom" file in the photo
	 * directory; cutFileName records that name for the IMAGE_CUT_REQUEST branch.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		cutFileName = String.valueOf(System.currentTimeMillis()) + "_zoom" + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getPhotoPath(), cutFileName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, IMAGE_CUT_REQUEST);
	}

	/**
	 * On a success code the server's result JSON travels as msg.obj in MSG_PHOTO_UPLOAD_DONE; any
	 * other code or a failure posts MSG_PHOTO_UPLOAD_FAILED.
	 */
	private void uploadImage(final HttpParameters.FileParameter fileParameter) {
		SGHttpMultipartUploadPacket mPacket = null;
		if (fileParameter != null) {
			mPacket = new SGHttpMultipartUploadPacket(fileParameter, 70, 70);
		}
		mCoHttpEgMgr.putHttpEngine(mPacket, this,
				new HttpCallback<SGHttpMultipartUploadPacket>() {

					@Override
					public void onSuccess(int requestID, SGHttpMultipartUploadPacket packet) {
						if (packet.getResultCode() == HttpResponseResult.SUCCESS.getValue()) {
							JSONObject json = packet.getResultJson();
							mHandler.obtainMessage(MSG_PHOTO_UPLOAD_DONE, json).sendToTarget();
						} else {
							mHandler.obtainMessage(MSG_PHOTO_UPLOAD_FAILED).sendToTarget();
						}
					}

					@Override
					public void onFail(int requestID, SGHttpMultipartUploadPacket packet,
							SGHttpException httpExc) {
						mHandler.obtainMessage(MSG_PHOTO_UPLOAD_FAILED).sendToTarget();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored, so mInfo and the views
		// stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE_REQUEST:
				// The path is rebuilt from takingPictureName because the camera saved the photo
				// where photo() told it to.
				File file = new File(getPhotoPath());
				File tempFile = new File(file, takingPictureName);
				this.startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case SELECT_PICTURE_REQUEST:
				// A gallery pick goes to cropping like a camera shot.
				Uri uri = data.getData();
				this.startPhotoZoom(uri);
				break;
			case IMAGE_CUT_REQUEST:
				try {
					// The previous preview is taken off the portrait and recycled before a new one is
					// decoded, so at most one decoded bitmap is held, and none recycled is drawn.
					if (mBitmap != null&&!mBitmap.isRecycled()) {
						portrait.setImageDrawable(null);
						mBitmap.recycle();
					}
					// inSampleSize 1 decodes at full size, which the crop limited to 320 by 320.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					String imagePath = new File(getPhotoPath(), cutFileName).getPath();
					HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
					fileParameter.fileType = "image/jpeg";
					fileParameter.name = new File(getPhotoPath(), cutFileName).getName();
					fileParameter.path = imagePath;
					SGAppLog.d("uploadImage", fileParameter.name + " \n" + fileParameter.path);
					// The upload starts before the local decode, and the preview is shown whatever
					// the upload's outcome.
					this.uploadImage(fileParameter);
					mBitmap = BitmapFactory.decodeFile(imagePath, opts);
					if (mBitmap != null) {
						portrait.setImageBitmap(mBitmap);
					}
				} catch (Exception e) {
				}
				break;

			case NAME_EDIT_REQUEST:
				// The save is posted only if the text differs; for example "A" returned for "A"
				// sends nothing, though the field and view are still set. The posted save runs
				// after this branch has updated mInfo, so it sends the new value.
				String name = data.getStringExtra("TextEdit.key_edit_content");
				if (!name.equals(mInfo.getUserName())) {
					saveMyInfo();
				}
				mInfo.setUserName(name);
				person_name.setText(name);
				break;
			case ADDRESS_EDIT_REQUEST:
				String address = data.getStringExtra("TextEdit.key_edit_content");
				if (!address.equals(mInfo.getAddress())) {
					saveMyInfo();
				}
				mInfo.setAddress(address);
				contact_address.setText(address);
				break;
			case PHONE_EDIT_REQUEST:
				String phone = data.getStringExtra("TextEdit.key_edit_content");
				if (!phone.equals(mInfo.getContactNumber())) {
					saveMyInfo();
				}
				mInfo.setContactNumber(phone);
				telephone.setText(phone);
				break;
			case QQ_EDIT_REQUEST:
				String qqNumber = data.getStringExtra("TextEdit.key_edit_content");
				if (!qqNumber.equals(mInfo.getQQ())) {
					saveMyInfo();
				}
				mInfo.setQQ(qqNumber);
				qqnumber.setText(qqNumber);
				break;
			case WEIXIN_EDIT_REQUEST:
				String weixin = data.getStringExtra("TextEdit.key_edit_content");
				if (!weixin.equals(mInfo.getWeChat())) {
					saveMyInfo();
				}
				mInfo.setWeChat(weixin);
				weixinnumber.setText(weixin);
				break;
			case GENDER_EDIT_REQUEST:
				// SelectGender returns a code, so it is compared with getGenderCode, while the
				// view shows the text getGender gives for the new code.
				String gender = data.getStringExtra(SelectGender.KEY_GENDER);
				if (!gender.equals(mInfo.getGenderCode())) {
					saveMyInfo();
				}
				mInfo.setGenderCode(gender);
				person_gender.setText(mInfo.getGender());
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing darkens the portrait by 80 per colour channel; lifting or cancelling restores
		// it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			changeLight((ImageView) v, -80);
			break;
		case MotionEvent.ACTION_UP:
			changeLight((ImageView) v, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			changeLight((ImageView) v, 0);
			break;
		}
		// Returning false leaves the event unconsumed, so onClick still fires for the tap.
		return false;
	}

	// Shifts the red, green and blue channels by the given brightness offset
	private void changeLight(ImageView imageView, int brightness) {
		// Each colour is shifted and clamped: at -80 a red of 200 becomes 120 and a red of 50
		// becomes 0; alpha is left unchanged.
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
				brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	@Override
	public void onClick(View v) {
		// The photo popup opens only for the signed-in user's own profile once mInfo is loaded.
		if (isMe && mInfo != null && v == portrait) {
			Slog.d("SmartGarden", "portrait onClick");
			new PopupWindows(this, portrait);
		}
	}

	/**
	 * Built without a looper argument while the activity is created, so it runs messages on the
	 * main thread, where the views may be touched.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MYINFO_UPDATE:
				updateView();
				break;
			case MSG_MYINFO_SAVEDONE:
				break;
			case MSG_MYINFO_SAVEFAILED:
				break;
			case MSG_PHOTO_UPLOAD_DONE:
				// The returned paths go into mInfo and the whole record is saved; updateView is
				// not called, so the local preview stays on the portrait.
				JSONObject json = (JSONObject) msg.obj;
				mInfo.setHeadPath(json.optString("path"));
				mInfo.setOmitPath(json.optString("omitPath"));
				saveMyInfo();
				break;
			case MSG_PHOTO_UPLOAD_FAILED:
				break;
			}
		}

	};

	/**
	 * The constructor shows the popup at the bottom of parent, so creating it is enough to display
	 * it. It is full screen, focusable and outside-touchable, with a background drawable set, so a
	 * touch outside it dismisses it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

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

			Button cameraButton = view.findViewById(R.id.item_popupwindows_camera);
			Button galleryButton = view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelButton = view.findViewById(R.id.item_popupwindows_cancel);
			// Each button starts its action first and then dismisses the popup.
			cameraButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			galleryButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, SELECT_PICTURE_REQUEST);
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the last decoded preview; the isRecycled check guards against a second recycle.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
}
