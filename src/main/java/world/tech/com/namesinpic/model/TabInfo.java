/*
 * Describes one tab: the fragment class it shows, its argument bundle, its label and its tag, all
 * of which can be replaced through setters. Equality and hashing use only the fragment class name.
 * Two tabs with the same fragment class are therefore equal and hash alike, whatever their text,
 * tag or arguments.
 */
package world.tech.com.namesinpic.model;

import android.os.Bundle;

public class TabInfo {
	
	private Class fragmentClass;
	private Bundle args;
	private String tabText;
	private String tabTag;
	
	public TabInfo(Class fragmentClass, final Bundle args, String tabText, String tabTag) {
		this.fragmentClass = fragmentClass;
		this.args = args;
		this.tabText = tabText;
		this.tabTag = tabTag;
	}
	
	public void setArgs(final Bundle args) {
		this.args = args;
	}
	
	public Bundle getArgs() {
		return args;
	}
	public Class getFragmentClass() {
		return fragmentClass;
	}
	public String getTabTag() {
		return tabTag;
	}
	public String getTabText() {
		return tabText;
	}
	
	public void setFragmentClass(Class fragmentClass) {
		this.fragmentClass = fragmentClass;
	}
	public void setTabTag(String tabTag) {
		this.tabTag = tabTag;
	}
	public void setTabText(String tabText) {
		this.tabText = tabText;
	}
	
	@Override
	public boolean equals(Object o) {
		// A null fragmentClass on either side throws NullPointerException.
		return o instanceof TabInfo && this.fragmentClass.getName().equals(((TabInfo) o).fragmentClass.getName());
	}
	
	@Override
	public int hashCode() {
		// Hashes the class name, the same key that equals compares.
		return this.fragmentClass.getName() != null ? this.fragmentClass.getName().hashCode() : 0;
	}
	
	@Override
	public String toString() {
		String s = "TabInfo{";
		// Only the fragment class is printed.
		s += "fragmentClass=" + this.fragmentClass;
		s += "}";
		return s;
	}
}
