/*
 * Holds two fixed base addresses as string constants; Service ends with "?" so query parameters
 * can be appended directly.
 */
package com.mivetia.common;

/**
 * 地址
 * 
 */
public class ServiceCommon {
	/** 服务 返回信息也是json */
	public final static String Service = "http://app.lawstudy.example/api2.aspx?";
	/**
	 * ExamActivity writes its exam-list address out in full on this same host rather than building
	 * it from this constant.
	 */
	public final static String ServicePath = "http://mobile.lawstudy.example";
}
