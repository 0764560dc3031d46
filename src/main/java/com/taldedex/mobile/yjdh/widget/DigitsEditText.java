/*
 * An EditText for entering digits where the soft keyboard never stays up. The constructor turns
 * off suggestions and stops the keyboard from opening on focus. The focus and touch handlers then
 * hide the keyboard whenever the input method is serving this view. Accessibility text-change
 * events are rewritten to describe a one-character edit at the end of the text, and focus events
 * are never sent.
 */
package com.taldedex.mobile.yjdh.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class DigitsEditText extends EditText
{
    public DigitsEditText(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        // ORs the flag into whatever input type the XML attributes set, so other type bits are
        // kept.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        
        /*
         * For API 11 and above, be sure to call
         * this field's setShowSoftInputOnFocus(false) or 
         * setSoftInputShownOnFocus(false)
         */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        	setInputType(InputType.TYPE_NULL);
        else 
        {
            // Tries one setter name and then the other. If neither exists, the
            // NoSuchMethodException from the second lookup reaches the outer catch and the
            // keyboard is not suppressed on focus.
            try 
            {
            	Method method;
                try
                {
                    method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", Boolean.TYPE);
                }
                catch (NoSuchMethodException e)
                {
                    method = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", Boolean.TYPE);
                }

                if (method != null) 
                {
                	method.setAccessible(true);
                    method.invoke(this, false);
                }
            } 
            catch (Exception ignored) 
            {}
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
    {
        // The keyboard check runs after the framework's focus handling, so any keyboard request it
        // made is undone.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        // Hides the keyboard only when the input method manager reports this view as its active
        // target.
        if (imm != null && imm.isActive(this)) 
        {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // The super call runs first so cursor placement and any keyboard request from the tap
        // happen before the hide below.
        boolean ret = super.onTouchEvent(event);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive(this)) 
        {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }

        return ret;
    }
    
    // Text changes are reported as a single added or removed character at the end
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent e)
    {
        if(e.getEventType()== AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
        {
            int addCount= e.getAddedCount();
            int removeCount= e.getRemovedCount();
            // Example: the text was "123" and "4" is typed. Added 1 > removed 0, so the event
            // becomes added=1, removed=0, fromIndex=3. Deleting from "1234" gives removed=1,
            // added=0, fromIndex=3, the last character. When the counts are equal, as in a
            // same-length replace, the method returns and nothing is sent.
            int beforeTextCount= e.getBeforeText().length();
            if(addCount > removeCount)
            {
                e.setRemovedCount(0);
                e.setAddedCount(1);
                e.setFromIndex(beforeTextCount);
                
            }else if(removeCount > addCount){
                e.setRemovedCount(1);
                e.setAddedCount(0);
                e.setFromIndex(beforeTextCount-1);
                
            }else return;
        }
        else 
        {
            // Focus events are dropped rather than passed to the super call.
            if(e.getEventType()== AccessibilityEvent.TYPE_VIEW_FOCUSED)
                return;
        }
        super.sendAccessibilityEventUnchecked(e);
    }
}
