/*
 * Holds fixed tables of named months, weekdays and ranks for scheduling, with helpers that map a
 * numeric flag back to its table entry and build unique names for group items. Month and weekday
 * entries each carry a single distinct bit, while ranks use small ordinals. Group items reach the
 * name generator wrapped as named items, so each remote name lookup happens only when a wrapper's
 * name is read.
 */
package com.miterel.gui.server.core.utils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.miterel.commons.utils.INamedItem;
import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.gui.server.core.ifaces.IGroupItem;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;

public class SchedulerUtils {

	/**
	 * Named scheduler value; two items are equal when their flags match.
	 */
	public static class Item implements INamedItem {
		String shortName;
		String fullName;
		int flag;

		public Item(int flag) {
			this(null, flag);
		}

		Item(String fullName, int flag) {
			this(fullName, null, flag);
		}

		Item(String fullName, String shortName, int flag) {
			this.shortName = shortName;
			this.fullName = fullName;
			this.flag = flag;
		}

		public String getFullName() {
			return fullName;
		}

		public String getShortName() {
			return shortName;
		}

		public int getFlag() {
			return flag;
		}

		@Override
		public String getName() {
			return fullName;
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof Item)) {
				return false;
			}
			return ((Item) o).flag == flag;
		}

		@Override
		public int hashCode() {
			return flag;
		}
	}

	/**
	 * Each month is one bit, from 1<<0 for January to 1<<11 for December, so a set of months fits
	 * in the low 12 bits of an int mask.
	 */
	public final static Item[] months = { new Item("January", "Jan", 1 << 0), new Item("February", "Feb", 1 << 1),
			new Item("March", "Mar", 1 << 2), new Item("April", "Apr", 1 << 3), new Item("May", "May", 1 << 4), new Item("June", "Jun", 1 << 5),
			new Item("July", "Jul", 1 << 6), new Item("August", "Aug", 1 << 7), new Item("September", "Sep", 1 << 8), new Item("October", "Oct", 1 << 9),
			new Item("November", "Nov", 1 << 10), new Item("December", "Dec", 1 << 11), };

	/**
	 * Weekdays start at Sunday = 1<<0, so Saturday is 1<<6 = 64.
	 */
	public final static Item[] days = { new Item("Sunday", "Sun", 1 << 0), new Item("Monday", "Mon", 1 << 1), new Item("Tuesday", "Tue", 1 << 2),
			new Item("Wednesday", "Wed", 1 << 3), new Item("Thursday", "Thu", 1 << 4), new Item("Friday", "Fri", 1 << 5),
			new Item("Saturday", "Sat", 1 << 6) };

	/**
	 * Ranks are plain values, not bits, and "last" uses 100 to stay apart from the ordinals 1 to
	 * 3.
	 */
	public final static Item[] ranks = { new Item("first", "1", 1), new Item("second", "2", 2), new Item("third", "3", 3),
			new Item("last", "L", 100) };

	/**
	 * Matches one exact flag: 8 gives Wednesday, but a combined mask such as 3 (Sunday plus
	 * Monday) gives null. It returns the Item, not a String.
	 */
	public static Item dayOfWeekToString(int flag) {
		for (Item i : days) {
			if (i.flag == flag) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Uses the same exact-match search: 100 returns "last" and 4 returns null.
	 */
	public static Item rankToString(int flag) {
		for (Item i : ranks) {
			if (i.flag == flag) {
				return i;
			}
		}
		return null;
	}

	public static String genUniqName(IGroupItem[] list, String base) {
		return NamedItemUtils.generateUniqName(convertItemToNamed(list), base);
	}

	public static Collection<INamedItem> convertItemToNamed(IGroupItem[] list) {

		Function<IGroupItem, INamedItem> convFunct = new Function<IGroupItem, INamedItem>() {

			@Override
			public INamedItem apply(final IGroupItem groupItem) {
				return new INamedItem() {
					IGroupItem item = groupItem;

					@Override
					public String getName() {
						// A RemoteException becomes an empty name instead of propagating.
						try {
							return item.getName();
						} catch (RemoteException e) {
							return "";
						}
					}

					@Override
					public String getDescription() {
						return null;
					}
				};
			}
		};

		// The result is a live view over the array, so each read runs the function again and
		// builds a fresh wrapper.
		return Collections2.transform(Arrays.asList(list), convFunct);

	}

}
