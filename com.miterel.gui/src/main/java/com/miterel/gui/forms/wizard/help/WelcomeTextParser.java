/*
 * Shared parser that turns welcome text into sections. The input is split at every '@'. A chunk
 * starting with '[' is a header "[Name] key=value, ...", with id and collapsable matched
 * case-insensitively. The next non-blank chunk becomes that header's stripped body and completes
 * the section. Example: "@[Intro] id=a@Hello@" yields one section named Intro with id a and body
 * Hello.
 */
package com.miterel.gui.forms.wizard.help;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class WelcomeTextParser {
	
	private static WelcomeTextParser instance = new WelcomeTextParser();
	
	public static WelcomeTextParser getInstance() {
		return instance;
	}
	
	public FormattedText parse(InputStream is) {
		FormattedText rv = new FormattedText();
		
		FormattedText.Section section = null;
		
		String text = null;
		
		try {
			// The stream is read as UTF-8 and closed; on a read error the result is null, not an
			// empty text.
			text = IOUtils.toString(is, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
		
		String[] lines = text.split("@");
		
		for (String l : lines) {
			if (StringUtils.isBlank(l)) {
				continue;
			}
			
			// A header must contain ']'. A header followed directly by another header is dropped.
			if (l.startsWith("[")) {
				section = new FormattedText.Section();
				int n = l.indexOf("]");
				section.name = l.substring(1, n);
				String props = l.substring(n + 1).trim();
				String[] pairs = props.split(",");
				for (String kv: pairs) {
					String[] keyAndValue = kv.trim().split("=");
					String k = keyAndValue[0].trim();
					if (k.equalsIgnoreCase("id")) {
						// A key with no '=' makes keyAndValue[1] out of range.
						section.id = keyAndValue[1];
					} else if (k.equalsIgnoreCase("collapsable")) {
						section.collapsable = keyAndValue[1].equalsIgnoreCase("true");
					}
				}
			} else {
				// Body chunks with no pending header are ignored.
				if (section == null) {
					continue;
				}
				
				section.data = StringUtils.strip(l);
				rv.sections.add(section);
				section = null;
			}
		}
		
		return rv;
	}
}
