/*
 * Describes one tab of the main screen as four references fixed at construction: a view id, a
 * background, a name and a fragment class. genTabItems builds the fixed list of home, messages, my
 * and find. List order is tab order, so moving an entry changes which fragment sits at each index.
 */
package cn.obdara.ui;

import cn.obdara.R;
import cn.obdara.ui.find.FindFragment;
import cn.obdara.ui.home.HomeFragment;
import cn.obdara.ui.message.MyMessageFragment;
import cn.obdara.ui.my.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of MainAct: its view in the main layout, background, name and fragment.
 */
public class TabItem {
	private int tabViewID;
	private int backgroundID;
	private int tabNameID;
	/**
	 * Stored as a Class, so building the list creates no fragment.
	 */
	private Class<?> tabFragmentClass;

	public TabItem(int tabViewID, int backgroundID, int tabNameID, Class<?> tabFragmentClass) {
		this.tabViewID = tabViewID;
		this.backgroundID = backgroundID;
		this.tabNameID = tabNameID;
		this.tabFragmentClass = tabFragmentClass;
	}

	/**
	 * MainAct opens item 0 first and casts it to HomeFragment, and takes item 1 as the message tab.
	 */
	public static List<TabItem> genTabItems() {
		List<TabItem> items = new ArrayList<TabItem>();
		// Each entry pairs a view id, selector drawable and name string with one fragment class,
		// and the four arguments must stay in constructor order.
		items.add(new TabItem(R.id.tv_tab_home, R.drawable.tab_home_selector, R.string.tab_home, HomeFragment.class));
		items.add(new TabItem(R.id.tv_tab_msg, R.drawable.tab_msg_selector, R.string.tab_msg, MyMessageFragment.class));
		items.add(new TabItem(R.id.tv_tab_my, R.drawable.tab_my_selector, R.string.tab_my, MyFragment.class));
		items.add(new TabItem(R.id.tv_tab_find, R.drawable.tab_find_selector, R.string.tab_find, FindFragment.class));
		return items;
	}

	public int getTabViewID() {
		return tabViewID;
	}

	public int getBackgroundID() {
		return backgroundID;
	}

	public int getTabNameID() {
		return tabNameID;
	}

	public Class<?> getTabFragmentClass() {
		return tabFragmentClass;
	}
}
