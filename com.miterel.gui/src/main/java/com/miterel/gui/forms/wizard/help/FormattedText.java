/*
 * Parsed welcome text: an ordered list of sections, each with a title, id, markup body and
 * collapsable flag.
 */
package com.miterel.gui.forms.wizard.help;

import java.util.ArrayList;
import java.util.List;

public class FormattedText {

	public static class Section {
		String name;
		String id;
		String data;
		
		boolean collapsable;
	}

	List<Section> sections = new ArrayList<Section>();
	
}
