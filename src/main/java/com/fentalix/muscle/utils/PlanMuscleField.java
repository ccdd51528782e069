/*
 * Plain holder linking one muscle entry to a plan, with its position and status there.
 */
package com.fentalix.muscle.utils;

/**
 * table中各字段
 */
public class PlanMuscleField {

	public int muscle_id;
	public String muscle_name;
	public String pcode;
	public String muscles;
	public String part;
	public int position;// 该动作在计划里的位置
	public int status;// 该动作在计划里的状态
	public int plan_id;
	public String plan_name;

}
