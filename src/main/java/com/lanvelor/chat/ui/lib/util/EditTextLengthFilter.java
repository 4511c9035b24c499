/*
 * Caps what can be typed into an Android text field by a weighted length, where each char in
 * U+4E00–U+9FA5 counts twice and any other char once; an input that would exceed the limit is
 * dropped whole rather than trimmed.
 */
package com.lanvelor.chat.ui.lib.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextLengthFilter implements InputFilter {

	int MAX_EN;
	
	String regEx = "[\\u4e00-\\u9fa5]";  
	
	public EditTextLengthFilter(int maxLen) {
		this.MAX_EN = maxLen;
	}

	private int getChineseCount(String str) {
        int count = 0;  
        Pattern p = Pattern.compile(regEx);  
        Matcher m = p.matcher(str);  
        while (m.find()) {  
            // The pattern has no groups, so groupCount() is 0 and each match adds exactly one.
            for (int i = 0; i <= m.groupCount(); i++) {  
                count = count + 1;  
            }  
        }
        return count;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		int destCount = dest.toString().length() + getChineseCount(dest.toString()); 
		int sourceCount = source.toString().length()+ getChineseCount(source.toString()); 
		// Example with limit 5: dest "ab中" weighs 4 and source "文" weighs 2, so 6 > 5 and the
		// insertion is dropped.
		if(destCount + sourceCount > MAX_EN){
			return "";
		}else{
			return source;
		}
	}
	
}
