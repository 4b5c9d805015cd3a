/*
 * Classifies file extensions into pictures, audio, video, office documents and courseware using
 * fixed lists. The picture, audio and video checks also accept a full file name and compare
 * case-insensitively. The other checks expect a bare extension only.
 */
package net.cylalix.app.upload;

import net.cylalix.app.utils.EmptyUtils;

public class MediaUtils {
	// check file type
	public static boolean isSupportPic(String extName) {
		// A name with dots is reduced to the text after its last dot; "a.tar.JPG" becomes "JPG",
		// which matches "jpg". "file." becomes "file" because split drops trailing empty strings,
		// so it is not accepted.
		if (!EmptyUtils.isEmpty(extName) && extName.contains(".")) {
			String[] spNames = extName.split("\\.");
			extName = spNames[spNames.length - 1];
		}
		if ("jpg".equalsIgnoreCase(extName) || "png".equalsIgnoreCase(extName)
				|| "bmp".equalsIgnoreCase(extName)
				|| "jpeg".equalsIgnoreCase(extName)
				|| "gif".equalsIgnoreCase(extName)
				|| "tiff".equalsIgnoreCase(extName)
				|| "webp".equalsIgnoreCase(extName)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSupportAudio(String extName) {
		if (!EmptyUtils.isEmpty(extName) && extName.contains(".")) {
			String[] spNames = extName.split("\\.");
			extName = spNames[spNames.length - 1];
		}
		if ("mp3".equalsIgnoreCase(extName) || "wma".equalsIgnoreCase(extName)
				|| "flac".equalsIgnoreCase(extName)
				|| "m4a".equalsIgnoreCase(extName)
				|| "ape".equalsIgnoreCase(extName)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSupportVideo(String extName) {
		if (!EmptyUtils.isEmpty(extName) && extName.contains(".")) {
			String[] spNames = extName.split("\\.");
			extName = spNames[spNames.length - 1];
		}
		if ("mp4".equalsIgnoreCase(extName) || "3gp".equalsIgnoreCase(extName)
				|| "rmvb".equalsIgnoreCase(extName)
				|| "rm".equalsIgnoreCase(extName)
				|| "avi".equalsIgnoreCase(extName)
				|| "flash".equalsIgnoreCase(extName)
				|| "flv".equalsIgnoreCase(extName)
				|| "swf".equalsIgnoreCase(extName)
				|| "asf".equalsIgnoreCase(extName)
				|| "divx".equalsIgnoreCase(extName)
				|| "mpg".equalsIgnoreCase(extName)
				|| "mpeg".equalsIgnoreCase(extName)
				|| "mpe".equalsIgnoreCase(extName)
				|| "wmv".equalsIgnoreCase(extName)
				|| "mkv".equalsIgnoreCase(extName)
				|| "vob".equalsIgnoreCase(extName)
				|| "mov".equalsIgnoreCase(extName)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Exact bare extension only, ignoring case; "clip.swf" does not match because no dot stripping
	 * is done here.
	 */
	public static boolean isNoSupportVideoPlay(String extName){
		if("swf".equalsIgnoreCase(extName)){
			return true;
		}
		return false;
	}

	public static boolean isSupportOffice(String extName) {
		// Case-sensitive and without dot stripping, so "PDF" or "report.pdf" returns false.
		if ("ppt".equals(extName)
				|| "pptx".equals(extName)
				|| "doc".equals(extName)
				|| "docx".equals(extName) || "xls".equals(extName)
				|| "xlsx".equals(extName) || "pdf".equals(extName)
				|| "txt".equals(extName)) {
			return true;
		} else {
			return false;
		}
	}
	/*
	 * 课件
	 */
	public static boolean isSupportCourseware(String extName){
		// Bare extension only, compared ignoring case.
		if("tir".equalsIgnoreCase(extName)){
			return true;
		}
		return false;
	}
}
