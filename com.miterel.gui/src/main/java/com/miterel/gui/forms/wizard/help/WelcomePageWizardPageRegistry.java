/*
 * Keeps one registry of welcome pages, each paired with a condition, and of wizard activators.
 * Callers walk the page entries by iterating Item objects and get the activators as an array.
 */
package com.miterel.gui.forms.wizard.help;

import com.miterel.commons.utils.ArrayHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton list of conditional welcome pages and activators, kept in insertion order.
 */
public class WelcomePageWizardPageRegistry implements Iterable<WelcomePageWizardPageRegistry.Item> {

	/**
	 * Pairs a page with the condition that decides whether it is shown.
	 */
	public static class Item {
		IWelcomePageCondition condition;
		DefaultFormattedTextWizardPage page;
		
		public Item(IWelcomePageCondition condition, DefaultFormattedTextWizardPage page) {
			this.condition = condition;
			this.page = page;
		}

		public IWelcomePageCondition getCondition() {
			return condition;
		}

		public DefaultFormattedTextWizardPage getPage() {
			return page;
		}
	}
	
	private List<Item> items = new ArrayList<Item>();

	private List<IWelcomeWizardActivator> activators = new ArrayList<IWelcomeWizardActivator>();
	
	/**
	 * Built eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final WelcomePageWizardPageRegistry instance = new WelcomePageWizardPageRegistry();
	
	/**
	 * Order matters: the first page whose condition accepts is the one shown.
	 */
	public void addPage(DefaultFormattedTextWizardPage page, IWelcomePageCondition condition) {
		// Nothing is checked here, so the same page may be registered under several conditions.
		items.add(new Item(condition, page));
	}
	
	public static WelcomePageWizardPageRegistry getInstance() {
		return instance;
	}
	
	public Iterator<Item> iterator() {
		// The iterator runs over the live list, so calling its remove changes the registry.
		return items.iterator();
	}

	public void addActivator(IWelcomeWizardActivator activator) {
		activators.add(activator);
	}
	
	public IWelcomeWizardActivator[] getActivators() {
		// The activators come back in registration order.
		return ArrayHelper.toArray(activators, IWelcomeWizardActivator.class);
	}
	
}
