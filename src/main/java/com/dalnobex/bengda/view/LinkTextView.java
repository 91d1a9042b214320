package com.dalnobex.bengda.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.web.WebActivity;

import java.util.HashMap;
import java.util.Map;

public  class LinkTextView extends TextView {
	Context mContext;
	int urlColor;
	public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		urlColor=context.getResources().getColor(R.color.url_color);
	}

	public LinkTextView(Context context) {
		super(context);
		mContext = context;
		urlColor=context.getResources().getColor(R.color.url_color);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		urlColor=context.getResources().getColor(R.color.url_color);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Every text set on this view goes through link detection. Text from xml is set by the
		// super constructor, before the constructors assign mContext and urlColor, so they are
		// assigned here first.
		if (mContext == null) {
			mContext = getContext();
			urlColor = getResources().getColor(R.color.url_color);
		}
		// null shows as no text, as in TextView.
		super.setText(AddHyperlink(text == null ? "" : text), type);
	}
    /**
     * set color for url haperlink
     * @param urlColor
     */
	public void setUrlColor(int urlColor)
	{
		this.urlColor=urlColor;
	}
	@SuppressLint("UseSparseArrays")
	public Spannable AddHyperlink(CharSequence cs) {
		// "www." is looked for last, so a "www." inside a found http(s) link is skipped as overlapping.
		String[] HttpTitle = { "http://", "https://", "www." };
		// Each key is a link's start index and its value is the exclusive end index.
		Map<Integer/* Addr */, Integer/* End */> HttpCharAddr = new HashMap<Integer, Integer>();
		for (int i = 0; i < HttpTitle.length; i++) {
			GetHttpStart(cs, HttpTitle[i], HttpCharAddr);
		}
		String text = cs.toString();
		Spannable spannable = new SpannableString(cs);
		// The order of the HashMap does not matter, because the stored ranges never overlap.
		for (int key : HttpCharAddr.keySet()) {
			int Keyend = HttpCharAddr.get(key);
			if (text.startsWith(HttpTitle[0], key) || text.startsWith(HttpTitle[1], key)) {
				spannable.setSpan(new ImURLSpan(text.substring(key, Keyend), mContext), key, Keyend,
				        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannable.setSpan(new ImURLSpan((HttpTitle[0] + text.substring(key, Keyend)), mContext), key, Keyend,
				        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			spannable.setSpan(new ForegroundColorSpan(urlColor), key, Keyend,
			        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Text with no links leaves the current movement method unchanged.
		if (HttpCharAddr != null && HttpCharAddr.size() != 0) {
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		return spannable;
	}

	class ImURLSpan extends URLSpan {
		Context context;

		public ImURLSpan(String url, Context context) {
			super(url);
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			// The URL is passed to WebActivity under the "url" extra.
			intent.putExtra("url", getURL());
			// The view's context need not be an Activity, and starting an activity from a context
			// that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 注意，这里一定要用到
			context.startActivity(intent);
		}
	}

	public void GetHttpStart(CharSequence charspan, String s, Map<Integer, Integer> HttpCharAddr) {
		String text = charspan.toString();
		int i = 0;
		// On the first pass i is reset to -1, so indexOf searches from 0; each later search starts
		// just after the previous match.
		while (i != -1) {
			if (i == 0)
				i = -1;
			i = text.indexOf(s, i + 1);
			if (i != -1) {
				for (int j = i + s.length(); j < text.length(); j++) {
					int c = text.charAt(j);
					if (!(c >= 33 && c <= 126) || (j == text.length() - 1)) {
						if (HttpMapisConflict(HttpCharAddr, i, j - i) || (j <= 0)) {
							// 有重叠
						} else {
							// The last character belongs to the link only when it is a URL character.
							if (j == text.length()-1 && c >= 33 && c <= 126)
								HttpCharAddr.put(i, j+1);
							else
								HttpCharAddr.put(i, j);
						}
						break;
					}
				}
				if (i == 0)
					i = 1;
			}
		}
	}

	/**
	 * There is no conflict only when [start, start+length] lies wholly before or wholly after
	 * every stored range; a range that only touches a stored one still counts as overlapping. With
	 * 3→12 stored, a match at 10 conflicts because 10 is neither below 3 nor above 12.
	 */
	public boolean HttpMapisConflict(Map<Integer, Integer> HttpCharAddr, int start, int length) {
		boolean isConflicted = false;
		for (int key : HttpCharAddr.keySet()) {
			int Keyend = HttpCharAddr.get(key);
			if ((start < key && (start + length) < key) || (start > Keyend && (start + length) > Keyend)) {
				isConflicted = false;
			} else {
				isConflicted = true;
				break;
			}
		}
		return isConflicted;
	}

}
