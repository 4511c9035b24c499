/*
 * Caches typefaces loaded from asset font files, keyed by file name, in one process-wide instance.
 * load tries the given context's assets first, then the host context's assets from ChatPlugin, and
 * stores a typeface only if one of them succeeds. get only reads the cache, so it returns null for
 * a name until load has succeeded for it.
 */
package com.lanvelor.chat.ui.lib.font;

import android.content.Context;
import android.graphics.Typeface;

import com.lanvelor.chat.ui.lib.ChatPlugin;

import java.util.HashMap;
import java.util.Map;

public class TypefaceHolder {

	private final Map<String, Typeface> mFontMap = new HashMap<String, Typeface>();

	private static TypefaceHolder instance;
	public static TypefaceHolder getInstance() {
		if(instance == null) {
			synchronized (TypefaceHolder.class) {
				if(instance == null) {
					instance = new TypefaceHolder();
				}
			}
		}
		return instance;
	}

	private TypefaceHolder() {
		init();
	}

	/**
	 * The context is ignored, so one file name shares a single entry across all contexts.
	 */
	private String getKey(Context pContext, String pAssetsFontFileName) {
		return "" + pAssetsFontFileName;
	}

	private void init() {
		mFontMap.clear();
	}

	public Typeface get(Context pContext, String pAssetsFontFileName) {
		return pAssetsFontFileName == null ? null : mFontMap.get(getKey(pContext, pAssetsFontFileName));
	}

	public void load(Context pContext, String pAssetsFontFileName) {
		Typeface typeface = get(pContext, pAssetsFontFileName);
		// Null or blank names and names already cached are skipped. Load errors are swallowed, so
		// a missing font leaves nothing cached and the next load tries again.
		if (typeface == null && pAssetsFontFileName != null && pAssetsFontFileName.trim().length() > 0) {
			try {
				typeface = Typeface.createFromAsset(pContext.getAssets(), pAssetsFontFileName);
			} catch (Exception e) {
			}
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(ChatPlugin.getInstance().getHostContext(pContext).getAssets(), pAssetsFontFileName);
				} catch (Exception e) {
				}
			}
			if (typeface != null) {
				mFontMap.put(getKey(pContext, pAssetsFontFileName), typeface);
			}
		}
	}


}
