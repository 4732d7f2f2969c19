/*
 * Keeps per-path job bookkeeping in static maps shared by every caller in the JVM: a running
 * record count, a list of collected records, and start and end timestamps. Each path's entries
 * must be created before they are read.
 */
package com.draledor.common.xd.csv2adf.utils;

import com.draledor.adf.client.api.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Util class operates data in each job.
 *
 */
public class XdDataUtils {

	private static Map<String, Long> recordCounts = new HashMap<String, Long>();
	private static Map<String, Date> startTime = new HashMap<String, Date>();
	private static Map<String, Date> endTime = new HashMap<String, Date>();
    private static Map<String,List<JsonObject>> recordList=new HashMap<String, List<JsonObject>>();

	public static void addRecordCounts(String path, int count){
		Long recordCount = recordCounts.get(path);
		if(recordCount==null){
			recordCount = 0L;
		}

		recordCounts.put(path,  recordCount+count);
	}

	public static void clearRecordCountsMap(String path){
		recordCounts.put(path,  0L);
	}

    /**
     * clearRecordMap(path) must run first; without a list for the path, get returns null and the
     * add throws NullPointerException.
     */
    public static void addRecord(String path, JsonObject jo) {
        recordList.get(path).add(jo);
    }

    public static void clearRecordMap(String path) {
        recordList.put(path, new ArrayList<JsonObject>());
    }

	public static void startJob(String path) {
		startTime.put(path, new Date());
	}

	public static void endJob(String path) {
		endTime.put(path, new Date());
	}

	/**
	 * Milliseconds between startJob and endJob; both must have been called for the path.
	 */
	public static long getJobDuration(String path) {
		return (endTime.get(path).getTime()-startTime.get(path).getTime());
	}

	public static Date getStartTime(String path) {
		return startTime.get(path);
	}

	public static Date getEndTime(String path) {
		return endTime.get(path);
	}

	/**
	 * Unboxing a missing count throws NullPointerException, so addRecordCounts or
	 * clearRecordCountsMap must have run for the path.
	 */
	public static long getRecordCounts(String path) {
		return recordCounts.get(path);
	}


	public static List<JsonObject> getRecordList(String path) {
		return recordList.get(path);
	}
}
