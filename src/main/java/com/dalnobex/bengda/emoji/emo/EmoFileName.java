/*
 * Converts emoticon file names between the name.ext form and the name_ext form, and reads the
 * number and image type out of the underscore form. Each conversion splits at the last separator
 * only, and a name with no separator, or one at the end, is returned unchanged.
 */
package com.dalnobex.bengda.emoji.emo;

/**
 * 
 * 表情文件命名规范格式
 * {表情编号_表情类型}.{文件包括表情缩略图的文件名，文件夹名_表情类型}.{原始}
 * 例如：
 * 	61_gif	61.gif
 *  223_png	223表示表情编号，png表示表情类型		原文件
 *  	223.png		原文件
 *  	223.gif
 *  plane_png 飞机图标
 *  表情类型	 png gif
 *  表情名称 	 引入"_"代替"."
 */
public class EmoFileName {
	private static final String sep = "_";
	private static final String f_sep = ".";

	public static final String PNG = "png";
	public static final String GIF = "gif";

	public static final int type_png = 1;
	public static final int type_gif = 2;

	/**
	 * Example: 223.png becomes 223_png, and a.b.png becomes a.b_png.
	 */
	public static String nameFile(String fileName) {
		int i = fileName.lastIndexOf(f_sep);
		if (i != -1 && i != (fileName.length() - 1)) {
			String pre = fileName.substring(0, i);
			String suf = fileName.substring(i + 1);
			fileName = pre + sep + suf;
		}
		return fileName;
	}

	/**
	 * Inverse of nameFile: 223_png becomes 223.png.
	 */
	public static String fileName(String nameFile) {
		int i = nameFile.lastIndexOf(sep);
		if (i != -1 && i != (nameFile.length() - 1)) {
			String pre = nameFile.substring(0, i);
			String suf = nameFile.substring(i + 1);
			nameFile = pre + f_sep + suf;
		}
		return nameFile;
	}

	// 飞机键
	private static final String THUMB_FILE = "plane_png";

	public static String getThumbFileName(String dirName) {
		return THUMB_FILE;
	}

	/**
	 * The suffix keeps its underscore and follows a digits pattern, so 223_png matches and
	 * plane_png does not.
	 */
	public static boolean isEmoFile(String name, String nameSuffix) {
		int i = name.lastIndexOf(sep);
		if (i != -1) {
			String suffix = name.substring(i);
			String emoReg = "\\d+" + suffix;
			return name.matches(emoReg);
		}

		return false;
	}

	/**
	 * 223_png gives 223 and a name without an underscore gives 0; a non-numeric prefix makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public static int getEmoFileNum(String name) {
		int i = name.lastIndexOf(sep);
		if (i != -1) {
			String num = name.substring(0, i);
			return Integer.valueOf(num);
		}
		return 0;
	}

	/**
	 * The type is compared case-insensitively, so 61_GIF gives type_gif; any other type gives 0.
	 */
	public static int getEmoType(String name) {

		int i = name.lastIndexOf(sep);
		if (i != -1 && i != (name.length() - 1)) {
			String type = name.substring(name.lastIndexOf(sep) + 1);
			if (PNG.equalsIgnoreCase(type))
				return type_png;
			if (GIF.equalsIgnoreCase(type))
				return type_gif;
		}
		return 0;
	}

	/**
	 * Replaces the last png: 223_png with type_png becomes 223_gif. Any other type, or no png in
	 * the name, returns just gif.
	 */
	public static String transGif(String png, int pngType) {
		if (pngType == type_png) {
			int i = png.lastIndexOf(PNG);
			if (i != -1) {
				return png.substring(0, i) + GIF;
			}
		}
		return GIF;
	}
}
