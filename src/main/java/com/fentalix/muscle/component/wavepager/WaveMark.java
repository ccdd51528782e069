/*
 * Plain label-and-number data for a wave mark, with an alpha and a colour index from the COLOR_
 * constants; copy overwrites all four fields from another mark.
 */
package com.fentalix.muscle.component.wavepager;

public class WaveMark {
	public String categoryNameStr;
	public int num;
	public int alpha = 0;
	
	//Mark色彩的索引
	public static final int COLOR_NONE = 0;
	public static final int COLOR_WHITE = 1;
	public static final int COLOR_BLUE = 2;				//蓝色
	public static final int COLOR_YELLOW = 3;
	public static final int COLOR_ORANGE = 4;
	
	public int colorType = 0;					//色彩的索引值
	
	public WaveMark() {
	}
	
	public WaveMark(String topString, String bottomString, int number) {
		this.categoryNameStr = topString;
		this.num = number;
	}
	
	/**
	 * A null or empty name is stored as an empty string, so this constructor never leaves the
	 * label null.
	 */
	public WaveMark(String mainString, int number){
		if(null == mainString || mainString.equals("")){
			this.categoryNameStr = "";
		}else{
			this.categoryNameStr = mainString;
		}
		
		this.num = number;
	}
	
	public void copy( WaveMark mark ) {
		this.categoryNameStr = mark.categoryNameStr;
		this.num = mark.num;
		this.alpha = mark.alpha;
		this.colorType = mark.colorType;
	}
}
