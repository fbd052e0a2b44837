/*
 * Shared base for business classes, holding default page sizes.
 */
package cn.obdara.biz;

public class BaseBiz {
	
	public static final int DEFAULT_PAGE_COUNT = 20;
	public static final int DEFAULT_PAGE_COUNT_10 = 10;
}
