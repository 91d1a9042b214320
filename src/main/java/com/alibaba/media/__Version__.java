package com.alibaba.media;

/**
 * <b>DO NOT USE THIS CLASS DIRECTLY</b>
 */
public interface __Version__ {
	/**
	 * Interface fields are implicitly public static final, so these are read as constants and
	 * never set.
	 */
	String SDK_VERSION = "1.2.7";
	String SDK_TYPE = "JAVA";
}
