/*
 * Mark data for MuscleWavePager: a bitmap resource id, a type that chooses how the route highlight
 * is drawn, a part name, a video count and a label.
 */
package com.fentalix.muscle.component.wavepager;

public class MuscleWaveMark extends WaveMark {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ENTER = 1;
	public static final int TYPE_EXIT= 2;
	public static final int TYPE_SUMMARY = 3;
	public int bit;			//位图资源的id
	
	public int type = TYPE_NONE;

	public String part;
	public int video_nums;
	
	public String categoryNameStr;	//名称
	
	/**
	 * number becomes the type, so it should be one of the TYPE_ constants; mainString becomes the
	 * drawn label.
	 */
	public MuscleWaveMark(String mainString, String subString, int number, String part, int video_nums, int bit) {
		categoryNameStr = mainString;
		type = number;
		this.part = part;
		this.video_nums = video_nums;
		this.bit = bit;
	}
	
	public void copy( MuscleWaveMark mark ) {
		this.categoryNameStr = mark.categoryNameStr;
		this.type = mark.type;
		this.part = mark.part;
		this.video_nums = mark.video_nums;
		this.bit = mark.bit;
	}
}
