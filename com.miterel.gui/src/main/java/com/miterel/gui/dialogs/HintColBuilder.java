/*
 * Fluent builder for a single hint column: it gathers cells, a width and an optional border, and
 * build() copies them into a new Hint.Col.
 */
package com.miterel.gui.dialogs;

import com.google.common.collect.Lists;

import java.util.List;

public class HintColBuilder {
	private List<Hint.Cell> cells = Lists.newArrayList();
	private int width;
	private Boolean border;

	/**
	 * A null border leaves the cell's border null, so the cell inherits the column or hint
	 * default. The shorter overloads pass span 1 and/or a null border.
	 */
	public HintColBuilder addCell(String text, int span, Boolean border) {
		Hint.Cell cell = new Hint.Cell();
		cell.text = text;
		cell.span = span;
		cells.add(cell);
		if(border != null){
			cell.setBorder(border.booleanValue());
		}
		return this;
	}

	public HintColBuilder addCell(String text) {
		addCell(text, 1, null);
		return this;
	}

	public HintColBuilder addCell(String text, int span) {
		addCell(text, span, null);
		return this;
	}

	public HintColBuilder addCell(String text, boolean border) {
		addCell(text, 1, border);
		return this;
	}

	public Hint.Col build() {
		Hint.Col col = new Hint.Col();
		col.width = width;
		col.cells.addAll(cells);
		col.border = border;
		return col;
	}

	public HintColBuilder setWidth(int width) {
		this.width = width;
		return this;
	}

	/**
	 * Null lets the column fall back to the hint-wide border.
	 */
	public HintColBuilder setBorder(Boolean b) {
		this.border = b;
		return this;
	}
	

}
