/*
 * Sets up the teacher build of the client application. After the base application's own start-up,
 * it marks the client as a teacher and registers four entries for the main list. Each entry is
 * stored under a string key and joins a module, an icon, a label and the activity it opens. The
 * base class, not this one, decides how the registered entries are shown.
 */
package com.cydaro.smgtn.teacher.common;

import com.cydaro.smgtn.teacher.R;
import com.cydaro.smgtn.teacher.ui.evaluatemessage.EvaluateMessage;
import com.cydaro.smgtn.teacher.ui.feedbackmessage.FeedbackMessage;
import com.cydaro.smgtn.teacher.ui.parentinghomework.ParentingHomework;
import com.cydaro.smgtnlib.UI.Adapter.MainListAdapterParam;
import com.cydaro.smgtnlib.UI.MyGarden.MyStudents;
import com.cydaro.smgtnlib.common.Global;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.util.SGAppLog;

public class SmGtnClient1Application extends SmGtnClientApplication {
	@Override
	public void onCreate(){
		super.onCreate();
		// Set right after the base start-up, so anything registered below belongs to a teacher
		// client.
		setClientType(UserType.TEACHER);
		
		SGAppLog.d("SmGtnClientApp", "---on Create---");
		
		uiRegister("smgtn_evaluate", new MainListAdapterParam(
				Global.Module.HOME_CONTACT_LIST, R.drawable.list_icon_home_contact_list,
				R.string.mail_list_home_contact_list, null, EvaluateMessage.class,
				false,0));
		uiRegister("smgtn_homework", new MainListAdapterParam(
				Global.Module.PARENTING_HOMEWORK, R.drawable.list_icon_parenting_homework,
				R.string.mail_list_homework_assign, null, ParentingHomework.class,
				false,0));
		uiRegister("smgtn_feedback", new MainListAdapterParam(
				Global.Module.THROUGH_HEADMASTER, R.drawable.list_icon_through_headmaster,
				R.string.mail_list_parentint_feedback, null, FeedbackMessage.class,
				false,0));
		// Unlike the three entries above, this one opens an activity from the shared library, not
		// from the teacher package.
		uiRegister("smgtn_preference", new MainListAdapterParam(Global.Module.MY_STUDENTS, R.drawable.list_icon_my_family,
				R.string.my_garden_my_students, null, MyStudents.class, false,0));
	}
}
