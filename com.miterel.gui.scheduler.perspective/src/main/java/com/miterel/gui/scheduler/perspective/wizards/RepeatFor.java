/*
 * Pairs a period with a display label for repeat-interval choices. The static list holds fixed
 * intervals in milliseconds, from 5 minutes to 24 hours, while the wizard pages build their own
 * lists whose periods are counts of days or weeks. Equality looks only at the period, so an
 * unnamed instance can stand in for a listed one when preselecting.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import java.util.ArrayList;
import java.util.List;

public class RepeatFor {
	/**
	 * One minute in milliseconds: 60 × 1000 = 60000.
	 */
	public static final long MIN = 60l * 1000l;

	private static List<RepeatFor> every = new ArrayList<RepeatFor>();

	static {
		every.add(new RepeatFor(5l * MIN, "5 minutes"));
		every.add(new RepeatFor(15l * MIN, "15 minutes"));
		every.add(new RepeatFor(20l * MIN, "20 minutes"));
		every.add(new RepeatFor(30l * MIN, "30 minutes"));
		every.add(new RepeatFor(60l * MIN, "hour"));
		every.add(new RepeatFor(120l * MIN, "2 hour"));
		every.add(new RepeatFor(180l * MIN, "3 hour"));
		every.add(new RepeatFor(240l * MIN, "4 hour"));
		every.add(new RepeatFor(360l * MIN, "6 hour"));
		every.add(new RepeatFor(720l * MIN, "12 hour"));
		every.add(new RepeatFor(1440l * MIN, "24 hour"));
	}

	public static List<RepeatFor> everyTime() {
		// Returns the shared list itself, so any change a caller makes is seen by every later
		// caller.
		return every;
	}

	String name;
	long period;

	public RepeatFor(long period) {
		this(period, null);
	}

	public RepeatFor(long period, String name) {
		this.period = period;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof RepeatFor)) {
			return false;
		}
		return ((RepeatFor) obj).period == period;
	}

	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of the period; equal periods still give equal hashes, as
		// equals requires.
		return (int) period;
	}

	public long getPeriod() {
		return period;
	}
}
