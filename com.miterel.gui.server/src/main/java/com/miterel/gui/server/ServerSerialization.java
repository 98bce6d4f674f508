/*
 * Loads and saves the server configuration object graph through a Serializer. The configuration,
 * group, task, scheduling, publisher and date classes are registered once, when the class is
 * initialized. Each instance owns its own Serializer, while the registration is static and shared.
 */
package com.miterel.gui.server;

import com.miterel.gui.server.core.impl.AgentTaskImp;
import com.miterel.gui.server.core.impl.ConfigurationImp;
import com.miterel.gui.server.core.impl.FTPPublisher;
import com.miterel.gui.server.core.impl.GroupImp;
import com.miterel.gui.server.core.impl.SDCron;
import com.miterel.gui.server.core.impl.SDDaily;
import com.miterel.gui.server.core.impl.SDMonthly;
import com.miterel.gui.server.core.impl.SDOneTimeOnly;
import com.miterel.gui.server.core.impl.SDWeekly;
import com.miterel.gui.server.core.scheduler.MyDate;
import com.miterel.gui.server.core.scheduler.SchedulingData;

import java.io.File;

public class ServerSerialization {

	private Serializer serializer;

	public ServerSerialization() {
		serializer = new Serializer();
	}

	static {
		// Runs before the first instance is created, so every load and save sees these classes
		// registered.
		Serializer.registerClass(ConfigurationImp.class);
		Serializer.registerClass(GroupImp.class);
		Serializer.registerClass(AgentTaskImp.class);

		Serializer.registerClass(SchedulingData.class);
		Serializer.registerClass(SDOneTimeOnly.class);
		Serializer.registerClass(SDDaily.class);
		Serializer.registerClass(SDWeekly.class);
		Serializer.registerClass(SDMonthly.class);
		Serializer.registerClass(SDCron.class);

		Serializer.registerClass(FTPPublisher.class);
		Serializer.registerClass(MyDate.class);
	}
	
	public ConfigurationImp loadConfiguration(File file) {
		// The loaded root object is cast, so a file whose root is of another type fails with
		// ClassCastException.
		return (ConfigurationImp) serializer.load(file);
	}

	public void saveConfiguration(ConfigurationImp data, File file) {
		serializer.save(data, file);
	}



}
