package com.miterel.core.engine.datacloud;

import java.util.ArrayList;
import java.util.List;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Hands each captured row to the listeners whose tuple of captures the row holds, in the tuple's order.
 */
public class FlatCaptureCollector {

	private static class Entry {
		Object owner;
		ICaptureItem[] tuple;
		ICaptureListener listener;
	}

	private final Agent agent;
	private final List<Entry> entries = new ArrayList<Entry>();

	public FlatCaptureCollector(Agent agent) {
		this.agent = agent;
	}

	/**
	 * @param tuple the captures wanted together; null items are left null in the data handed over
	 */
	public synchronized void addCaptureListener(Object owner, ICaptureItem[] tuple, ICaptureListener listener) {
		Entry entry = new Entry();
		entry.owner = owner;
		entry.tuple = tuple;
		entry.listener = listener;
		entries.add(entry);
	}

	public synchronized void removeCaptureListeners(Object owner) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).owner == owner) {
				entries.remove(i);
			}
		}
	}

	public synchronized void rowReady(StateContext context, DataSet.Row row) {
		for (int index = 0; index < entries.size(); index++) {
			Entry entry = entries.get(index);
			IData[] data = new IData[entry.tuple.length];
			boolean complete = true;
			for (int i = 0; i < data.length; i++) {
				if (entry.tuple[i] != null) {
					data[i] = row.getData(entry.tuple[i]);
					complete &= data[i] != null;
				}
			}
			if (complete && entry.listener.acceptData(context, index, data)) {
				entry.listener.onDataReady(context, index, data);
			}
		}
	}
}
