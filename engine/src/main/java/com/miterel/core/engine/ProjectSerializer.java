package com.miterel.core.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import com.miterel.core.SerializerException;
import com.miterel.core.engine.patterns.DataPattern;
import com.miterel.core.engine.patterns.DataPatternField;
import com.miterel.core.engine.patterns.NextPagePattern;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statemachine.StateLink;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.core.engine.statements.ClickNodeStatement;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PaginatorStatement;
import com.miterel.core.engine.statements.PatternIterator;
import com.miterel.core.engine.statements.SpecialCaptureStatement;
import com.miterel.core.engine.statements.UserInputStatement;
import com.miterel.core.engine.statements.iterators.ListItem;
import com.miterel.core.engine.statements.iterators.ListIterator;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.MXParserDriver;

/**
 * Reads and writes project files (<code>*.zws</code>): XStream XML in UTF-8. Project and agent ids are saved, so they
 * stay the same across loads; session ids are not.
 */
public class ProjectSerializer {

	private final XStream stream;

	public ProjectSerializer() {
		// MXParser directly: the pull parser factory finds no parser through OSGi class loaders
		stream = new XStream(new MXParserDriver());
		stream.setClassLoader(ProjectSerializer.class.getClassLoader());
		stream.allowTypesByWildcard(new String[] { "com.miterel.core.**" });
		Class<?>[] aliased = { Project.class, ProjectFolder.class, Agent.class, Script.class, UrlItem.class,
				InitState.class, PageState.class, StateLink.class, DataPattern.class, DataPatternField.class,
				NextPagePattern.class, BlockStatement.class, LoopStatement.class, PatternIterator.class,
				ListIterator.class, ListItem.class, LoadPageStatement.class, ClickNodeStatement.class,
				CaptureBlockStatement.class, CaptureStatement.class, SpecialCaptureStatement.class,
				UserInputStatement.class, PaginatorStatement.class };
		for (Class<?> clazz : aliased) {
			String name = clazz.getSimpleName();
			stream.alias(Character.toLowerCase(name.charAt(0)) + name.substring(1), clazz);
		}
	}

	public Project load(String path) throws SerializerException {
		try {
			InputStream in = new FileInputStream(path);
			try {
				Project project = load(in);
				project.setCurrentProjectPath(new File(path).getAbsolutePath());
				return project;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new SerializerException("Cannot read the project " + path, e);
		}
	}

	public Project load(URL url) throws SerializerException {
		try {
			InputStream in = url.openStream();
			try {
				Project project = load(in);
				if ("file".equals(url.getProtocol())) {
					project.setCurrentProjectPath(new File(url.toURI()).getAbsolutePath());
				}
				return project;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new SerializerException("Cannot read the project " + url, e);
		}
	}

	public Project load(InputStream in) throws SerializerException {
		try {
			return (Project) stream.fromXML(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			throw new SerializerException("Not a project file", e);
		}
	}

	public void save(Project project, OutputStream out) throws SerializerException {
		try {
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			stream.toXML(project, writer);
			writer.flush();
		} catch (Exception e) {
			throw new SerializerException("Cannot write the project " + project.getName(), e);
		}
	}

	public void save(Project project, String path) throws SerializerException {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				save(project, out);
			} finally {
				out.close();
			}
			project.setCurrentProjectPath(new File(path).getAbsolutePath());
		} catch (IOException e) {
			throw new SerializerException("Cannot write the project " + path, e);
		}
	}
}
