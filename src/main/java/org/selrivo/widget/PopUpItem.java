/*
 * Mutable holder for one popup entry's label, tag and icon resource id, all public.
 */
package org.selrivo.widget;

/**
 * MyPopUpWindow 的一项：文字、回传的标记和图标（drawbleId 为 0 时不显示图标）。
 */
public class PopUpItem {
	public CharSequence title;
	public String tag;
	public int drawbleId;
}
