/*
 * Lets the user check classes and students, read from the local database, in an expandable list
 * with a checkbox on each class and each student. A prior selection passed in under KEY_TARGETS is
 * merged into the fresh tree by id, and the class check is derived from its students. The adapter
 * and all listeners share the targets list and edit it in place by group and child position. Done
 * returns a copy holding only the classes that have something checked.
 */
package com.cydaro.smgtnlib.UI.Selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.SelectStudentsAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.dao.ClassDaoHelper;
import com.cydaro.smgtnlib.dao.StudentDaoHelper;
import com.cydaro.smgtnlib.data.ClassStudentsInfo;
import com.cydaro.smgtnlib.data.Clazz;
import com.cydaro.smgtnlib.data.Student;

import java.util.ArrayList;
import java.util.List;

public class SelectStudents extends BaseActivity implements
		SelectStudentsAdapter.OnItemCheckedChangeListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupCollapseListener {

	/**
	 * Extra key for the ArrayList of TargetsInfos, carried both into this activity as the prior
	 * selection and back out in the result.
	 */
	public final static String KEY_TARGETS = "com.cydaro.smgtnlib.UI.Selector.SelectStudents.key_targets";
	/**
	 * Boolean extra. When true, each student's selectInd mirrors isSelectedThisWeek; otherwise it
	 * is always false.
	 */
	public final static String KEY_SELECTIND = "com.cydaro.smgtnlib.UI.Selector.SelectStudents.key_selectind";
	private boolean selectInd = false;
	private ExpandableListView mListView;

	private SelectStudentsAdapter mAdapter;

	private List<ClassStudentsInfo> mClassesInfo;

	private List<TargetsInfos> inTargets;

	private List<TargetsInfos> targets;

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);

		setContentView(R.layout.select_students);

		Bundle inBundle = getIntent().getExtras();
		selectInd = false;
		if (inBundle != null) {
			inTargets = inBundle.getParcelableArrayList(KEY_TARGETS);
			selectInd = inBundle.getBoolean(KEY_SELECTIND, false);
		}
		// Classes and students come from the database, not from the extras, so ids in the extras
		// that match no class are dropped.
		mClassesInfo = getClassesInfo();
		// keepExpanded is false, so every class starts expanded whatever expansion state was
		// passed in.
		targets =  updateListItems(inTargets, mClassesInfo, false);
		mListView = findViewById(R.id.my_students_list);
		mAdapter = new SelectStudentsAdapter(this, targets, this);
		mListView.setAdapter(mAdapter);
		// Listeners are attached after this first expansion, so expanding here does not pass
		// through onGroupExpand.
		defaultExpand();
		mListView.setOnGroupExpandListener(this);
		mListView.setOnGroupCollapseListener(this);
		mListView.setOnChildClickListener(this);
		mListView.setGroupIndicator(null);
	}

	private List<Student> getStudentsOfClass(long classId) {
		StudentDaoHelper dao = new StudentDaoHelper("MyStudents");
		return dao.queryByClassId(classId);
	}

	private List<ClassStudentsInfo> getClassesInfo() {
		List<ClassStudentsInfo> classesinfo = new ArrayList<ClassStudentsInfo>();
		ClassDaoHelper dao = new ClassDaoHelper("MyStudents");
		List<Clazz> classes = dao.queryAll();
		// With no classes an empty list is returned, never null.
		if (classes == null || classes.size() <= 0)
			return classesinfo;
		for (int i = 0; i < classes.size(); ++i) {
			Clazz clazz = classes.get(i);
			ClassStudentsInfo info = new ClassStudentsInfo();
			info.name = clazz.getClassName();
			info.classId = clazz.getClassId();
			info.students = getStudentsOfClass(clazz.getClassId());
			classesinfo.add(info);
		}
		return classesinfo;
	}

	/**
	 * Rebuilds from the cached mClassesInfo with the current selection, keeping the expansion the
	 * user left, then expands those groups again.
	 */
	private void onRefreshed() {
		targets = updateListItems(targets, mClassesInfo, true);
		mAdapter.setItems(targets);
		defaultExpand();
	}

	public void onTitleBackClick(View v) {
		finish();
	}

	public void onTitleDoneClick(View v) {
		Intent result = new Intent();
		Bundle bd = new Bundle();
		bd.putParcelableArrayList(KEY_TARGETS,
				(ArrayList<TargetsInfos>) getOutTargets(targets));
		result.putExtras(bd);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * Copies only classes that are checked or have at least one checked student, and in each copy
	 * keeps only the checked students. For example, an unchecked class with student A checked and
	 * B not yields that class, still unchecked, holding A alone. The TargetInfo copies do not
	 * carry omitPath or gender.
	 */
	private List<TargetsInfos> getOutTargets(List<TargetsInfos> in) {
		List<TargetsInfos> out = new ArrayList<TargetsInfos>();
		if (in == null)
			return out;
		for (TargetsInfos inItem : in) {
			if (inItem == null)
				continue;
			TargetsInfos outItem = new TargetsInfos();
			outItem.setSelected(inItem.getSelected());
			outItem.setExpanded(inItem.getExpanded());
			outItem.setId(inItem.getId());
			outItem.setName(inItem.getName());
			boolean hasChecked = inItem.getSelected();
			if (inItem.getChildTargets() != null) {
				List<TargetInfo> outChild = new ArrayList<TargetInfo>();
				for (TargetInfo inChildItem : inItem.getChildTargets()) {
					if (inChildItem == null)
						continue;
					TargetInfo outChildItem = new TargetInfo(inChildItem);
					if (outChildItem.getSelected()) {
						hasChecked = true;
						Slog.d("SmartGarden", "hasChecked childName="
								+ outChildItem.getName());
						outChild.add(outChildItem);
					}
				}
				outItem.setChildTarget(outChild);
			}
			if (hasChecked)
				out.add(outItem);
		}
		return out;
	}

	private List<TargetsInfos> updateListItems(List<TargetsInfos> inTargets,
			List<ClassStudentsInfo> classStudents, boolean keepExpanded) {

		// getClassesInfo never returns null, so in this activity the list is always built.
		if (classStudents == null)
			return null;

		List<TargetsInfos> targets = new ArrayList<TargetsInfos>();
		targets.clear();
		for (ClassStudentsInfo mClass : classStudents) {
			if (mClass == null)
				continue;
			TargetsInfos item = new TargetsInfos();
			item.setId(new StringBuilder(String.valueOf(mClass.classId))
					.toString());
			item.setName(mClass.name);
			// Classes start expanded; only with keepExpanded is the matched class's state kept.
			item.setExpanded(true);
			TargetsInfos matchedIn = null;
			if (inTargets != null) {
				for (TargetsInfos in : inTargets) {
					if (in == null)
						continue;
					if (in.getId() != null && in.getId().equals(item.getId())) {
						matchedIn = in;
						break;
					}
				}
			}
			if (matchedIn != null) {
				// The input's class flag survives only when the class has no students; otherwise
				// it is replaced below by allSelected.
				item.setSelected(matchedIn.getSelected());
				if (keepExpanded)
					item.setExpanded(matchedIn.getExpanded());
			}
			List<TargetInfo> child = new ArrayList<TargetInfo>();
			boolean allSelected = true;
			int nstudents = 0;
			if (mClass.students != null) {
				for (Student student : mClass.students) {
					if (student == null)
						continue;
					++nstudents;
					boolean studentSelected = false;
					TargetInfo childItem = new TargetInfo();
					childItem.setId(new StringBuilder(String.valueOf(student
							.getStudentId())).toString());
					childItem.setName(student.getStudentName());
					childItem.setOmitPath(student.getOmitPath());
					childItem.setGender(student.getGenderCode());
					childItem.setSelectInd(selectInd
							&& student.isSelectedThisWeek());
					// Students absent from the input start unchecked. If the input has the same
					// student id twice, the last one wins.
					if (matchedIn != null && matchedIn.getChildTargets() != null) {
						for (TargetInfo matchedStudent : matchedIn
								.getChildTargets()) {
							if (matchedStudent == null)
								continue;
							if (matchedStudent.getId() != null
									&& matchedStudent.getId().equals(
											childItem.getId())) {
								childItem.setSelected(matchedStudent
										.getSelected());
								studentSelected = childItem.getSelected();
							}
						}
					}
					child.add(childItem);
					if (!studentSelected) {
						allSelected = false;
					}
				}
			}
			// The class check is derived from its students: with three students, all three checked
			// gives true, while two checked gives false.
			if (nstudents >0)
				item.setSelected(allSelected);
			item.setChildTarget(child);
			targets.add(item);
		}

		return targets;
	}

	/**
	 * Expands every group flagged expanded; the catch swallows a null targets list or entry.
	 */
	private void defaultExpand() {
		try {
			int n = targets.size();
			for (int i = 0; i < n; ++i) {
				if (targets.get(i).getExpanded())
					mListView.expandGroup(i);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Checking or unchecking a class applies the same value to all of its students.
	 */
	private void onClassChecked(boolean checked, int position) {
		try {
			targets.get(position).setSelected(checked);
			for (TargetInfo item : targets.get(position).getChildTargets()) {
				item.setSelected(checked);
			}
			mAdapter.setItems(targets);
		} catch (Exception e) {
		}
	}

	private void onStudentCheck(boolean checked, int classPosition,
			int studentPosition) {
		try {
			targets.get(classPosition).getChildTargets().get(
					studentPosition).setSelected(checked);
			// Checking a student checks the class only when every student in it is now checked.
			// Unchecking any student always unchecks the class.
			if (checked) {
				boolean allCheck = true;
				for (TargetInfo item : targets.get(classPosition)
						.getChildTargets()) {
					if (!item.getSelected()) {
						allCheck = false;
						break;
					}
				}
				targets.get(classPosition).setSelected(allCheck);
			} else {
				targets.get(classPosition).setSelected(false);
			}
			mAdapter.setItems(targets);
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemCheckedChanged(boolean checked, int groupPosition,
			int childPosition) {
		// A negative childPosition means the class row's own checkbox.
		if (groupPosition < 0)
			return;
		if (childPosition < 0) {
			onClassChecked(checked, groupPosition);
		} else {
			onStudentCheck(checked, groupPosition, childPosition);
		}
	}

	/**
	 * Tapping a student row toggles it like its checkbox. Returning false leaves the click
	 * unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			TargetInfo target = targets.get(groupPosition).getChildTargets()
					.get(childPosition);
			this.onStudentCheck(!target.getSelected(), groupPosition,
					childPosition);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Expansion is recorded so that onRefreshed and the result keep the user's choice.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		Slog.d("SmartGarden", "onGroupExpand groupPosition=" + groupPosition);
		try {
			targets.get(groupPosition).setExpanded(true);
		} catch (Exception e) {
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		Slog.d("SmartGarden", "onGroupCollapse groupPosition=" + groupPosition);
		try {
			targets.get(groupPosition).setExpanded(false);
		} catch (Exception e) {
		}
	}
}
