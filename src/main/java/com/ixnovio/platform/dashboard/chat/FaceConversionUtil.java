/*
 * Loads the emoji list into one shared instance and serves two uses from it. getFileText parses
 * the file into emojiMap (code to drawable) and emojiLists (the panel's pages). The string methods
 * use emojiMap to lay face images over the codes in a text. They can run before loading, but then
 * no code is known and the text comes back with no faces.
 */
package com.ixnovio.platform.dashboard.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes in chat text and the faces they stand for. The raw file "emoji" holds one face a
 * line, "[code],name.png", name being the face's drawable. A code in a text is shown as its face
 * (an ImageSpan over the code, so the text itself keeps the code); the panel shows the faces in
 * pages of 20, each page padded with blank cells and ended by the delete key (3 rows of 7).
 */
public class FaceConversionUtil {

	private static final String TAG = "FaceConversionUtil";

	/** Faces on one page of the panel, before the delete key. */
	private static final int PAGE_SIZE = 20;

	/** Face size in units, scaled by the caller's scale. */
	private static final float FACE_SIZE = 32;

	/**
	 * A code is "[" followed by one or more characters other than brackets, then "]". "hi[smile]!"
	 * matches "[smile]", "[]" matches nothing, and in "[[a]" only "[a]" matches.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	/** Drawable id of each code. */
	private Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	/** The panel's pages. */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {

	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** A chat message with each known code shown as its face. */
	public SpannableString getExpressionString(Context context, String str, float scale) {
		return getFaceString(context, str, scale);
	}

	/** The input field's text with each known code shown as its face. */
	public SpannableString getEdittextString(Context context, String str, float scale) {
		return getFaceString(context, str, scale);
	}

	/** The code alone, shown as the face imgId. */
	public SpannableString addFace(Context context, int imgId, String spannableString, float scale) {
		// The span covers the whole string, so the string should be exactly one code; the face
		// replaces all of it on screen.
		SpannableString spannable = new SpannableString(spannableString);
		spannable.setSpan(getFaceSpan(context, imgId, scale), 0, spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Reads the faces from the raw file once, builds the pages, then sends what=1 to handler, on
	 * the handler's own thread.
	 */
	public void getFileText(Context context, Handler handler) {
		// A read happens only while the list is empty. If the file gave no usable face, the next
		// call reads it again. The handler is told in both cases.
		if (emojiLists.isEmpty()) {
			parseData(FileUtils.getEmojiFile(context), context);
		}
		handler.sendEmptyMessage(1);
	}

	private SpannableString getFaceString(Context context, String str, float scale) {
		// A null text is treated as empty. A code missing from emojiMap stays plain text.
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		Matcher matcher = CODE.matcher(spannable);
		while (matcher.find()) {
			Integer id = emojiMap.get(matcher.group());
			if (id != null) {
				spannable.setSpan(getFaceSpan(context, id, scale), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private ImageSpan getFaceSpan(Context context, int imgId, float scale) {
		Drawable drawable = context.getResources().getDrawable(imgId);
		// Faces are square: FACE_SIZE 32 with scale 1.5 gives 48 by 48 px. ALIGN_BOTTOM sets the
		// face on the bottom of the line rather than on its baseline.
		int size = (int) (FACE_SIZE * scale);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	private void parseData(List<String> data, Context context) {
		// When the file gives no content, both fields keep their earlier values.
		if (data == null) {
			return;
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		for (String line : data) {
			// Only the first two comma parts count. "[smile],smile.png" gives the code "[smile]"
			// and the drawable name "smile". A line with no comma is skipped.
			String[] text = line.trim().split(",");
			if (text.length < 2) {
				continue;
			}
			String fileName = text[1].trim();
			// The last extension is dropped only when the dot is not the first character, so
			// "a.b.png" becomes "a.b" and ".png" stays as it is.
			if (fileName.lastIndexOf(".") > 0) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			int resId = KNPlatformResource.getInstance().getDrawableResourceId(context, fileName);
			// A line whose drawable is not in the app is left out of both the map and the panel. A
			// repeated code keeps the later drawable in the map but shows twice in the panel.
			if (resId != 0) {
				ChatEmoji emoji = new ChatEmoji();
				emoji.setId(resId);
				emoji.setCharacter(text[0].trim());
				emojis.add(emoji);
				map.put(emoji.getCharacter(), resId);
			}
		}
		int deleteId = KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_face_del_icon");
		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		// Faces are cut into pages of 20. For 45 faces this gives pages of 20, 20 and 5, the last
		// padded with 15 blank cells, and each page then gets the delete key as cell 21. No faces
		// give no pages.
		for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(start, Math.min(start + PAGE_SIZE, emojis.size())));
			while (page.size() < PAGE_SIZE) {
				page.add(new ChatEmoji());
			}
			ChatEmoji delete = new ChatEmoji();
			delete.setId(deleteId);
			page.add(delete);
			pages.add(page);
		}
		KLog.d(TAG, "faces: " + emojis.size() + ", pages: " + pages.size());
		// Both fields are replaced only after every page is built.
		emojiMap = map;
		emojiLists = pages;
	}
}
