/*
 * An EditText whose constructors run after the XML attributes are applied, then replace its input
 * filters with an 11-character length limit and set a number input type, so any maxLength or
 * inputType from layout XML is overridden.
 */
package com.renvarex.platform.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class SWIPhoneEditText extends EditText {

	public SWIPhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SWIPhoneEditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)}); //限制最大长度11
		setInputType(InputType.TYPE_CLASS_NUMBER);  //只能输入数字  
	}

}
