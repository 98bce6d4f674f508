package com.miterel.core.engine;

import java.io.InputStream;
import java.io.InputStreamReader;

import com.miterel.core.SerializerException;
import com.thoughtworks.xstream.XStream;

/**
 * Reads project files (<code>*.zws</code>): XStream XML.
 */
public class ProjectSerializer {

	private final XStream stream;

	public ProjectSerializer() {
		stream = new XStream();
		stream.setClassLoader(ProjectSerializer.class.getClassLoader());
		stream.allowTypesByWildcard(new String[] { "com.miterel.core.**" });
		stream.alias("project", Project.class);
		stream.alias("agent", Agent.class);
	}

	public Project load(InputStream in) throws SerializerException {
		try {
			return (Project) stream.fromXML(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			throw new SerializerException("Not a project file", e);
		}
	}
}
