/*
 * Spring Batch write listener that, when reporting is on, adds each written chunk's size to this
 * path's record count in XdDataUtils and stores randomly chosen items as samples for
 * DataLoadFileJobListener to look up in the grid.
 */
package com.draledor.common.xd.csv2adf.listener;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.common.xd.csv2adf.utils.XdDataUtils;

import java.util.List;

import org.springframework.batch.core.ItemWriteListener;

public class DataLoadWriteListener implements ItemWriteListener<JsonObject> {

	private int checkDataSize;

	private boolean deltaData;

	private String path;

	/**
	 * Guards the count and sample updates so concurrent chunk writes on this listener run them one
	 * at a time.
	 */
	private Object lock = new Object();

	private boolean reportFlg = false;


	public void beforeWrite(List<? extends JsonObject> items) {
	}

	/*
	 * Only if the reportFlag is true then put the record into XdDataUtils
	 */

	public void afterWrite(List<? extends JsonObject> items) {
		if (isReportFlg()) {
			synchronized (lock) {
				if (items != null && items.size() > 0) {
					XdDataUtils.addRecordCounts(path, items.size());
					// Delta mode keeps one random item per chunk; otherwise it draws
					// min(checkDataSize, chunk size) times, and draws may repeat, e.g.
					// checkDataSize 5 on a 3-item chunk draws 3 times.
					if (isDeltaData()) {
						XdDataUtils.addRecord(path,items.get((int) (Math.random() * items.size())));
					} else {
						for (int count = 0; count < checkDataSize && count < items.size(); count++) {
							XdDataUtils.addRecord(path,items.get((int) (Math.random() * items.size())));
						}
					}
				}
			}
		}
	}

	public void onWriteError(Exception exception, List<? extends JsonObject> items) {

	}

	public int getCheckDataSize() {
		return checkDataSize;
	}

	public void setCheckDataSize(int checkDataSize) {
		this.checkDataSize = checkDataSize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public boolean isReportFlg() {
		return reportFlg;
	}


	public void setReportFlg(boolean reportFlg) {
		this.reportFlg = reportFlg;
	}

	
	public boolean isDeltaData() {
		return deltaData;
	}

	
	public void setDeltaData(boolean deltaData) {
		this.deltaData = deltaData;
	}

}
