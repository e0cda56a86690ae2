/*
 * One exam entry, filled by Gson in ExamActivity, whose examBeginTime string is parsed there to
 * sort exams newest first.
 */
package com.mivetia.mode;

public class ExamMode {
	public int id;
	public String examName;
	public String examPicturePath;
	public int examPaperType;
	public int examPaperId;
	public String examBeginTime;
	public String examEndTime;
	public int examTime;
	public int examJoinNum;
	public int isPass;
	public int examScore;
	public double examResultScore;
	public int examCommitNum;
	public int examPassScore;
}
