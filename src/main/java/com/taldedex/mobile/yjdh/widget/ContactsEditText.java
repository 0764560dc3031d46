/*
 * Turns chosen contacts into image chips inside the edit text. Each chip is the contact's display
 * name followed by the multipleSymbol suffix, covered by an ImageSpan whose bitmap holds a
 * background, an optional icon and a name that may be shortened. Everything after the last suffix
 * is free input, and getInputStart marks that boundary. The key, text-change, context-menu and
 * movement handlers keep edits out of the chip area. choosedContacts and spanPosInfos each gain
 * one entry per appended chip; spanPosInfos records each chip's line and right edge so onClick can
 * match the touch X saved by onTouchEvent and remove that contact.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsEditText extends EditText implements View.OnKeyListener,View.OnClickListener{

	private Context context;
	/**
	 * Used by changeTextToSpan: trimmed free input becomes a chip only when every character is a
	 * digit, otherwise it is discarded.
	 */
	private static final Pattern NUMBER_PATTERN = Pattern.compile("^[0-9]+$");
	/**
	 * Appended after every chip's display name; its last occurrence in the text is where free
	 * input begins.
	 */
	private static final String multipleSymbol = "\u9518\u7877\u5f27\u9518\u30ef\u7cb5\u9518\ufffd@*&";
	private static final int suffixLength = multipleSymbol.length();
	/**
	 * X position inside the chip bitmap where the name is drawn.
	 */
	private float textStartX;
	private float spanHeight;
	private float iconWidth = 0;
	private Bitmap spareBitmap = null;
	private Bitmap iconBitmap = null;
	private Drawable spanBackground = null;
	private float spanPadding;
	private float maxSpanWidth;
	/**
	 * X of the most recent touch, saved by onTouchEvent and read by the following onClick.
	 */
	private float touchX;
	/**
	 * Width of the icon strip at a chip's right end that onClick treats as the remove target; for
	 * example, icon 24 and padding 10 give 44 px.
	 */
	private float clickWidth;
	//字体画笔
	private Paint paint = new Paint();
	//已输入的选中联系人
	private ArrayList choosedContacts = new ArrayList();
	//联系人span信息列表
	private ArrayList spanPosInfos = new ArrayList();
	
	/**
	 * Equality uses both displayName and number, which lets contains and remove on choosedContacts
	 * find a contact and skip duplicates.
	 */
	public static class SpanContact implements Serializable {
		public String displayName;
		public String number;
		
		public SpanContact(String displayName, String number) {
			this.displayName = displayName;
			this.number = number;
		}

		@Override
		public int hashCode() {
			int ret = 17;
			ret = 31 * ret + (null == displayName  ? 0 : displayName.hashCode());
			ret = 31 * ret + (null == number ? 0 : number.hashCode());
			return ret;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SpanContact that = (SpanContact) o;

			if (displayName == null && that.displayName != null) {
				return false;
			} else if (number == null && that.number != null) {
				return false;
			}

			return displayName.equals(that.displayName) && number.equals(that.number);
		}
	}
	
	static class SpanPosInfo {
		//span所在的行
		public int line;
		//span span对应的联系人
		public SpanContact contact;
		//span X位置
		public float offsetX;
		public SpanPosInfo(int line, float x, SpanContact contact) {
			super();
			this.line = line;
			this.offsetX = x;
			this.contact = contact;
		}
	}
	
	public ContactsEditText(Context context) {
		super(context);
		this.context = context;
	}
	
	public ContactsEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		// The action key yields no IME action, which leaves Enter to reach onKey, where it
		// converts the input into a chip.
		setImeOptions(EditorInfo.IME_ACTION_NONE);
		
		paint.setTextSize(getTextSize());
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setColor(Color.argb(255, 59, 59, 59));
				
		setOnKeyListener(this);
		setOnClickListener(this);
		// Arbitrary selection is refused while the text ends with the suffix, that is, while no
		// free input follows the last chip.
		setMovementMethod(new ArrowKeyMovementMethod() {
			@Override
			public boolean canSelectArbitrarily() {
				return getText().toString().endsWith(multipleSymbol) ? false
						: super.canSelectArbitrarily();
			}
		});
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// Attributes are read by index: 0 background, 1 icon, 2 padding, 3 chip height, 4 max chip
		// width, 5 text start.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContactsEditText);

		int id = a.getResourceId(0,-1);
		// A missing attribute gives -1, so the background falls back to an empty ShapeDrawable and
		// the icon stays null with iconWidth 0.
		if (id > 0) {
			spanBackground = getResources().getDrawable(id);
		} else {
			spanBackground = new ShapeDrawable();
		}
		id = a.getResourceId(1,-1);
		if (id > 0) {
			iconBitmap = BitmapFactory.decodeResource(getResources(), id);
			iconWidth = iconBitmap.getWidth();
		}
		spanHeight = a.getDimensionPixelSize(3,
				DeviceUtils.dpToPx(context, 30));
		maxSpanWidth = a.getDimensionPixelSize(4,
				DeviceUtils.dpToPx(context, 200));
		textStartX = a.getDimensionPixelSize(5,
				DeviceUtils.dpToPx(context, 6));
		spanPadding = a.getDimensionPixelSize(2,
				DeviceUtils.dpToPx(context, 10));
		clickWidth = iconWidth + spanPadding*2;
		a.recycle();
	}
	
	/**
	 * Returns the index just past the last suffix, or 0 when there is no chip; for example, one
	 * chip "Ann" gives 3 + suffixLength.
	 */
	private int getInputStart() {
		String allText = getText().toString();
		int position = allText.lastIndexOf(multipleSymbol);
		if (position == -1) {
			return 0;
		}
		
		return position + suffixLength;
	}
	
	/**
	 * 处理选好的分割
	 */
	public void appendChoosedContacts( ArrayList items) {		
		//先删除当前输入的内容
		getText().delete(getInputStart(), getText().toString().length());
		//添加联系人span
		for (Object item : items) {
			SpanContact contact = (SpanContact)item;
			// Contacts already chosen are skipped, so appending the same contact twice adds only
			// one chip.
			if (!choosedContacts.contains(item)) {
				choosedContacts.add(item);
				// Line of the cursor before appending; it is compared after the append to tell
				// whether the chip wrapped.
				int srcLine = getLayout().getLineForOffset(getSelectionStart());

				float spanNameWidth = paint.measureText(contact.displayName);
				float currentWidth = iconWidth + spanPadding*2 + spanNameWidth;
				String showName = contact.displayName;
				if (currentWidth > maxSpanWidth) {
					// Cuts characters from the end and adds "..." until icon, padding and text fit
					// maxSpanWidth. For example, max 200, icon 24 and padding 10 leave 156 px for
					// the text; at i == 0 only "..." remains.
					for (int i = showName.length() - 3; i>=0; --i) {
						showName = String.format("%s...", showName.substring(0, i));
						spanNameWidth = paint.measureText(showName);
						currentWidth = (int) (iconWidth + spanPadding*2 + spanNameWidth);
						if (currentWidth <= maxSpanWidth) {
							break;
						}
					}
				}
				
				// The background is sized to the chip and drawn first, so the icon and the text
				// land on top of it.
				spanBackground.setBounds(0, 0, (int)currentWidth, (int)spanHeight);
				Bitmap newBitmap = Bitmap.createBitmap((int)currentWidth, (int)spanHeight,  Config.ARGB_8888); 
				Canvas canvas = new Canvas(newBitmap);
				
				spanBackground.draw(canvas);
				
				
				if (iconBitmap != null) {
					// The icon sits right-aligned inside the padding with its top at one third of
					// the height; this is the strip that clickWidth covers.
					canvas.drawBitmap(iconBitmap, 
							currentWidth -spanPadding - iconWidth, 
							spanHeight/3,
							paint);
				}

				canvas.drawText(showName, textStartX,
						spanHeight/1.5f, paint);
				
				BitmapDrawable bd = new BitmapDrawable(getResources(), newBitmap);
				bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(bd, ImageSpan.ALIGN_BASELINE);	
				
				// The span covers the full displayName plus the suffix, not showName, so onKey can
				// delete a chip by displayName.length() + suffixLength.
				String spanText = contact.displayName + multipleSymbol;
				SpannableString ss = new SpannableString(spanText);
				ss.setSpan(span, 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				append(ss);
				
				// The cursor is moved to the end so that desLine is the line the new chip landed
				// on.
				setSelection(getText().length()); 
				
				int desLine = getLayout().getLineForOffset(getSelectionStart());	
			    float x = 0;
				// On the same line, the chip's right edge continues from the previous chip's
				// offsetX; after a wrap it restarts at 0. For example, a previous edge of 150 and
				// a width of 120 give 270, or 120 after a wrap.
				if (srcLine == desLine) {
					int size = spanPosInfos.size();
					if (size > 0) {
						x = ((SpanPosInfo) spanPosInfos.get(size-1)).offsetX;
					}
				} 

				SpanPosInfo posInfo = new SpanPosInfo(desLine, x+currentWidth, contact);
				spanPosInfos.add(posInfo);
			}
		}
	}
	
	/**
	 * Removes the free input and trims it; an all-digit string becomes a chip whose name and
	 * number are that string, while any other text is dropped.
	 */
	public void changeTextToSpan() {
		String sourceText = getText().toString();
		int end = sourceText.length();
		setSelection(end);

		int start = getInputStart();
		String destText = sourceText.substring(start, end);
		getText().delete(start, end);
		destText=destText.trim();
		if(destText.length()==0)
			return;
		Matcher matcher = NUMBER_PATTERN.matcher(destText);
		if(matcher.find()){
			ArrayList items = new ArrayList();
			items.add(new SpanContact(destText, destText));
			appendChoosedContacts(items);
		}
	}
	
	/**
	 * Returns the field itself, so any change the caller makes alters the widget's state.
	 */
	public ArrayList getChoosedContacts() {
		return choosedContacts;
	}
	
	/**
	 * Numbers are comma-joined in chip order, for example "123,456".
	 */
	public String getChoosedNumber() {
		ArrayList numbers = new ArrayList();
		for (Object item : choosedContacts) {
			SpanContact contact = (SpanContact)item;
			numbers.add(contact.number);
		}
		return TextUtils.join(",", numbers);
	}
	
	public String getUnspanText() {
		String allText = getText().toString();
		return allText.substring(getInputStart(), allText.length());
	}
	
	/**
	 * Uses the cursor's line, not the touch Y, then removes the first chip on that line whose icon
	 * strip [offsetX - clickWidth, offsetX] contains touchX.
	 */
	@Override
	public void onClick(View view) {
		//获取当前行
		int curLine = getLayout().getLineForOffset(getSelectionStart());
		Iterator iter = spanPosInfos.iterator();
		while (iter.hasNext()) {
			SpanPosInfo posInfo = (SpanPosInfo)iter.next();
			if (posInfo.line == curLine 
					&& touchX >= (posInfo.offsetX - clickWidth) 
					&& touchX <= posInfo.offsetX) {
				ArrayList contacts = new ArrayList();
				contacts.add(posInfo.contact);
				removeChoosedContacts(contacts);
				break;
			}
		}
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Losing focus turns pending digits into a chip before the normal focus handling runs.
		if (!focused) {
			changeTextToSpan();
		}
		
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				{
					int start = getInputStart();
					int sel_start = getSelectionStart();
					
					// Deletion is refused at position 0 or inside the chip text. At exactly the
					// input start, the last contact is dropped from both lists together with its
					// chip text, and the key is consumed.
					if (sel_start == 0 || sel_start < start) {
						return true;
					}
					
					if (sel_start == start) {
						SpanContact last = (SpanContact) choosedContacts.remove(choosedContacts.size()-1);
						spanPosInfos.remove(spanPosInfos.size()-1);
						getText().delete(start - last.displayName.length() - suffixLength, start);
						return true;
					}
				}
				return false;
			// Space and Enter are consumed and convert the free input into a chip rather than
			// inserting a character.
			case KeyEvent.KEYCODE_SPACE:
				{
					changeTextToSpan();
				}
				return true;
			case KeyEvent.KEYCODE_ENTER:
				{
					changeTextToSpan();
				}
				return true;
			}
		}
		
		return false;
	}
		
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// A typed space is removed again. A non-space character inserted before the input start is
		// moved to the end, so chips stay intact and the character lands in the free input.
		if (lengthAfter == 1) {
			if (text.charAt(start) != ' ') {
				int inputStart = getInputStart(); 
				if (start < inputStart)
				{
					append(text.subSequence(start, start+1));
					getText().delete(start, start+1);
					setSelection(getText().toString().length());
				}
			} else {
				getText().delete(start, start+1);
			}
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
	
	 @Override 
	 public boolean onTextContextMenuItem (int id) {
		boolean processed = false;
		// The menu action is consumed without effect while the cursor is inside the chip area;
		// otherwise Select All is narrowed to the free input.
		if(getSelectionStart() < getInputStart())
    	{
			processed = true;
    	}
		else
		{
			if (id==android.R.id.selectAll)
				id = android.R.id.startSelectingText;
		    if (id==android.R.id.startSelectingText)
		    	setSelection(getInputStart(),getText().toString().length());
			processed = super.onTextContextMenuItem(id);				
		}
	    return processed;
	 }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();//获取X方向按屏幕你点下的坐标
        return super.onTouchEvent(event);
	}
	
	/**
	 * Rebuilds all chips so that positions are recomputed: it removes the given contacts, saves
	 * the free input, clears the text and spanPosInfos, re-appends the remaining contacts, then
	 * restores the input.
	 */
	public void removeChoosedContacts(ArrayList items) {
		for(int i = 0; i < items.size(); i++){
			choosedContacts.remove(items.get(i));
		}
		
		String allText = getText().toString();
		int end = getInputStart();
		String destText = allText.substring(end, allText.length());
		getText().delete(0, getText().length());
		setSelection(0);
		spanPosInfos.clear();
		@SuppressWarnings("unchecked")
		ArrayList temp = (ArrayList)choosedContacts.clone();
		// This must be cleared first, because appendChoosedContacts skips any contact that is
		// already in the list.
		choosedContacts.clear();
		appendChoosedContacts(temp);
		append(destText);
	}
}
