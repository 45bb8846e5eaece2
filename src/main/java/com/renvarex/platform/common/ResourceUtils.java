/*
 * Resolves resource ids by name at run time within the context's own package, so code can refer to
 * layouts, strings and other resources without compiled R constants. Each typed helper passes its
 * resource type to getIdentifier.
 */
package com.renvarex.platform.common;

import android.content.Context;

/**
 * 按名称查找应用包内的资源
 */
public class ResourceUtils {

	private static int getIdentifier(Context context, String name, String type) {
		// Android's getIdentifier returns 0 when no resource of that name and type exists, so a
		// misspelled name gives 0 rather than an exception.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}
}
