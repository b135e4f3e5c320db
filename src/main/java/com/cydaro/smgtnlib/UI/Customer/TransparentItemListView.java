/*
 * A ListView that sets its selector to the transparent colour resource in each of its three
 * constructors, so tapped or focused rows show no highlight whichever constructor is used.
 */
package com.cydaro.smgtnlib.UI.Customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.cydaro.smgtnlib.R;

public class TransparentItemListView extends ListView
{

	public TransparentItemListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
        setSelector(R.color.transparent);
	}

	public TransparentItemListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        setSelector(R.color.transparent);
	}

	public TransparentItemListView(Context context) 
	{
		super(context);
        setSelector(R.color.transparent);
	}

}
