/*
 * Plain data holder for a hint dialog: columns of cells with optional border overrides, plus
 * images, title, message, background flags and a size in characters, filled in by the builders in
 * this package.
 */
package com.miterel.gui.dialogs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class Hint {

	static public final class Cell {
		int span;
		String text;
		Boolean border;

		public void setBorder(boolean b) {
			border = b;
		}
	}

	static public final class Col {
		List<Cell> cells = Lists.newArrayList();
		int width;
		Boolean border;

	}

	List<Col> cols = Lists.newArrayList();
	Map<String, Image> images = Maps.newHashMap();
	boolean border;
	boolean windowBackground;
	boolean expandColor;
	String title;
	String message;

	/**
	 * size
	 */
	int heightInChars = 30;
	int widthInChars = 100;

	/**
	 * True for zero or one column and whenever all widths match; widths 10, 10, 20 return false at
	 * the third column.
	 */
	public boolean isEqualsColumns() {
		int w = -1;
		for (Col c : cols) {
			if (w != -1 && c.width != w) {
				return false;
			}
			w = c.width;
		}
		return true;
	}

}
