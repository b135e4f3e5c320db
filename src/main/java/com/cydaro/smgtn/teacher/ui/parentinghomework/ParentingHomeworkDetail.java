/*
 * Shows one homework entry from the in-memory dummy manager as a list, picked by the "index"
 * intent extra, under a title bar whose back button closes the screen.
 */
package com.cydaro.smgtn.teacher.ui.parentinghomework;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtn.teacher.R;
import com.cydaro.smgtnlib.UI.Adapter.ParentingHomeworkDetailAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.DummyDatas4Test.DummyParentingHomeworkManager;

public class ParentingHomeworkDetail extends BaseActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no "index" extra the first entry is shown; the caller must pass an index inside the
		// manager's homework list, since the get call below throws otherwise.
		int index = getIntent().getIntExtra("index", 0);
		setContentView(R.layout.parenting_homework_detail);
	
		Button title_back_btn = findViewById(R.id.title_btn_back);
		title_back_btn.setVisibility(View.VISIBLE);
		// The activity itself handles the back button click, which ends it in onClick.
		title_back_btn.setOnClickListener(this);
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.mail_list_parenting_homework_detail);
		DummyParentingHomeworkManager mHWManager = DummyParentingHomeworkManager.getInstance();
		ListView homeworkList = findViewById(R.id.homework_detail_list);
		homeworkList.setAdapter(new ParentingHomeworkDetailAdapter(this, mHWManager.homework.get(index)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_back:
			finish();
			break;
			
		}
	}
}
