/*
 * Shows the classes stored in the database as groups of an expandable list, each group holding
 * that class's students. getClassesInfo reads every class and queries students by class id,
 * building one ClassStudentsInfo per class in query order. onCreate hands these groups to
 * MyStudentsAdapter and then expands every group, so the data is read once, when the activity is
 * created.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.MyStudentsAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.dao.ClassDaoHelper;
import com.cydaro.smgtnlib.dao.StudentDaoHelper;
import com.cydaro.smgtnlib.data.ClassStudentsInfo;
import com.cydaro.smgtnlib.data.Clazz;
import com.cydaro.smgtnlib.data.Student;

import java.util.ArrayList;
import java.util.List;

public class MyStudents extends BaseActivity {
	
	private ExpandableListView  mListView;
	
	private List<ClassStudentsInfo>  mClassesInfo;

	/**
	 * Builds a new helper for each call, so a list of N classes makes N student queries.
	 */
	private List<Student> getStudentsOfClass(long classId){
		StudentDaoHelper dbhelper =  new StudentDaoHelper("MyStudents");
		return dbhelper.queryByClassId(classId);
	}
	
	private List<ClassStudentsInfo> getClassesInfo(){
		ClassDaoHelper dbhelper = new ClassDaoHelper("MyStudents");
		List<Clazz> classes = dbhelper.queryAll();
		List<ClassStudentsInfo> classesinfo = new ArrayList<ClassStudentsInfo>();
		// A null class list gives an empty group list, so the adapter gets no groups.
		if (classes != null){
			for (int i=0;i<classes.size();i++){
				Clazz clazz = classes.get(i);
				ClassStudentsInfo info = new ClassStudentsInfo();
				info.name = clazz.getClassName();
				info.students = getStudentsOfClass(clazz.getClassId());
				classesinfo.add(info);
			}
		}
		return classesinfo;
	}
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.my_garden_my_students);
		mListView =  findViewById(R.id.my_students_list);
		mClassesInfo = getClassesInfo();
		mListView.setAdapter(new MyStudentsAdapter(MyStudents.this,mClassesInfo));
		
		// Passing null removes the default expand or collapse arrow from the groups.
		mListView.setGroupIndicator(null);
		defaultExpand();
	}

	/**
	 * Opens groups 0 to size minus one, matching the groups given to the adapter. Any exception is
	 * swallowed, so some groups may stay collapsed.
	 */
	private  void defaultExpand(){
		try{
			int n = mClassesInfo.size();
			for(int i=0;i<n;i++)  
	        {  
				mListView.expandGroup(i); 
	        }  
		}catch(Exception e){
		}
	}
	
	public  Handler  mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// No messages are handled here.
		}
		
	};
	
	public void onTitleBackClick(View v) {
		finish();
	}
}
