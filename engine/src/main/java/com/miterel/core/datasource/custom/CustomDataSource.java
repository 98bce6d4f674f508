package com.miterel.core.datasource.custom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import com.miterel.commons.utils.MiscUtils;
import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;

/**
 * Writes a text file from templates: the header, the body once a captured row, then the footer, in the chosen
 * encoding; appends to the file when set. In the templates, <code>$data["field"]</code> is the row's value of that
 * field (a field's name, else a capture's name), <code>${name}</code> a variable (ProjectName, AgentName, a
 * parameter...).
 */
public class CustomDataSource extends AbstractDatasource {

	private static final Pattern DATA = Pattern.compile("\\$data\\[\\s*[\"']([^\"']*)[\"']\\s*\\]");

	private boolean append;
	private String outputFileName;
	private String encoding;
	private String headerTemplate;
	private String bodyTemplate;
	private String footerTemplate;
	private transient Writer writer;
	private transient File file;

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getHeaderTemplate() {
		return headerTemplate;
	}

	public void setHeaderTemplate(String headerTemplate) {
		this.headerTemplate = headerTemplate;
	}

	public String getBodyTemplate() {
		return bodyTemplate;
	}

	public void setBodyTemplate(String bodyTemplate) {
		this.bodyTemplate = bodyTemplate;
	}

	public String getFooterTemplate() {
		return footerTemplate;
	}

	public void setFooterTemplate(String footerTemplate) {
		this.footerTemplate = footerTemplate;
	}

	/**
	 * @return the live list of fields
	 */
	public List<IDataSourceField> getFieldsLive() {
		return getFields();
	}

	@Override
	public synchronized void runStarted(AgentContext context) throws Exception {
		close();
		file = outputFile(context, StringUtils.defaultIfEmpty(outputFileName, "${ProjectName}.txt"));
		writer = new OutputStreamWriter(new FileOutputStream(file, append), MiscUtils.getEncodingOrDefault(encoding));
		write(headerTemplate, null, context);
	}

	@Override
	public synchronized void rowReady(AgentContext context, DataSet.Row row) throws Exception {
		write(bodyTemplate, row, context);
	}

	@Override
	public synchronized void runFinished(AgentContext context, AgentStatInfo info) throws Exception {
		if (writer != null) {
			write(footerTemplate, null, context);
			close();
			reportFile(info, file);
		}
	}

	private void close() throws IOException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	private void write(String template, DataSet.Row row, AgentContext context) throws IOException {
		if (writer == null || StringUtils.isEmpty(template)) {
			return;
		}
		Matcher m = DATA.matcher(expand(template, variables(context)));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(StringUtils.defaultString(row == null ? null : value(row,
					m.group(1)))));
		}
		m.appendTail(sb);
		writer.write(sb.toString());
		writer.flush();
	}

	private String value(DataSet.Row row, String name) {
		IDataSourceField field = getFieldByName(name);
		ICaptureItem capture = field == null ? null : field.getCapture();
		for (int i = 0; capture == null && i < row.getData().length; i++) {
			ICaptureItem c = row.getData()[i].getCapture();
			capture = c != null && StringUtils.equalsIgnoreCase(c.getName(), name) ? c : null;
		}
		IData data = data(row, capture);
		return text(data);
	}
}
