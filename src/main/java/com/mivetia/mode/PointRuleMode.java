/*
 * Plain holder of int values with no logic; the lettered and numbered groups are separate fields
 * with no relation enforced between them.
 */
package com.mivetia.mode;

public class PointRuleMode {
	public int pointMappingId;
	public int loginvala;
	public int loginvalb;
	public int personinfoa;
	public int personinfob;
	public int exevala;
	public int exevalb;
	public int exevalc;
	public int courseval1;
	public int courseval2;
	public int courseval3;
	public int courseval4;
	public int activevala;
	public int activevalb;
	public int activevalc;
	public int activevald;
	public int activevale;
	public int activevalf;
	public int ext1;

}
