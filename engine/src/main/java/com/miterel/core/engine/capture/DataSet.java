package com.miterel.core.engine.capture;

/**
 * Captured data.
 */
public class DataSet {

	/**
	 * One captured record: the values of the captures that a run made for it.
	 */
	public static class Row {

		private final int rowNum;
		private final IData[] data;

		public Row(int rowNum, IData[] data) {
			this.rowNum = rowNum;
			this.data = data;
		}

		public int getRowNum() {
			return rowNum;
		}

		public IData[] getData() {
			return data;
		}

		/**
		 * @return the value of that capture in this row, null when the row has none
		 */
		public IData getData(ICaptureItem capture) {
			for (IData d : data) {
				if (d.getCapture() == capture) {
					return d;
				}
			}
			return null;
		}
	}
}
