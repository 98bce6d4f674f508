package com.miterel.commons.utils.csv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a delimited text file record by record. Fields may be quoted with '"' (a doubled quote stands for one, and a
 * quoted field may span lines). The file is read as ISO-8859-1.
 */
public class CsvReader {

	private final BufferedReader reader;
	private final char delimiter;
	private boolean trimWhitespace = true;
	private String[] headers = new String[0];
	private String[] values = new String[0];

	public CsvReader(String fileName) throws IOException {
		this(fileName, ',');
	}

	public CsvReader(String fileName, char delimiter) throws IOException {
		this.reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(fileName), Charset.forName("ISO-8859-1")));
		this.delimiter = delimiter;
	}

	public void setTrimWhitespace(boolean trimWhitespace) {
		this.trimWhitespace = trimWhitespace;
	}

	/**
	 * Reads the next record as the headers.
	 * 
	 * @return false at the end of the file
	 */
	public boolean readHeaders() throws IOException {
		boolean read = readRecord();
		headers = values;
		return read;
	}

	public String[] getHeaders() {
		return headers.clone();
	}

	/**
	 * Reads the next record; blank lines are skipped.
	 * 
	 * @return false at the end of the file
	 */
	public boolean readRecord() throws IOException {
		String line;
		do {
			line = reader.readLine();
			if (line == null) {
				values = new String[0];
				return false;
			}
		} while (line.length() == 0);
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		for (int i = 0;; i++) {
			if (i == line.length()) {
				if (quoted) {
					String next = reader.readLine();
					if (next != null) {
						field.append('\n');
						line = next;
						i = -1;
						continue;
					}
				}
				break;
			}
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					field.append(c);
				}
			} else if (c == '"' && field.toString().trim().length() == 0) {
				field.setLength(0);
				quoted = true;
				wasQuoted = true;
			} else if (c == delimiter) {
				fields.add(finish(field, wasQuoted));
				field.setLength(0);
				wasQuoted = false;
			} else {
				field.append(c);
			}
		}
		fields.add(finish(field, wasQuoted));
		values = fields.toArray(new String[fields.size()]);
		return true;
	}

	private String finish(StringBuilder field, boolean wasQuoted) {
		return trimWhitespace && !wasQuoted ? field.toString().trim() : field.toString();
	}

	public String[] getValues() {
		return values.clone();
	}

	public void close() {
		try {
			reader.close();
		} catch (IOException ignore) {
			// nothing more to read anyway
		}
	}
}
