/*
 * Derives photo-grid widths and cell sizes from the screen width once, then returns them by column
 * count. The constructor reads the display width from the Activity's window, converts it with
 * px2dip and subtracts 68 twice. It sets the one- and two-column widths to two thirds of the
 * result and the three-column width to all of it, each converted back with dip2px. Cell sizes are
 * those widths less one dip2px unit, with the three-column width divided by three first. Callers
 * pick a column count with getGridColByItemCount and pass it to the width and size getters.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.cydaro.smgtnlib.util.DisplayUtil;

public class ClassmatePhotosGridSize
{

	private float grid_width_one_col;
	private float grid_width_two_col;
	private float grid_width_mul_col ;
	private float grid_item_size_one_col ;
	private float grid_item_size_mul_col ;
	private float dipWidth;
	
	public ClassmatePhotosGridSize(Context mContext)
	{
		// mContext must be an Activity, or the cast throws.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The usable width is the converted screen width less 68 + 68; for example, 360 gives 224.
		float grid_width_max = DisplayUtil.px2dip(mContext,
				screenWidth) - 68 - 68 ;

		dipWidth = DisplayUtil.dip2px(mContext, 1);
		
		// Continuing the example, one and two columns get 224*2/3 ≈ 149.3 before dip2px, and three
		// columns get the full 224.
		grid_width_one_col = DisplayUtil.dip2px(mContext, grid_width_max*2/3);
		grid_width_two_col = grid_width_one_col ;
		grid_width_mul_col =  DisplayUtil.dip2px(mContext, grid_width_max);
		
		grid_item_size_one_col = grid_width_one_col  -  dipWidth ;
		grid_item_size_mul_col = grid_width_mul_col / 3 - dipWidth ;

	}
	
	static private ClassmatePhotosGridSize instance = null;
	/**
	 * Later calls return the first instance whatever Context they pass, so the sizes stay those of
	 * the first Activity's display.
	 */
	static public ClassmatePhotosGridSize getInstance(Context mContext)
	{
		
		if (instance==null)
		{
			instance = new ClassmatePhotosGridSize(mContext);
		}
		return instance;
	}
	
	public float getGridWidth(int col)
	{
		float w;
		switch (col)
		{
		case 1:
			w = grid_width_one_col;
			break;
		case 2:
			w = grid_width_two_col;
			break;
		default:
			w = grid_width_mul_col;
			break;
		}
		return w;
	}
	
	/**
	 * One column ignores row and returns a single cell size. Otherwise the height is row times the
	 * cell size, e.g. 2 rows give 2*grid_item_size_mul_col.
	 */
	public float getGridHeight(int col , int row)
	{
		float h;
		switch (col)
		{
		case 1:
			h = grid_item_size_one_col;
			break;
		default:
			h = row*grid_item_size_mul_col;
			break;
		}
		return h;
	}
	
	public float getItemWidth(int col)
	{
		float w;
		switch (col)
		{
		case 1:
			w = grid_item_size_one_col;
			break;
		default:
			w = grid_item_size_mul_col;
			break;
		}
		return w;
	}
	
	public float getItemHeight(int col)
	{
		float h;
		switch (col)
		{
		case 1:
			h = grid_item_size_one_col;
			break;
		default:
			h = grid_item_size_mul_col;
			break;
		}
		return h;
	}	
	
	public float getItemSize(int col)
	{
		float h;
		switch (col)
		{
		case 1:
			h = grid_item_size_one_col;
			break;
		default:
			h = grid_item_size_mul_col;
			break;
		}
		return h;
	}
	
	/**
	 * Maps 1 photo to 1 column and 2 to 4 photos to 2 columns. 0 photos and any count above 4 give
	 * 3 columns.
	 */
	public int getGridColByItemCount(int count)
	{
		int n;
		switch (count)
		{
		case 1:
			n = 1;
			break;
		case 2:
		case 3:
		case 4:
			n = 2;
			break;
		default:
			n = 3;
			break;
		}
		return n;
	}

}
