/*
 * Public-field holder that groups a class id and name with its students.
 */
package com.cydaro.smgtnlib.data;

import java.util.List;

public class ClassStudentsInfo {
	public long classId;
	public String name;
	public List<Student> students;
}
