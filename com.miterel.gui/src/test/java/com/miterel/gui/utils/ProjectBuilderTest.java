package com.miterel.gui.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IProjectItem;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectFolder;
import com.miterel.core.engine.TestSite;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Project-tree operations on the engine's sample project: adding items and folders, moving items, paths.
 */
public class ProjectBuilderTest {

	private Project project;

	@BeforeEach
	void sampleProject() throws Exception {
		TestSite site = new TestSite();
		project = site.project();
		site.stop();
		project.setModified(false);
	}

	@Test
	void buildsAndRearrangesTheProjectTree() {
		Agent agent = new Agent();
		agent.setName("offers");
		ProjectBuilder.getInstance().addAgent(project, agent);
		assertSame(project.getAgentsFolder(), agent.getParent());
		assertTrue(project.isModified());
		assertSame(project, ProjectBuilder.getProject(agent));

		// a folder made beside an item goes into the item's folder; the agent moves into it
		ProjectBuilder.addFolder(project, agent, "Archive");
		assertNull(ProjectBuilder.fromPath(project, "Agents/Archive"), "a path ending at a folder gives null");
		ProjectFolder archive = (ProjectFolder) ProjectBuilder.findChildItemInFolder(project.getAgentsFolder(), "archive");
		ProjectBuilder.moveToFolder(archive, agent);
		assertEquals("Agents/Archive/offers", ProjectBuilder.getPath(agent));
		assertSame(agent, ProjectBuilder.fromPath(project, "agents/ARCHIVE/Offers"));
		assertSame(project.getAgentsFolder(), ProjectBuilder.getRootFolder(agent));
		assertArrayEquals(new IProjectItem[] { agent }, archive.getChildren());
		assertEquals(3, project.getAllAgents().length);

		// reorder the data patterns: title before items, then items after detail
		ProjectFolder patterns = project.getDataPatternsFolder();
		IProjectItem items = ProjectBuilder.fromPath(project, "Data Patterns/items");
		IProjectItem detail = ProjectBuilder.fromPath(project, "Data Patterns/detail");
		IProjectItem title = ProjectBuilder.fromPath(project, "Data Patterns/title");
		project.setModified(false);
		ProjectBuilder.moveBefore(items, title);
		assertArrayEquals(new IProjectItem[] { title, items, detail }, patterns.getChildren());
		ProjectBuilder.moveAfter(detail, items);
		assertArrayEquals(new IProjectItem[] { title, detail, items }, patterns.getChildren());
		assertTrue(project.isModified());

		// moving across folders re-parents the item
		ProjectBuilder.moveAfter(agent, title);
		assertSame(archive, title.getParent());
		assertArrayEquals(new IProjectItem[] { agent, title }, archive.getChildren());
		assertEquals("Agents/Archive/title", ProjectBuilder.getPath(title));
	}

	@Test
	void pathsThatDoNotReachAnItem() {
		assertEquals("", ProjectBuilder.getPath(project));
		assertEquals("Agents", ProjectBuilder.getPath(project.getAgentsFolder()));
		assertNull(ProjectBuilder.fromPath(project, "Agents/none"));
		// only the last part may name a non-folder item
		assertThrows(IllegalArgumentException.class, () -> ProjectBuilder.fromPath(project, "Agents/products/x"));
	}
}
