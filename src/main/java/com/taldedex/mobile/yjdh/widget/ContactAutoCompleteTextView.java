/*
 * A MultiAutoCompleteTextView with only the standard XML-inflation constructor and no added
 * behaviour.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class ContactAutoCompleteTextView extends MultiAutoCompleteTextView{
	
	
	public ContactAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
