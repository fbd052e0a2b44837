/*
 * Marks up post and message text in a TextView by finding URLs, #topic# tags, @names and bracketed
 * emoticon codes with a regular expression. setWeiboContent only colours matches, while
 * setWeiboDetailContent and setMessageContent wrap them in MyClickableSpan, which opens a user
 * page, a topic feed or the in-app web view on tap. Bracketed codes are matched so they are
 * consumed, but they are always left unstyled.
 */
package cn.obdara.util.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.model.Weibo;
import cn.obdara.ui.find.TopicGroupWeiboAct;
import cn.obdara.ui.home.TopicWeiboAct;
import cn.obdara.ui.my.UserInfoAct;
import cn.zytec.android.utils.ActivityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboContentUtil {
	
	/**
	 * Kinds of token a span stands for; onClick acts on AT, TOPIC and URL only.
	 */
	public static enum ContentType {
		TYPE_AT(0), TYPE_TOPIC(1), TYPE_FACE(2), TYPE_URL(3);
		
		public int val;
		
		private ContentType(int i) {
			val = i;
		}
	}
	
	public static void setWeiboContent(String content, TextView tv) {
		// Alternatives in order: http or https URL, #...# topic (shortest run between two hashes),
		// @ followed by CJK ideographs, word characters or hyphens, bracketed CJK text, and three
		// bracketed icon names; case-insensitive.
		Pattern pattern = Pattern.compile("((http://|https://){1}([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&;=]*)?)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]|\\[(ico_praise)\\]|\\[(ico_bulletin)\\]|\\[(ico_vote)\\]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		SpannableString ss = new SpannableString(content);
		while(matcher.find()) {
			// Bracketed tokens are skipped so they keep the plain text colour.
			if(!matcher.group().startsWith("["))
			ss.setSpan(new ForegroundColorSpan(Color.argb(0xff, 0xbd, 0x12, 0x00)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
	}
	
	public static void setWeiboDetailContent(Context context, Weibo weibo, TextView tv, boolean isTranspond) {
		String content;
		if(isTranspond) {
			// A forwarded post gets its author prefixed as an @mention so the name becomes
			// tappable; for "@bob:hi" the match stops at the colon and covers "@bob".
			content = "@"+weibo.getUsername() + ":" + weibo.getContent();
		}else {
			content = weibo.getContent();
		}
		// LinkMovementMethod is what routes taps in the TextView to the ClickableSpans set below.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		Pattern pattern = Pattern.compile("((http://|https://){1}([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&;=]*)?)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]|\\[(ico_praise)\\]|\\[(ico_bulletin)\\]|\\[(ico_vote)\\]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		SpannableStringBuilder ss = new SpannableStringBuilder(content);
		while(matcher.find()) {
			String str = matcher.group();
			if(!str.startsWith("[")) {
				// Lower-cased first because the case-insensitive pattern also matches an
				// upper-case HTTP prefix.
				if(str.toLowerCase().startsWith("http")||str.toLowerCase().startsWith("https")) {
					MyClickableSpan clickSpan = new MyClickableSpan(str, ContentType.TYPE_URL, context);
					ss.setSpan(clickSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} else if(str.startsWith("@")) {
					MyClickableSpan clickSpan = new MyClickableSpan(str, ContentType.TYPE_AT, context);
					ss.setSpan(clickSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} else if(str.startsWith("#")) {
					// Only topic spans get the post, since onClick needs its rel type, relevancy
					// and company id to pick the feed.
					MyClickableSpan clickSpan = new MyClickableSpan(str, ContentType.TYPE_TOPIC, context, weibo);
					ss.setSpan(clickSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				
			}
		}
		tv.setText(ss);
	}
	
	public static void setMessageContent(String msgContent, TextView tv, Context context) {
		// Messages recognise only @names and bracketed CJK codes; no movement method is set here,
		// so spans get taps only if the caller sets one on tv.
		Pattern pattern = Pattern.compile("(@[\\u4e00-\\u9fa5\\w\\-]+)|\\[[\u4e00-\u9fa5]+\\]");
		Matcher matcher = pattern.matcher(msgContent);
		SpannableStringBuilder ss = new SpannableStringBuilder(msgContent);
		while(matcher.find()) {
			String str = matcher.group();
			if(!str.startsWith("[")) {
				if(str.startsWith("@")) {
					MyClickableSpan clickSpan = new MyClickableSpan(str, ContentType.TYPE_AT, context);
					ss.setSpan(clickSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				
			}
		}
		tv.setText(ss);
	}

	public static class MyClickableSpan extends ClickableSpan {

		/**
		 * Set true at the start of every span click and cleared 100 ms later by a Handler on the
		 * clicking thread's Looper, so other code can tell a tap was just taken by a span.
		 */
		public static boolean isWordClicked = false;
		
		String value;
		ContentType type;
		Context context;
		Weibo weibo;
		
		public MyClickableSpan(String value, ContentType type, Context context) {
			this.value = value;
			this.type = type;
			this.context = context;
		}
		
		public MyClickableSpan(String value, ContentType type, Context context, Weibo weibo) {
			this.value = value;
			this.type = type;
			this.context = context;
			this.weibo = weibo;
		}
		
		@Override
		public void onClick(View widget) {
			isWordClicked = true;
			switch (type) {
			case TYPE_AT:
				App.Logger.e("aaaatttt", "at");
				Intent i = new Intent(context, UserInfoAct.class);
				// Drops the leading @, e.g. "@alice" becomes "alice".
				String uname = value.substring(1, value.length());
				i.putExtra(UserInfoAct.KEY_USER_NAME, uname);
				// context is cast to Activity here, so spans must be built with an Activity
				// context or the click fails.
				ActivityUtil.startActivity((Activity)context, i);
				break;
			case TYPE_TOPIC:
				Intent topicIntent;
				// A post whose rel type is 8 opens the group topic feed keyed by its relevancy;
				// any other opens the topic feed keyed by company id. The topic value passed on
				// keeps its # marks.
				if(weibo.getRelType() == 8) {
					topicIntent = new Intent(context, TopicGroupWeiboAct.class);
					topicIntent.putExtra(TopicGroupWeiboAct.KEY_TOPIC, value);
					topicIntent.putExtra(TopicGroupWeiboAct.KEY_GROUP_ID, weibo.getRevelancy());
				}else{
					topicIntent = new Intent(context, TopicWeiboAct.class);
					topicIntent.putExtra(TopicWeiboAct.KEY_TOPIC, value);
					topicIntent.putExtra(TopicWeiboAct.KEY_ORG_ID, weibo.getCompanyId());
				}
				ActivityUtil.startActivity((Activity)context, topicIntent);
				break;
			case TYPE_URL:
				Intent targetIntent = new Intent(context, WebAct.class);
				// The matched URL text goes to WebAct unchanged.
				targetIntent.putExtra("url", value);
				ActivityUtil.startActivity((Activity)context, targetIntent);
				break;
			default:
				break;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isWordClicked = false;
				}
			}, 100);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Same colour as setWeiboContent, plus an underline to show the span is tappable.
			ds.setColor(Color.argb(0xff, 0xbd, 0x12, 0x00));
			ds.setUnderlineText(true);
		}

	}
}
