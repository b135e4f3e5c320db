/*
 * Holds one shared enum whose fifteen constants name the modules; declaration order fixes each
 * constant's ordinal.
 */
package com.cydaro.smgtnlib.common;

public class Global {

	//整个小花园系统中所有的模块名称
	public static enum Module{CLOCK_RECORD, HOME_CONTACT_LIST, PARENTING_HOMEWORK, 
		GARDEN_ANNOUNCEMENT,	THROUGH_HEADMASTER, CLASSMATE_CIRCLE,
		GARDEN_INTRODUCTION,	CURRICULUM,			GARDEN_RECIPES, 
		DIRECTOR_MAIL,	MY_BABY,	PERSIONAL_INFO,
		MY_FAMILY, MY_STUDENTS, GARDEN_CONTACTS};
}
