/*
 * Plain holder for one course record: ids, status and type are ints, the rest are strings.
 */
package com.mivetia.mode;

public class StudyMode {
	public int courseId;
	public String courseName;
	public String domainCode;
	public String creator;
	public String createdTime;
	public int status;
	public int courseType;
	public String jpgPath;
	public String courseDiscription;
	public String targetDomainCode;
	public String rankIds;
}
