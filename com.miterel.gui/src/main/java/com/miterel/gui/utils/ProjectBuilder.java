package com.miterel.gui.utils;

import com.miterel.core.Serializer;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.EmbeddedCrawler;
import com.miterel.core.engine.IProjectItem;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectFolder;
import com.miterel.core.engine.patterns.IDataPattern;
import com.miterel.core.engine.patterns.INextPagePattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ProjectBuilder stores methods that are usually used to manipulate with project construction
 * 
 */
public class ProjectBuilder {
	public static Log log = LogFactory.getLog(ProjectBuilder.class);
	public Serializer serializer = new Serializer();

	private static ProjectBuilder instance = new ProjectBuilder();

	public static ProjectBuilder getInstance() {
		return instance;
	}

	public void addAgent(Project project, Agent agent) {
		addToFolder(project.getAgentsFolder(), agent);
	}
	
	public void addPattern(Project project, IDataPattern pattern) {
		addToFolder(project.getDataPatternsFolder(), pattern);
	}

	public void addCrawler(Project project, EmbeddedCrawler crawler) {
		addToFolder(project.getCralwerFolder(), crawler);
	}

	public void addPagePattern(Project project, INextPagePattern pattern) {
		addToFolder(project.getNextPagePatternsFolder(), pattern);
	}

	public void addDatasource(Project project, IDatasource datasource) {
		addToFolder(project.getDatasourceFolder(), datasource);
	}
	
	private void addToFolder(ProjectFolder folder, IProjectItem item) {
		folder.children.add(item);
		item.setParent(folder);
		getProject(folder).setModified(true);
	}

	public void removeAgent(Project project, Agent agent) {

	}

	public static void addFolder(Project pProject, IProjectItem pItem, String pFolderName) {
		IProjectItem lProjectItem = pItem;
		while (!(lProjectItem instanceof ProjectFolder))
			lProjectItem = lProjectItem.getParent();
		ProjectFolder lNewFolder = new ProjectFolder(lProjectItem);
		lNewFolder.setName(pFolderName);

		ProjectFolder lFolderItem = (ProjectFolder) lProjectItem;
		lFolderItem.addItem(lNewFolder);
	}

	public static ProjectFolder getRootFolder(IProjectItem pProjectItem) {
		IProjectItem lProjectItem = pProjectItem;
		while (!(lProjectItem.getParent() instanceof Project)) {
			lProjectItem = lProjectItem.getParent();
		}
		return (ProjectFolder) lProjectItem;
	}

	public static Project getProject(IProjectItem pProjectItem) {
		return (Project) getRootFolder(pProjectItem).getParent();
	}

	/**
	 * Return path as a string that represents collection/item
	 * 
	 * @param pProjectItem
	 *            the item
	 * @return the path, or an empty string for the project itself
	 */
	public static String getPath(IProjectItem pProjectItem) {
		IProjectItem lProjectItem = pProjectItem;
		StringBuilder lPath = null;
		while (!(lProjectItem instanceof Project)) {
			if (lPath == null)
				lPath = new StringBuilder();
			else
				lPath.insert(0, "/");
			lPath.insert(0, lProjectItem.getName());
			lProjectItem = lProjectItem.getParent();
		}
		return lPath == null ? "" : lPath.toString();
	}

	/**
	 * Find a project item by path
	 * 
	 * @param pProject
	 *            the project
	 * @param pPath
	 *            of form collection/item
	 * @return the item, or null if the path ends at a folder
	 */
	public static IProjectItem fromPath(Project pProject, String pPath) {
		String[] parts = pPath.split("/");

		ProjectFolder lFolder = findRootFolder(pProject, parts[0]);
		for (int i = 1; i < parts.length; i++) {

			IProjectItem item = findChildItemInFolder(lFolder, parts[i]);
			if (item instanceof ProjectFolder) {
				lFolder = (ProjectFolder) item;
			} else if (i >= parts.length - 1) {
				return item;
			} else
				throw new IllegalArgumentException("Invalid project path");

		}

		return null;
	}

	public static IProjectItem findChildItemInFolder(ProjectFolder folder, String name) {
		for (IProjectItem it : folder.getChildren()) {
			if (StringUtils.equalsIgnoreCase(it.getName(), name)) {
				return it;
			}
		}
		return null;
	}

	public static ProjectFolder findRootFolder(Project project, String name) {
		for (ProjectFolder folder : project.getFolders()) {
			if (StringUtils.equalsIgnoreCase(folder.getName(), name)) {
				return folder;
			}
		}
		return null;
	}

	/**
	 * Move item BEFORE target
	 * 
	 * @param pTarget
	 *            the item to move before
	 * @param pItem
	 *            the item to move
	 */
	public static void moveBefore(IProjectItem pTarget, IProjectItem pItem) {
		ProjectFolder lTargetFolder = (ProjectFolder) pTarget.getParent();
		ProjectFolder lItemFolder = (ProjectFolder) pItem.getParent();
		lItemFolder.children.remove(pItem);
		int lIndex = lTargetFolder.children.indexOf(pTarget);
		lTargetFolder.children.add(lIndex, pItem);
		pItem.setParent(lTargetFolder);
		getProject(pTarget).modified = true;
	}
	/**
	 * Move item AFTER target
	 * 
	 * @param pTarget
	 *            the item to move after
	 * @param pItem
	 *            the item to move
	 */
	public static void moveAfter(IProjectItem pTarget, IProjectItem pItem) {
		ProjectFolder lTargetFolder = (ProjectFolder) pTarget.getParent();
		ProjectFolder lItemFolder = (ProjectFolder) pItem.getParent();
		lItemFolder.children.remove(pItem);
		int lIndex = lTargetFolder.children.indexOf(pTarget);
		lTargetFolder.children.add(lIndex + 1, pItem);
		pItem.setParent(lTargetFolder);
		getProject(pTarget).modified = true;
	}
	/**
	 * Move item onto Folder
	 * 
	 * @param pTarget
	 *            the destination folder
	 * @param pItem
	 *            the item to move
	 */
	public static void moveToFolder(ProjectFolder pTarget, IProjectItem pItem) {
		ProjectFolder lFolder = (ProjectFolder) pItem.getParent();
		lFolder.children.remove(pItem);
		pTarget.children.add(pItem);
		pItem.setParent(pTarget);
		getProject(pTarget).modified = true;
	}

}
