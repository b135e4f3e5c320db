/*
 * Lets the user pick the notification sound. onCreate loads the system notification ringtones
 * through RingtoneUtil, puts a null slot at the head of the list, and seeds clickedUri and
 * clickedName from SettingsPrefs. The adapter draws one radio row per list entry and checks the
 * row whose uri matches clickedUri. Each item click updates those two fields, redraws the list and
 * previews the sound, stopping the previous one first. Confirm writes the pair to SettingsPrefs
 * and returns it to the caller, while cancel and back leave both unchanged.
 */
package com.cydaro.smgtnlib.UI.Settings;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.data.ShP.SettingsPrefs;
import com.cydaro.smgtnlib.util.RingtoneUtil;

import java.util.List;

public class SelectRingTone extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These are the extra keys under which onConfirmClick returns the chosen uri and name in the
	 * result Intent.
	 */
	public final static String SELECT_RINGTONE_URI = "SelectRingTone.SelectRingtoneUri";
	public final static String SELECT_RINGTONE_NAME = "SelectRingTone.SelectRingtoneName";
	
	private String defaultSelectRingtoneName;
	private int selected_index;
	
	private PreinstallRingtone[] preinstallRingtones;
	private List<Ringtone> ringTones;
	private RingtoneUtil mRingtoneUtil;
	private ListView preinstallRingtoneListView;
	private PreinstallRingtoneAdapter mAdapter;
	
	/**
	 * Holds the ringtone currently previewing, so the next click and onDestroy can stop it.
	 */
	private Ringtone playingRingtone;
	
	// Uri and name of the ringtone last clicked in the list
	private String clickedUri;
	private String clickedName;
	
	/**
	 * Plays raw-resource tones; it is null whenever nothing is playing or the player has been
	 * released.
	 */
	private MediaPlayer tonePlayer = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_settings_select_ringtone);
		
		Button title_back_btn = findViewById(R.id.title_btn_back);
		
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(this);
		
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.system_settings_select_ringtone);
		
		// Each entry pairs a display name with a raw resource id for a bundled tone.
		preinstallRingtones = new PreinstallRingtone[] {
			new PreinstallRingtone(getString(R.string.system_settings_preinstall_ringtone_1), R.raw.ringtone_1),
			new PreinstallRingtone(getString(R.string.system_settings_preinstall_ringtone_2), R.raw.ringtone_2),
			new PreinstallRingtone(getString(R.string.system_settings_preinstall_ringtone_3), R.raw.ringtone_3),
		};
		
		
		mRingtoneUtil = RingtoneUtil.getInstance(SelectRingTone.this);
		ringTones = mRingtoneUtil.getRingtoneList(RingtoneManager.TYPE_NOTIFICATION);
		clickedUri = SettingsPrefs.getInstance().getRingtoneUri();
		clickedName = SettingsPrefs.getInstance().getRingtoneName();
		
		// position 0 stands for "follow system"
		ringTones.add(0, null);
		
		initView();
		
	}
	@Override
	public void onDestroy() {
		// Stops the preview and releases the tone player, so no sound continues after the screen
		// is gone.
		if (playingRingtone != null) {
			playingRingtone.stop();;
		}
		stopTonePlayer();
		super.onDestroy();
	}
	private void initView() {
		preinstallRingtoneListView = findViewById(R.id.preinstall_ringtone_list);
		mAdapter = new PreinstallRingtoneAdapter(SelectRingTone.this);
		preinstallRingtoneListView.setAdapter(mAdapter);
		preinstallRingtoneListView.setOnItemClickListener(this);
	}
	
	/**
	 * Finishing without setResult returns RESULT_CANCELED, so SystemSettings keeps its current
	 * label.
	 */
	public void onCancelClick(View v) {
		//No save
		finish();
	}
	
	/**
	 * The prefs are written here rather than on each click, so browsing the list changes nothing
	 * until confirm. An empty uri and name mean follow system.
	 */
	public void onConfirmClick(View v) {
		SettingsPrefs.getInstance().setRingtoneUri(clickedUri);
		SettingsPrefs.getInstance().setRingtoneName(clickedName);
		
		Intent data = new Intent();
		data.putExtra(SELECT_RINGTONE_URI, clickedUri);
		data.putExtra(SELECT_RINGTONE_NAME, clickedName);
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.title_btn_back) {
			finish();
		}
	}
	
	/**
	 * Plays a raw resource by id. Any earlier player is released first so its tones never overlap,
	 * and the player releases itself on completion. Exceptions are caught and printed, including
	 * the one a null result from MediaPlayer.create would cause.
	 */
	public void startTonePlayer(int toneType) {
		try {
			stopTonePlayer();
			
			tonePlayer = MediaPlayer.create(this, toneType);
			tonePlayer.start();
			
			tonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				public void onCompletion(MediaPlayer mp) {
					if (tonePlayer != null) {
						mp.release();
						tonePlayer = null;
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void stopTonePlayer() {
		if(tonePlayer != null) {
			tonePlayer.release();
			tonePlayer = null;
		}
	}
	
	/**
	 * Returns the index of the bundled tone whose name equals name; for example, the second
	 * entry's name gives 1. An empty name or no match gives 0.
	 */
	private int getCurSavedSelectIndexByName(String name) {
		if(!isEmptyStr(name)) {
			int n = preinstallRingtones.length;
			for(int i = 0; i < n; i++) {
				if(name.equals(preinstallRingtones[i].getName())) return i;
			}
		}
		return 0;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Slog.d("SmartGarden", "SelectRingTone onItemClick");
		selected_index = position;
				mAdapter.notifyDataSetChanged();
				// Position 0 leaves the uri and name empty, which getView and SystemSettings read
				// as follow system. Other positions take the ringtone's uri string, or an empty
				// string if RingtoneUtil gives no uri, and its title.
				String uriStr = "";
				String name = "";
				if (position > 0) {
					Uri uri = mRingtoneUtil.getRingtoneUri(ringTones.get(position));
					if (uri != null) {
						uriStr = uri.toString();
					} 
					name = ringTones.get(position).getTitle(SelectRingTone.this);
				}
				clickedUri = uriStr;
				clickedName = name;
				
				// The previous preview is stopped first, so only one ringtone sounds.
				if (playingRingtone != null) {
					playingRingtone.stop();
					
				}

				// The follow-system row previews the default notification ringtone from
				// RingtoneUtil, because its list slot holds null.
				if (position == 0) {
					playingRingtone = mRingtoneUtil.getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
				} else {
					playingRingtone = ringTones.get(position);
				}
				playingRingtone.play();
	}	
	
	private class PreinstallRingtoneAdapter extends BaseAdapter { 

		private Context mContext;
		private LayoutInflater mInflater;
		
		public PreinstallRingtoneAdapter(Context context) {  
            mContext = context;  
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		@Override
		public int getCount() {
			int count = 0;
			try {
				count = ringTones.size();
			} catch (Exception ex) {
				
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = ringTones.get(position);
			} catch(Exception ex) {
				
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder mHolder = null;
			
			// Rows are recycled. A new row is inflated only when none is offered, and its radio
			// button and text view are cached in a ViewHolder tag so later reuse skips the
			// lookups.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.preinstall_ringtone_list_item, null);
				mHolder = new ViewHolder();
				mHolder.mRadioButton = convertView.findViewById(R.id.mRadioButton);
				mHolder.mTextView = convertView.findViewById(R.id.mTextView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// Row 0 is checked when clickedUri is empty; any other row is checked when clickedUri
			// equals that ringtone's uri string.
			if(position == 0) {
				mHolder.mRadioButton.setChecked(clickedUri.equals(""));
				mHolder.mTextView.setText(mContext.getString(R.string.system_settings_ringtone_follow_system));
			} else {
				mHolder.mRadioButton.setChecked(clickedUri.equals(mRingtoneUtil.getRingtoneUri(ringTones.get(position)).toString()));
				mHolder.mTextView.setText(ringTones.get(position).getTitle(mContext));
			}
			return convertView;
		}
		
		private class ViewHolder {
			public RadioButton mRadioButton;
			public TextView mTextView;
		}

	}
}
