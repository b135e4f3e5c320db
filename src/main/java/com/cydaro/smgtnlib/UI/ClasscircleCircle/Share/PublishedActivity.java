/*
 * Topic composer. Pictures come from the camera or the album, through a popup. Their file paths
 * and thumbnails collect in Bimp, and a grid shows the thumbnails plus an add cell. On send, the
 * pictures go up as one chained multipart request, in the order they were added. The server's path
 * and omitPath for each picture are joined into comma lists, and a second POST saves the topic
 * text with those lists. Success broadcasts the publish action and closes the screen. Any failure
 * shows a toast and re-enables sending.
 */
package com.cydaro.smgtnlib.UI.ClasscircleCircle.Share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Customer.NoScrollGridView;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.HttpParameters.FileParameter;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.network.SGHttpMultipartUploadPacket;
import com.cydaro.smgtnlib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a topic to the class circle: a text and up to MAX_IMAGES pictures taken or picked
 * (kept in Bimp). Each picture is uploaded, then the topic is saved with the returned paths, and
 * TOPIC_PUBLISHED tells the class circle to fetch it.
 */
public class PublishedActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    /** Spelt as ClassmateCircle listens for it. */
    public static final String ACTION_TOPIC_PUBLISHED = "com.cydaro.smgtnlib.publishedcctivity.TOPIC_PUBLISHED";

    /**
     * Request codes that let onActivityResult tell the camera result from the album result.
     */
    private static final int TAKE_PICTURE_REQUEST = 0;
    private static final int SELECT_PICTURE_REQUEST = 1;
    /**
     * Once this many thumbnails exist, the grid drops the add cell and no more pictures can be
     * added.
     */
    private static final int MAX_IMAGES = 9;

    private EditText editMood;
    private Button sendButton;
    private ProgressBar progressBar;
    private NoScrollGridView gridView;
    private GridAdapter mAdapter;
    private ConcurrentHttpEngineManager mCoHttpEgMgr;
    /**
     * The camera writes to this file and returns no path, so the path chosen at launch is kept
     * here until the result comes back.
     */
    private String takingPicturePath;

    @Override
    public void onCreate(Bundle savedBd) {
        super.onCreate(savedBd);
        setContentView(R.layout.classmate_circle_shared_photos_selectimg);

        Button title_back = findViewById(R.id.title_btn_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        TextView title_text = findViewById(R.id.title_text);
        title_text.setText(R.string.classmate_circle_share_my_mood);

        sendButton = findViewById(R.id.activity_selectimg_send);
        sendButton.setOnClickListener(this);
        editMood = findViewById(R.id.edit_mood);
        progressBar = findViewById(R.id.progressBar);

        gridView = findViewById(R.id.noScrollgridview);
        mAdapter = new GridAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);

        mCoHttpEgMgr = (ConcurrentHttpEngineManager) HttpManager.getInstance().getConcurrentEngineManager();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.title_btn_back) {
            finish();
        } else if (viewId == R.id.activity_selectimg_send) {
            String text = editMood.getText().toString();
            // Text alone or pictures alone are enough to post. Only an empty text with no pictures
            // is ignored.
            if (text.length() == 0 && Bimp.drr.isEmpty()) {
                return;
            }
            // Disabled until the outcome is known, so a second tap cannot post twice.
            // onPublishFailed enables it again; success closes the screen.
            sendButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            uploadImages(text);
        }
    }

    /** The cell after the thumbnails adds a picture. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add cell sits right after the thumbnails, and it exists only while fewer than
        // MAX_IMAGES are picked.
        if (position == Bimp.bmp.size()) {
            new PopupWindows(this, gridView);
        }
    }

    private File getPhotoDir() {
        File dir = new File(FileUtils.SDPATH);
        // Creates the directory if it is missing each time a new picture file needs a place.
        dir.mkdirs();
        return dir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            return;
        }
        String path = null;
        if (requestCode == TAKE_PICTURE_REQUEST) {
            path = takingPicturePath;
        } else if (requestCode == SELECT_PICTURE_REQUEST) {
            // The album returns a content Uri, which is copied to a local file. A failed copy
            // gives null.
            path = copyPicked(data.getData());
        }
        if (path != null) {
            Bimp.drr.add(path);
        }
        // Thumbnails are made for the paths added since the last pass.
        while (Bimp.max < Bimp.drr.size()) {
            // With 3 paths and max at 1, thumbnails are made for paths 1 and 2 and max ends at 3,
            // so bmp stays index-aligned with drr.
            Bimp.bmp.add(Bimp.revitionImageSize(Bimp.drr.get(Bimp.max)));
            Bimp.max++;
        }
        mAdapter.notifyDataSetChanged();
    }

    /** A picked picture is copied into the photo directory, so it can be uploaded as a file. */
    private String copyPicked(Uri uri) {
        // Named after the current time in milliseconds, like the camera files.
        File file = new File(getPhotoDir(), System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    /**
     * Uploads the pictures as one chain, one packet per picture, and saves the topic once all
     * are stored. With no pictures the topic is saved at once.
     */
    private void uploadImages(final String text) {
        SGHttpMultipartUploadPacket prePacket = null;
        // The chain follows the order of drr, so the first picked picture is the head.
        for (String path : Bimp.drr) {
            FileParameter fileparameter = new FileParameter();
            fileparameter.fileType = "image/jpeg";
            fileparameter.name = new File(path).getName();
            fileparameter.path = path;
            SGHttpMultipartUploadPacket packet = new SGHttpMultipartUploadPacket(fileparameter);
            if (prePacket != null) {
                // Links the previous packet to this one; the last packet has no next.
                prePacket.next(packet);
            }
            prePacket = packet;
        }
        if (prePacket == null) {
            saveTopic(text, "", "");
            return;
        }

        // prePacket is now the last packet. Its head is handed over, so the whole chain runs as
        // one job with one callback.
        mCoHttpEgMgr.putHttpEngine(prePacket.getHeadPacket(), this,
                new HttpCallback<SGHttpMultipartUploadPacket>() {
                    @Override
                    public void onSuccess(int id, SGHttpMultipartUploadPacket packet) {
                        StringBuilder imagePaths = new StringBuilder();
                        StringBuilder omitPaths = new StringBuilder();
                        // Walks from the received packet along its next links, collecting each
                        // picture's stored paths in chain order.
                        do {
                            JSONObject json = packet.getResultJson();
                            // One packet with a non-success code or no JSON fails the whole topic,
                            // and nothing is saved.
                            if (SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() != packet.getResultCode() || json == null) {
                                onPublishFailed();
                                return;
                            }
                            // Two pictures give "p1,p2" and "o1,o2". The two lists always get
                            // their separators together, so their entries stay paired.
                            String separator = imagePaths.length() > 0 ? "," : "";
                            imagePaths.append(separator).append(json.optString("path"));
                            omitPaths.append(separator).append(json.optString("omitPath"));
                            packet = (SGHttpMultipartUploadPacket) packet.getNextBasePacket();
                        } while (packet != null);
                        saveTopic(text, imagePaths.toString(), omitPaths.toString());
                    }

                    @Override
                    public void onFail(int id, SGHttpMultipartUploadPacket packet, SGHttpException exception) {
                        onPublishFailed();
                    }
                });
    }

    /** imagePaths and omitPaths are comma-separated, one entry per picture in the same order. */
    private void saveTopic(String text, String imagePaths, String omitPaths) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("topicText", text);
        body.put("imagePaths", imagePaths);
        body.put("omitPaths", omitPaths);

        // Sent as a POST with the text and the two path lists in the body, with no query
        // parameters.
        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/studentCircle/saveTopic.do",
                Method.POST, new HttpParameters(), null, body);

        mCoHttpEgMgr.putHttpEngine(packet, this, new HttpCallback<SGHttpCommonPacket>() {
            @Override
            public void onSuccess(int id, SGHttpCommonPacket packet) {
                // Any result code other than success counts as a failure, even though the request
                // itself completed.
                if (SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue() == packet.getResultCode()) {
                    // Sent before finish, so the class circle can fetch the new topic.
                    sendBroadcast(new Intent(ACTION_TOPIC_PUBLISHED));
                    finish();
                } else {
                    onPublishFailed();
                }
            }

            @Override
            public void onFail(int id, SGHttpCommonPacket packet, SGHttpException exception) {
                onPublishFailed();
            }
        });
    }

    private void onPublishFailed() {
        Toast.makeText(this, R.string.classmate_circle_share_publish_failed, Toast.LENGTH_LONG).show();
        // The picked pictures stay in Bimp, so the user can send again without picking them anew.
        progressBar.setVisibility(View.GONE);
        sendButton.setEnabled(true);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // 3 thumbnails give 4 cells, the last being the add cell; 9 thumbnails give 9 cells
            // and no add cell.
            return Bimp.bmp.size() < MAX_IMAGES ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells are drawn straight from Bimp, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the root of item_published_grida to be an ImageView.
            ImageView image = (ImageView) (convertView != null ? convertView
                    : View.inflate(PublishedActivity.this, R.layout.item_published_grida, null));
            if (position < Bimp.bmp.size()) {
                image.setImageBitmap(Bimp.bmp.get(position));
            } else {
                image.setImageResource(R.drawable.icon_addpic_unfocused);
            }
            return image;
        }
    }

    /** Camera or album as the source of a picture; the choice comes back in onActivityResult. */
    private class PopupWindows extends PopupWindow implements OnClickListener {

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            // The popup covers the whole screen and is anchored to the bottom of the grid's
            // window.
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // With a background set, touches outside the popup and the Back key can dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
            view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
            view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_popupwindows_camera) {
                // A new time-named file in the photo directory for each camera launch.
                takingPicturePath = new File(getPhotoDir(), System.currentTimeMillis() + ".jpg").getPath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera save the full picture to that file, so the result
                // intent's data is not read.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takingPicturePath)));
                startActivityForResult(intent, TAKE_PICTURE_REQUEST);
            } else if (v.getId() == R.id.item_popupwindows_Photo) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any image type can be picked.
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PICTURE_REQUEST);
            }
            // Every button closes the popup, cancel included.
            dismiss();
        }
    }
}
