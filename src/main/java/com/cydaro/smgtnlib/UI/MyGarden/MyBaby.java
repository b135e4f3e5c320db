/*
 * Shows and edits one child's profile. The record is read from the local BabyDaoHelper cache on
 * create, refreshed from the server, and sent back to the server when an edit changes a value or a
 * new photo is uploaded. Edits come back through onActivityResult (gender, nickname, address,
 * photo crop) or through the birthday wheel dialog. Each new value is stored in myBaby and a save
 * is queued on mHandler, so the request body is built from myBaby after the value is set. Network
 * callbacks report only by messages to mHandler, which redraws the view or starts the save. The
 * portrait is replaced by taking or choosing a picture, cropping it to a square file, uploading
 * that file and saving the paths the server returns.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import android.content.Context;
import android.content.DialogInterface;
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
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.BabyDaoHelper;
import com.cydaro.smgtnlib.data.Baby;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.network.SGHttpMultipartUploadPacket;
import com.cydaro.smgtnlib.network.packet.HttpURLConnectionPostPacket;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.su.wheelview.DateDialog;
import com.su.wheelview.DateWheelDialog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the portrait's click and touch listener. myBaby is the single Baby record that every
 * view, dialog and save reads, and most handlers do nothing while it is null.
 */
public class MyBaby extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * differ from the others so a result reaches the right case.
     */
    private static final int TAKE_PICTURE_REQUEST = 0;
    private static final int SELECT_PICTURE_REQUEST = 1;
    private static final int IMAGE_CUT_REQUEST = 2;

    private static final int NAME_EDIT_REQUEST = 3;
    private static final int GENDER_EDIT_REQUEST = 4;
    private static final int NICKERNAME_EDIT_REQUEST = 5;
    private static final int STUDENTID_EDIT_REQUEST = 6;
    private static final int ADDRESS_EDIT_REQUEST = 7;

    /**
     * what codes for mHandler, whose values only need to be distinct. MSG_MYBABYINFO_UPDATE,
     * MSG_PHOTO_UPLOAD_DONE and MSG_BIRTHDAY_MODIFIED have a case in the handler; the save-result
     * and upload-failure codes reach it but match no case and have no effect.
     */
    private static final int MSG_MYBABYINFO_UPDATE = 0x01000001;
    private static final int MSG_MYBABYINFO_SAVEDONE = 0x01000002;
    private static final int MSG_MYBABYINFO_SAVEFAILED = 0x01000003;

    private static final int MSG_PHOTO_UPLOAD_DONE = 0x01000004;
    private static final int MSG_PHOTO_UPLOAD_FAILED = 0x01000005;

    private static final int MSG_BIRTHDAY_MODIFIED = 0x01000006;
    private ImageView portrait;
    
    private TextView person_name;
    private TextView genderText;
    private TextView birthdayText;
    private TextView nickernameText;
    private TextView student_id_text;
    private TextView address_text;
    
    private BabyDaoHelper mDBHelper;
    private Baby myBaby;

    private HttpManager mHttpManager;
    private ConcurrentHttpEngineManager mCoHttpEgMgr;
    
    /**
     * File name of the camera shot. It is set in photo() and read back when the camera result
     * arrives, because that result is matched only by request code.
     */
    private String takingPictureName;
    /**
     * File name of the cropped square. It is set in startPhotoZoom and used by the crop result to
     * decode and upload the file.
     */
    private String cutFileName;
    /**
     * Preview decoded from the last crop. This activity owns it and recycles it before replacing
     * it in onActivityResult and again in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * The open birthday dialog, or null. At most one is kept, and both its buttons clear this
     * field.
     */
    private DateDialog mDateEditDialog;

    @Override
    public void onCreate(Bundle savedBd)
    {
        super.onCreate(savedBd);
        setContentView(R.layout.my_garden_my_baby);
        
        mHttpManager = HttpManager.getInstance();
        mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
        
        mDBHelper = new BabyDaoHelper("MyBaby");
        // Cached record from the local store. updateView and the click handlers skip their work
        // while it is null.
        myBaby = mDBHelper.getMyBabyInfo();
        
        // initView must run before updateView, which writes into the views that initView looks up.
        initView();
        
        updateView();
        // The server copy replaces the cached one asynchronously; until it arrives, the cached
        // values stay on screen.
        getMyBabyInfo();
    }

    /**
     * Runs UI work and saves on the thread that created the activity. Network callbacks hand their
     * results here by message instead of touching views themselves.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_MYBABYINFO_UPDATE:
                updateView();
                break;
            case MSG_PHOTO_UPLOAD_DONE:
                JSONObject json = (JSONObject) msg.obj;
                // The server's reply carries the stored image paths. Both are copied into myBaby
                // before the save, so the saved profile refers to the new picture.
                myBaby.setHeadPath(json.optString("path"));
                myBaby.setOmitPath(json.optString("omitPath"));
                saveMyBabyInfo();
                break;
            case MSG_BIRTHDAY_MODIFIED:
                // The dialog has already put the new date into myBaby when this runs, because the
                // message is only queued and setBirthDay runs in the same click handler right
                // after.
                saveMyBabyInfo();
                break;
            }
        };
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees the last crop preview. The checks cover a screen closed before any crop and a
        // bitmap that was already freed.
        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
    }

    private void updateView()
    {
        // Nothing is drawn until a record exists, either cached or fetched.
        if (myBaby != null)
        {
            person_name.setText(myBaby.getName());
            genderText.setText(myBaby.getGender());
            birthdayText.setText(myBaby.getBirthDayString());
            nickernameText.setText(myBaby.getNickName());
            student_id_text.setText(myBaby.getStudentNo());
            address_text.setText(myBaby.getAddress());
            
            // A server image path takes precedence over the default picture chosen by gender.
            String omitPath = myBaby.getOmitPath();
            if(omitPath != null) {
                String url = "";
                try
                {
                    url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + omitPath).toString();
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                ImageLoadingHelper.displayImage(url, portrait);
            } else {
                int id;
                // Only the code F picks the girl picture; any other code, including null, gives
                // the boy picture. The null check comes first so that equals is never called on
                // null.
                if (myBaby.getGenderCode() != null && myBaby.getGenderCode().equals("F"))
                {
                    id = R.drawable.head_girl;
                }
                else
                {
                    id = R.drawable.head_boy;
                }
                portrait.setImageResource(id);
            }
        }
    }

    private void initView()
    {
        portrait = findViewById(R.id.portrait);
        person_name = findViewById(R.id.person_name);
        genderText = findViewById(R.id.gender);
        birthdayText = findViewById(R.id.birthday);
        nickernameText = findViewById(R.id.nickername);
        student_id_text = findViewById(R.id.student_id);
        address_text = findViewById(R.id.address);

        portrait.setOnClickListener(this);
        // Both listeners are set only on the portrait, so onTouch can safely cast its view to
        // ImageView.
        portrait.setOnTouchListener(this);
    }

    public void onTitleBackClick(View v)
    {
        finish();
    }

    private void uploadImage(HttpParameters.FileParameter fileparameter)
    {
        SGHttpMultipartUploadPacket prePacket = null;
        // The upload packet is built only when a file parameter is given.
        if(fileparameter != null){
            prePacket = new SGHttpMultipartUploadPacket(fileparameter, 70, 70);
        }
        // The callback posts to mHandler and does not touch myBaby. On success the reply's JSON
        // travels as msg.obj to the MSG_PHOTO_UPLOAD_DONE case, which saves the paths.
        mCoHttpEgMgr.putHttpEngine(prePacket, MyBaby.this, new HttpCallback<SGHttpMultipartUploadPacket>()
            {

                @Override
                public void onSuccess(int id, SGHttpMultipartUploadPacket packet)
                {
                    // A completed request still counts as a failure unless the server's result
                    // code equals SUCCESS.
                    if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue())
                    {
                        JSONObject json = packet.getResultJson();
                        mHandler.obtainMessage(MSG_PHOTO_UPLOAD_DONE, json).sendToTarget();
                    }
                    else
                    {
                        mHandler.obtainMessage(MSG_PHOTO_UPLOAD_FAILED).sendToTarget();
                    }
                }

                @Override
                public void onFail(int id, SGHttpMultipartUploadPacket packet, SGHttpException exception)
                {
                    mHandler.obtainMessage(MSG_PHOTO_UPLOAD_FAILED).sendToTarget();
                }
            });
    }

    /**
     * Starts the save from the main looper, after onActivityResult has stored the edited value in
     * myBaby: the body is read from myBaby only when the request runs.
     */
    private void saveMyBabyInfo()
    {
        mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    sendMyBabyInfo();
                }
            });
    }

    private void sendMyBabyInfo()
    {
        // The anonymous packet supplies the body through getPostParams from the current myBaby and
        // sends no URL parameters.
        HttpURLConnectionPostPacket packet = new HttpURLConnectionPostPacket("/json/user/saveMyBaby.do")
            {

                @Override
                public HttpParameters getPostParams()
                {
                    return myBaby.toHttpJsonBodyParameters();
                }

                @Override
                public HttpParameters getUrlParams()
                {
                    return null;
                }
            };

        // The engine is given packet.getHeadPacket(), not the packet itself. The outcome only
        // becomes a save-done or save-failed message.
        mCoHttpEgMgr.putHttpEngine(packet.getHeadPacket(), MyBaby.this,
                new HttpCallback<HttpURLConnectionPostPacket>()
                {

                    @Override
                    public void onSuccess(int id, HttpURLConnectionPostPacket packet)
                    {
                        if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue())
                        {
                            mHandler.obtainMessage(MSG_MYBABYINFO_SAVEDONE).sendToTarget();
                        }
                        else
                        {
                            mHandler.obtainMessage(MSG_MYBABYINFO_SAVEFAILED).sendToTarget();
                        }
                    }

                    @Override
                    public void onFail(int id, HttpURLConnectionPostPacket packet, SGHttpException exception)
                    {
                        mHandler.obtainMessage(MSG_MYBABYINFO_SAVEFAILED).sendToTarget();
                    }
                });
    }

    public void getMyBabyInfo()
    {
        // A GET with no parameters; the reply is read for the record under the myBaby key.
        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/user/getMyBaby.json", Method.GET, null);
        mCoHttpEgMgr.putHttpEngine(packet, MyBaby.this, new HttpCallback<SGHttpCommonPacket>()
            {

                @Override
                public void onSuccess(int id, SGHttpCommonPacket packet)
                {
                    if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue())
                    {
                        JSONObject jsonBaby = packet.getResponseJsonObj().optJSONObject("myBaby");
                        // A reply without that object leaves the cached record in use.
                        if (jsonBaby != null)
                        {
                            // The record is stored locally before it replaces myBaby, so a later
                            // onCreate can show it from the cache. The update message then redraws
                            // on the handler's thread.
                            Baby baby = Baby.fromJson(jsonBaby.toString());
                            mDBHelper.insert(baby);
                            myBaby = baby;
                            mHandler.obtainMessage(MSG_MYBABYINFO_UPDATE).sendToTarget();
                        }
                    }
                }

                // Failures are ignored, and the cached record stays on screen.
                @Override
                public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e)
                {

                }
            });
    }

    /**
     * Returns the app's photo folder under external storage. It creates the folder first when it
     * is absent or when a plain file holds its name, and returns the same path string whatever
     * mkdirs did.
     */
    private String getPhotoPath()
    {
        File photoDir = new File(SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient" + "/photo");
        if (!photoDir.exists() || photoDir.isFile())
        {
            photoDir.mkdirs();
        }
        return SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient" + "/photo";
    }

    public void photo()
    {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File fileDir = new File(getPhotoPath());
        // Names the shot after the current time in milliseconds plus .jpg, and keeps the name for
        // the camera result.
        takingPictureName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(fileDir, takingPictureName);
        Uri imageUri = Uri.fromFile(file);

        // EXTRA_OUTPUT makes the camera write the picture to that file, so the result is read from
        // the file rather than from the returned intent.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE_REQUEST);
    }

    public void onNameClick(View v)
    {

    }

    public void onGenderClick(View v)
    {
        if (myBaby != null)
        {
            Intent i = new Intent(this, SelectGender.class);
            // The value of getGender is passed to getString, so the picker receives the display
            // text for the current gender.
            String gender = getString(myBaby.getGender());
            i.putExtra("SelectGender.key_gender", gender);
            startActivityForResult(i, GENDER_EDIT_REQUEST);
        }
    }

    /**
     * Opens a year/month/day wheel limited to startYear..endYear. It is seeded with the stored
     * birthday, or with startYear when none is stored, and opens only when a record is loaded.
     */
    private void ShowDateEditDialog(int startYear, int endYear)
    {
        // Dismissing any earlier dialog keeps at most one on screen.
        if (mDateEditDialog != null)
            mDateEditDialog.dismiss();
        if (myBaby != null)
        {
            Date day = myBaby.getBirthDay();
            // birthDay is final so that the confirm listener can compare the picked day against
            // these starting values.
            final Time birthDay = new Time();
            if(day != null){
                birthDay.set(day.getTime());
            } else {
                birthDay.year = startYear;
            }
            // The format %F %T writes year-month-day hours:minutes:seconds to the log.
            SGAppLog.d("BirthDay init", birthDay.format("%F %T"));
            mDateEditDialog = new DateWheelDialog(this, startYear, endYear, birthDay.year, birthDay.month,
                    birthDay.monthDay).Create(getString(R.string.select_date_label),
                    getString(R.string.date_area_confirm), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Time time = new Time();
                            // The wheel was seeded with Time's fields and is read back into Time's
                            // fields, so both sides use the same month numbering.
                            time.year = mDateEditDialog.getYear();
                            time.month = mDateEditDialog.getMonth();
                            time.monthDay = mDateEditDialog.getDay();
                            // toMillis(true) ignores the daylight-saving flag when it turns the
                            // picked day into a Date.
                            Date date = new Date(time.toMillis(true));
                            SGAppLog.d("BirthDay return", time.format("%F %T"));
                            // Only a changed day triggers a save. Example: with the same year and
                            // month stored, day 4 picked as day 5 differs in monthDay, so the
                            // message is queued. It runs after this listener returns, when
                            // setBirthDay below has already stored the new date.
                            if(time.year != birthDay.year || time.month != birthDay.month || time.monthDay != birthDay.monthDay){
                                mHandler.obtainMessage(MSG_BIRTHDAY_MODIFIED).sendToTarget();
                            }
                            // The date is stored and shown even when it is unchanged; only the
                            // save depends on the check above.
                            myBaby.setBirthDay(date);
                            SGAppLog.d("BirthDay ", myBaby.getBirthDayString());
                            birthdayText.setText(myBaby.getBirthDayString());
                            dialog.dismiss();
                            mDateEditDialog = null;
                        }
                    }, getString(R.string.date_area_cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            mDateEditDialog = null;
                        }
                    });
            mDateEditDialog.show();
        }
    }

    public void onBirthdayClick(View v)
    {
        Time t = new Time();
        t.setToNow();
        // The selectable years are the current year and the ten before it: a current year Y gives
        // a start of Y-10 and an end of Y.
        int end = t.year;
        int start = end - 10;
        ShowDateEditDialog(start, end);
    }

    public void onNickernameClick(View v)
    {
        if (myBaby != null)
        {
            // The extras configure the TextEdit screen: title, current text, hint, a maximum
            // length of 10, plain text input and a message for empty input. The edited text comes
            // back under TextEdit.key_edit_content.
            Intent i = new Intent(this, TextEdit.class);
            i.putExtra("TextEdit.key_title", getString(R.string.my_baby_nickername_edit));
            i.putExtra("TextEdit.key_edit_content", myBaby.getNickName());
            i.putExtra("TextEdit.key_hint", getString(R.string.my_baby_nickername_edit_hint));
            i.putExtra("TextEdit.key_maxlength", 10);
            i.putExtra("TextEdit.key_inputtype", InputType.TYPE_CLASS_TEXT);
            i.putExtra("TextEdit.key_empty_notify", getString(R.string.my_baby_nickername_edit_empty));
            startActivityForResult(i, NICKERNAME_EDIT_REQUEST);
        }
    }

    public void onStudentIdClick(View v)
    {
    }

    public void onAddressClick(View v)
    {
        if (myBaby != null)
        {
            Intent i = new Intent(this, TextEdit.class);
            i.putExtra("TextEdit.key_title", getString(R.string.my_baby_home_address_edit));
            i.putExtra("TextEdit.key_edit_content", myBaby.getAddress());
            i.putExtra("TextEdit.key_hint", getString(R.string.my_baby_home_address_edit_hint));
            // Same editor set up for the address, with a maximum length of 20.
            i.putExtra("TextEdit.key_maxlength", 20);
            i.putExtra("TextEdit.key_inputtype", InputType.TYPE_CLASS_TEXT);
            i.putExtra("TextEdit.key_empty_notify", getString(R.string.my_baby_home_address_edit_empty));
            startActivityForResult(i, ADDRESS_EDIT_REQUEST);
        }
    }

    public void startPhotoZoom(Uri picUri)
    {
        // Crop request asking for a 1:1 region, returned at 320 by 320 pixels in JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);

        // The crop goes to a new file named after the current milliseconds with a _zoom suffix,
        // and the name is kept in cutFileName for the result.
        cutFileName = String.valueOf(System.currentTimeMillis()) + "_zoom" + ".jpg";
        intent.putExtra("output", Uri.fromFile((new File(getPhotoPath(), cutFileName))));
        intent.putExtra("outputFormat", "JPEG");

        startActivityForResult(intent, IMAGE_CUT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Cancelled or failed results are dropped before the switch.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case TAKE_PICTURE_REQUEST: {
                // The camera wrote to the file named in photo(), so that file is cropped, not
                // data.
                File tempFile = new File(getPhotoPath(), takingPictureName);
                startPhotoZoom(Uri.fromFile(tempFile));
                break;
            }
            case SELECT_PICTURE_REQUEST:
                // The gallery returns the chosen picture's Uri in data.
                startPhotoZoom(data.getData());
                break;
            case IMAGE_CUT_REQUEST:
                try
                {
                    // Takes the previous preview bitmap off the portrait and frees it before
                    // decoding a new one, so repeated crops hold only one bitmap and none recycled
                    // is drawn. onDestroy frees the last one.
                    if (mBitmap != null && !mBitmap.isRecycled())
                    {
                        portrait.setImageDrawable(null);
                        mBitmap.recycle();
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full size; the crop asked for 320 by 320
                    // pixels.
                    opts.inSampleSize = 1;
                    
                    String imagePath = new File(getPhotoPath(), cutFileName).getPath();

                    HttpParameters.FileParameter fileparameter = new HttpParameters.FileParameter();
                    fileparameter.fileType = "image/jpeg";
                    fileparameter.name = new File(getPhotoPath(), cutFileName).getName();
                    fileparameter.path = imagePath;
                    SGAppLog.d("uploadBabyHead", fileparameter.name + " \n" + fileparameter.path);
                    // The upload starts before the local preview is decoded, so the server gets
                    // the cropped file even when decoding fails. The reply arrives through
                    // mHandler.
                    uploadImage(fileparameter);
                    
                    mBitmap = BitmapFactory.decodeFile(imagePath, opts);
                    // decodeFile returns null when the file cannot be decoded; no preview is set
                    // then.
                    if (mBitmap != null)
                        portrait.setImageBitmap(mBitmap);
                }
                catch (Exception e)
                {
                }
                break;
            case NAME_EDIT_REQUEST:
                break;
            case GENDER_EDIT_REQUEST: { // 选择性别返回
                String gender = data.getStringExtra("SelectGender.key_gender");
                // The save is queued only for a new or first code. Example: a stored code
                // different from the picked F queues the save; setGenderCode below runs before the
                // posted save, which therefore sends F.
                if(myBaby.getGenderCode() == null || !gender.equals(myBaby.getGenderCode())){
                    saveMyBabyInfo();
                }
                myBaby.setGenderCode(gender);
                genderText.setText(myBaby.getGender());
                break;
            }
            case NICKERNAME_EDIT_REQUEST: {
                String nicker = data.getStringExtra("TextEdit.key_edit_content");
                // Same pattern as gender. The save is queued before setNickName, but the posted
                // runnable runs after this method returns and so sends the new nickname.
                if(!nicker.equals(myBaby.getNickName())){
                    saveMyBabyInfo();
                }
                myBaby.setNickName(nicker);
                nickernameText.setText(nicker);
                break;
            }
            case ADDRESS_EDIT_REQUEST: {
                String address = data.getStringExtra("TextEdit.key_edit_content");
                // The new text is compared with the stored address before it is replaced, so
                // confirming the same text sends nothing.
                if(!address.equals(myBaby.getAddress())){
                    saveMyBabyInfo();
                }
                myBaby.setAddress(address);
                address_text.setText(address);
                break;
            }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Pressing darkens the picture by 80 on each colour channel; release or cancel
            // restores it.
            changeLight((ImageView) v, -80);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            changeLight((ImageView) v, 0);
        default:
            break;
        }
        // Returning false leaves the event unconsumed, so the click listener still opens the
        // popup.
        return false;
    }

    private void changeLight(ImageView imageview, int brightness)
    {
        ColorMatrix matrix = new ColorMatrix();
        // Keeps red, green and blue as they are and adds brightness in the offset column; alpha is
        // untouched. Example: with -80, a red of 200 becomes 120, and a red of 50 is clamped to 0.
        matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
                brightness, 0, 0, 0, 1, 0 });
        // matrix.set() 接受的参数是一个 4*5 的颜色矩阵
        imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    @Override
    public void onClick(View v)
    {
        // The popup is offered only once a record is loaded. It shows itself from its constructor,
        // so no reference to it is kept.
        if (v == portrait && myBaby != null)
        {
            Slog.d("SmartGarden", "portrait onClick");
            new PopupWindows(this, portrait);
        }
    }

    /**
     * Bottom sheet with camera, gallery and cancel buttons. As an inner class it starts activities
     * through MyBaby, so their results arrive in onActivityResult.
     */
    public class PopupWindows extends PopupWindow
    {

        public PopupWindows(Context mContext, View parent)
        {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            // Fills the screen. The background drawable, together with focusable and
            // outside-touchable, lets a tap outside the buttons close it.
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown at the bottom of the window that holds parent.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button cameraButton = view.findViewById(R.id.item_popupwindows_camera);
            Button galleryButton = view.findViewById(R.id.item_popupwindows_Photo);
            Button cancelButton = view.findViewById(R.id.item_popupwindows_cancel);
            cameraButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Starts the camera, then closes the popup; the shot returns through
                    // TAKE_PICTURE_REQUEST and goes on to cropping.
                    photo();
                    dismiss();
                }
            });
            galleryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intentFromGallery = new Intent();
                    intentFromGallery.setType("image/*"); // 设置文件类型
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    // Any app that offers images can answer; the picked Uri goes on to cropping
                    // through SELECT_PICTURE_REQUEST.
                    startActivityForResult(intentFromGallery, SELECT_PICTURE_REQUEST);
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
    }

}
