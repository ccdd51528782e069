/*
 * Plain holder whose public fields mirror one row of a muscle table. It has no behavior.
 */
package com.fentalix.muscle.utils;

/**
 * table中各字段
 */
public class MuscleTableColumns {

	public int id;
	public int _id;
	public String muscles;
	public String tips;
	public String equipment;
	public String num;
	public String pcode;
	public String procedure;
	public String code;// 肌肉code
	public String name;// 肌肉名称
	public String part;// 肌肉部位
	public String ready;

}
