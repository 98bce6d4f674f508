package com.miterel.core.datasource.rss;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.capture.DataSet;
import com.rometools.rome.feed.WireFeed;
import com.rometools.rome.feed.rss.Channel;
import com.rometools.rome.feed.rss.TextInput;
import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndContentImpl;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndEntryImpl;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.feed.synd.SyndFeedImpl;
import com.rometools.rome.feed.synd.SyndImage;
import com.rometools.rome.feed.synd.SyndImageImpl;
import com.rometools.rome.io.WireFeedOutput;

/**
 * Writes the run's rows as a feed (ROME): the channel, image and text input from the first row or the masks, one
 * item a row.
 */
public class RSSDataSource extends AbstractDatasource {

	public static final String[] FIELD_NAMES = { "channelTitle", "channelLink", "channelDescription", "channelPubDate",
			"channelLanguage", "channelCopyright", "itemTitle", "itemLink", "itemDescription", "itemPublishDate",
			"imageURL", "imageTitle", "imageLink", "inputTitle", "inputDescription", "inputName", "inputLink" };

	private String rssType = SyndFeedType.RSS_20.getCode();
	private String outputFileName = "${OutputDataFolder}/${ProjectName}.rss";
	private transient List<DataSet.Row> rows;

	public RSSDataSource() {
		List<IDataSourceField> fields = new ArrayList<IDataSourceField>();
		for (String name : FIELD_NAMES) {
			fields.add(new RSSDataSourceField(name));
		}
		setFields(fields);
	}

	public String getRssType() {
		return rssType;
	}

	public void setRssType(String rssType) {
		this.rssType = rssType;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	@Override
	public IDataSourceField getFieldByName(String name) {
		IDataSourceField field = super.getFieldByName(name);
		if (field == null) {
			field = new RSSDataSourceField(name);
			getFields().add(field);
		}
		return field;
	}

	@Override
	public synchronized void runStarted(AgentContext context) throws Exception {
		rows = new ArrayList<DataSet.Row>();
	}

	@Override
	public synchronized void rowReady(AgentContext context, DataSet.Row row) throws Exception {
		if (rows != null) {
			rows.add(row);
		}
	}

	@Override
	public synchronized void runFinished(AgentContext context, AgentStatInfo info) throws Exception {
		if (rows == null) {
			return;
		}
		Map<String, String> vars = variables(context);
		DataSet.Row first = rows.isEmpty() ? null : rows.get(0);
		SyndFeed feed = new SyndFeedImpl();
		feed.setFeedType(SyndFeedType.fromCode(rssType).getCode());
		feed.setTitle(StringUtils.defaultIfEmpty(value("channelTitle", first, vars), context.getAgent().getName()));
		feed.setLink(StringUtils.defaultIfEmpty(value("channelLink", first, vars), "http://localhost/"));
		feed.setDescription(StringUtils.defaultIfEmpty(value("channelDescription", first, vars), feed.getTitle()));
		feed.setPublishedDate(date("channelPubDate", first, vars));
		feed.setLanguage(StringUtils.trimToNull(value("channelLanguage", first, vars)));
		feed.setCopyright(StringUtils.trimToNull(value("channelCopyright", first, vars)));
		String imageUrl = value("imageURL", first, vars);
		if (StringUtils.isNotBlank(imageUrl)) {
			SyndImage image = new SyndImageImpl();
			image.setUrl(imageUrl);
			image.setTitle(StringUtils.defaultIfEmpty(value("imageTitle", first, vars), feed.getTitle()));
			image.setLink(StringUtils.defaultIfEmpty(value("imageLink", first, vars), feed.getLink()));
			feed.setImage(image);
		}
		List<SyndEntry> entries = new ArrayList<SyndEntry>();
		for (DataSet.Row row : rows) {
			SyndEntry entry = new SyndEntryImpl();
			entry.setTitle(value("itemTitle", row, vars));
			entry.setLink(StringUtils.trimToNull(value("itemLink", row, vars)));
			SyndContent description = new SyndContentImpl();
			description.setType("text/html");
			description.setValue(value("itemDescription", row, vars));
			entry.setDescription(description);
			entry.setPublishedDate(date("itemPublishDate", row, vars));
			entries.add(entry);
		}
		feed.setEntries(entries);
		WireFeed wire = feed.createWireFeed();
		String inputName = value("inputName", first, vars);
		if (wire instanceof Channel && StringUtils.isNotBlank(inputName)) {
			TextInput input = new TextInput();
			input.setName(inputName);
			input.setTitle(StringUtils.defaultString(value("inputTitle", first, vars)));
			input.setDescription(StringUtils.defaultString(value("inputDescription", first, vars)));
			input.setLink(StringUtils.defaultString(value("inputLink", first, vars)));
			((Channel) wire).setTextInput(input);
		}
		File file = outputFile(context, StringUtils.defaultIfEmpty(outputFileName, "${ProjectName}.rss"));
		new WireFeedOutput().output(wire, file);
		rows = null;
		reportFile(info, file);
	}

	/**
	 * @return the field's value: the row's value of its capture, else its mask with the variables in it; a mask such
	 *         as "&lt;Enter ...&gt;" gives nothing
	 */
	private String value(String name, DataSet.Row row, Map<String, String> vars) {
		RSSDataSourceField field = (RSSDataSourceField) getFieldByName(name);
		if (field.getCapture() != null) {
			return row == null ? null : text(data(row, field.getCapture()));
		}
		String mask = StringUtils.trimToEmpty(field.getMask());
		return mask.startsWith("<") && mask.endsWith(">") ? null : expand(mask, vars);
	}

	private Date date(String name, DataSet.Row row, Map<String, String> vars) {
		RSSDataSourceField field = (RSSDataSourceField) getFieldByName(name);
		String mask = StringUtils.trimToEmpty(field.getMask());
		if (field.getCapture() == null) {
			return "<current>".equalsIgnoreCase(mask) ? new Date() : null;
		}
		String text = StringUtils.trimToNull(row == null ? null : text(data(row, field.getCapture())));
		if (text == null) {
			return null;
		}
		List<DateFormat> formats = new ArrayList<DateFormat>();
		if (mask.length() > 0 && !mask.startsWith("<")) {
			try {
				formats.add(new SimpleDateFormat(mask, Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				// not a date format
			}
		}
		Collections.addAll(formats, new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
				new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH), DateFormat.getDateInstance());
		for (DateFormat format : formats) {
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// the next one
			}
		}
		return null;
	}
}
