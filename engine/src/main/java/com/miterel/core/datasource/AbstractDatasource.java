package com.miterel.core.datasource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.IProjectItem;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.capture.TextData;

/**
 * A data source of an agent. A run of that agent calls {@link #runStarted}, then {@link #rowReady} for each captured
 * row, then {@link #runFinished}, where a data source that wrote a file reports it as a {@link StatinfoResource}.
 */
public abstract class AbstractDatasource implements IDatasource {

	private String name;
	private String description;
	private Agent agent;
	private IProjectItem parent;
	private List<IDataSourceField> fields = new ArrayList<IDataSourceField>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public IProjectItem getParent() {
		return parent;
	}

	public void setParent(IProjectItem parent) {
		this.parent = parent;
	}

	public List<IDataSourceField> getFields() {
		return fields;
	}

	public void setFields(List<? extends IDataSourceField> fields) {
		this.fields = new ArrayList<IDataSourceField>(fields);
	}

	/**
	 * @return the field of that name (ignoring case), null when there is none
	 */
	public IDataSourceField getFieldByName(String name) {
		for (IDataSourceField field : fields) {
			if (StringUtils.equalsIgnoreCase(field.getName(), name)) {
				return field;
			}
		}
		return null;
	}

	public void runStarted(AgentContext context) throws Exception {
	}

	public void rowReady(AgentContext context, DataSet.Row row) throws Exception {
	}

	public void runFinished(AgentContext context, AgentStatInfo info) throws Exception {
	}

	/**
	 * @return the capture's value in the row (a capture of the same name counts), null when the row has none
	 */
	public static IData data(DataSet.Row row, ICaptureItem capture) {
		if (capture == null) {
			return null;
		}
		IData data = row.getData(capture);
		for (int i = 0; data == null && i < row.getData().length; i++) {
			ICaptureItem c = row.getData()[i].getCapture();
			if (c != null && StringUtils.equalsIgnoreCase(c.getName(), capture.getName())) {
				data = row.getData()[i];
			}
		}
		return data;
	}

	public static String text(IData data) {
		return data == null ? null : data instanceof TextData ? ((TextData) data).getText() : data.getDataPreview();
	}

	/**
	 * @return the values of the variables that output file names and masks may use: OutputDataFolder, ProjectName,
	 *         AgentName and the run's parameters
	 */
	protected Map<String, String> variables(AgentContext context) {
		Map<String, String> vars = new HashMap<String, String>(context.getParameters());
		Agent a = context.getAgent();
		vars.put("AgentName", a.getName());
		vars.put("ProjectName", a.getProject() == null ? "project" : a.getProject().getName());
		vars.put("OutputDataFolder", getOutputDataFolder(a).getPath());
		return vars;
	}

	/**
	 * @return the folder for output files: the system property "miterel.output.folder", else the project file's
	 *         folder, else the working folder
	 */
	public static File getOutputDataFolder(Agent agent) {
		String folder = System.getProperty("miterel.output.folder");
		if (folder == null && agent.getProject() != null && agent.getProject().getCurrentProjectPath() != null) {
			folder = new File(agent.getProject().getCurrentProjectPath()).getAbsoluteFile().getParent();
		}
		return new File(StringUtils.defaultIfEmpty(folder, System.getProperty("user.dir")));
	}

	/**
	 * Replaces each <code>${name}</code> with the variable's value (names match ignoring case; unknown ones give "").
	 */
	public static String expand(String text, Map<String, String> vars) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int start;
		while ((start = text.indexOf("${", pos)) >= 0 && text.indexOf('}', start) > 0) {
			int end = text.indexOf('}', start);
			String name = text.substring(start + 2, end).trim();
			String value = vars.get(name);
			for (Map.Entry<String, String> e : vars.entrySet()) {
				value = value == null && e.getKey().equalsIgnoreCase(name) ? e.getValue() : value;
			}
			sb.append(text, pos, start).append(StringUtils.defaultString(value));
			pos = end + 1;
		}
		return sb.append(text.substring(pos)).toString();
	}

	/**
	 * @return the output file that the (expanded) name gives, relative names under the output data folder
	 */
	protected File outputFile(AgentContext context, String fileName) {
		File file = new File(expand(StringUtils.defaultString(fileName), variables(context)));
		if (!file.isAbsolute()) {
			file = new File(getOutputDataFolder(context.getAgent()), file.getPath());
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	protected static void reportFile(AgentStatInfo info, File file) {
		info.addResource(new StatinfoResource(StatinfoResource.FILE_NAME, file.getAbsolutePath()));
	}

	@Override
	public String toString() {
		return name;
	}
}
