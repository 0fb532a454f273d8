/*
 * Tells whether a download response is a web page instead of the requested file, judged by its
 * Content-Type header.
 */
package com.evrotia.darlingclock.download;

/**
 * 检查下载响应的内容类型：文件下载得到的是网页（如需要登录的 Wi-Fi 返回的页面）时视为无效
 */
public class ContentTypeChecker {

	private static final String[] INVALID_TYPES = { "text/html", "text/vnd.wap.wml", "application/vnd.wap.xhtml+xml" };

	/**
	 * @param contentType 响应头 Content-Type，可为 null（未知类型按有效处理）
	 * @return true 内容是网页而不是要下载的文件
	 */
	public static boolean isInvalid(String contentType) {
		if (contentType == null) {
			return false;
		}
		// startsWith lets parameters follow, so "text/html; charset=utf-8" is still invalid.
		String type = contentType.trim().toLowerCase();
		for (String invalid : INVALID_TYPES) {
			if (type.startsWith(invalid)) {
				return true;
			}
		}
		return false;
	}
}
