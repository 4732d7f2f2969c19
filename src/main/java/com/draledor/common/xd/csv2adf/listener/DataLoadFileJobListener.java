/*
 * Spring Batch job listener that, only when writeGrid is set, connects and logs in to the grid
 * before the job, creates a proxy region for the path if none exists, and can delete all of its
 * data first. After the job it can rebuild the region's index, and when reporting is on it checks
 * the load against the grid. It compares the record count that DataLoadWriteListener adds to
 * XdDataUtils with a grid count, and looks up a sample of the written records in the grid. The
 * report cells are filled across beforeJob, afterJob, checkCount and checkData, then written as a
 * report sheet, with an error text when a check fails.
 */
package com.draledor.common.xd.csv2adf.listener;

import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.pdx.PdxInstance;
import com.draledor.adf.client.api.ADFService;
import com.draledor.adf.client.api.IRemoteService;
import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.dataingestion.remoteService.IDataCleanAllService;
import com.draledor.adf.grid.auth.AuthService;
import com.draledor.adf.grid.auth.impl.AuthSessionContextHelper;
import com.draledor.adf.grid.auth.session.AuthInternalSession;
import com.draledor.adf.grid.connect.ADFClient;
import com.draledor.adf.grid.data.IBizExt;
import com.draledor.adf.grid.manager.GridManager;
import com.draledor.adf.grid.manager.RegionHelper;
import com.draledor.adf.grid.manager.RemoteServiceManager;
import com.draledor.adf.grid.support.context.ADFContext;
import com.draledor.adf.grid.support.management.service.LuceneManagerService;
import com.draledor.adf.grid.support.system.ADFConfigHelper;
import com.draledor.adf.grid.utils.ImportUtils;
import com.draledor.common.xd.csv2adf.utils.FileCreateUtil;
import com.draledor.common.xd.csv2adf.utils.XdDataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class DataLoadFileJobListener implements JobExecutionListener {

	private final static Logger logger = LoggerFactory.getLogger(DataLoadFileJobListener.class);



	private String gridName;

	private String username;

	private String password;

	private String namingServer;

	private String locators;

	private String path;

	/**
	 * Report cells keyed by letter; it is created in beforeJob only when reporting is on, so the
	 * report steps in afterJob need beforeJob to have run with the same flags.
	 */
	private Map<String, String> reportMap;

	/**
	 * Set by checkData: "table" holds the sampled written records and "grid" the grid row chosen
	 * for each, at the same index.
	 */
	private Map<String, List<JsonObject>> valueMap;

	private String reportLocation;
	
	private boolean cdcMode;

	private AuthService authService;
	
	/**
	 * Session from login in beforeJob; afterJob puts it on its thread only when that thread has
	 * none.
	 */
	private AuthInternalSession tlSession;
	
	private boolean deltaData;

	private boolean reportFlg = false;

	private boolean trimKey;

	private boolean writeGrid;
	
	private boolean cleanData;
	

	
	@Autowired
	private ADFService adfService;
	
	/**
	 * Key columns used to build the where clause in checkData; set by setKeys, and empty when the
	 * keys text is blank.
	 */
	private String[] keyArray;
	
	/**
	 * Number of distinct written records to sample in checkData; zero, negative, or not below the
	 * distinct count means every recorded item is checked.
	 */
	private int checkDataSize;
	
	private String titlePageContent;
	
	/**
	 * Text for the report: login outcome here, the read skip count in connectDBInfo.
	 */
	private String connectGridInfo;
	private String connectDBInfo;
	
	private String option;
	
	private boolean rebuild = false;
	
	private boolean notParseColumn;
	
	private IRemoteService<LuceneManagerService> luceneManagerService; 

	/**
	 * A failed connect or login throws from the Assert calls in checkConnectGrid before any region
	 * work happens.
	 */
	public void beforeJob(JobExecution jobExecution) {
		if(!isWriteGrid()){
			return;
		}
		checkConnectGrid();
		
		Region<?, ?> region = RegionHelper.getRegion(path);
		if (region == null){
			logger.info("create Proxy Region for "+path+" .");
			RegionHelper.createProxyRegion(gridName, path);
		}
		/*
		 * clear data
		 */
		if (isCleanData()) {
			IDataCleanAllService irs = IBizExt.lookup(IDataCleanAllService.class);
			// The counts returned are summed for the log, e.g. [3, 5] gives totalCount:8.
			List<Integer> deleteCountList=irs.deleteAllData(path);
			int deleteCount=0;
			for(Integer count:deleteCountList){
				deleteCount+=count;
			}
			String message="Remove data done. Region:"+path+", totalCount:"+deleteCount;
			logger.info(message);
		}
		
		if(!isReportFlg()){
			return;
		}

		// Clears this path's counters and samples so figures from an earlier run on the same path
		// don't carry into this job's checks.
		XdDataUtils.clearRecordCountsMap(path);
		XdDataUtils.clearRecordMap(path);


		XdDataUtils.startJob(path);
		reportMap = new HashMap<String, String>();
		
		
		// E is the entry count before loading and F is Y only when it is 0; this is taken after
		// any clean step.
		int entrySize = getOriginGridSize();
		reportMap.put("E", Long.toString(entrySize));
		reportMap.put("F", 0 == entrySize ?  "Y" : "N");
		
	}





	/**
	 * The index rebuild runs whenever writeGrid and rebuild are set, even with reporting off; the
	 * remote service is looked up once and kept in the field.
	 */
	public void afterJob(JobExecution jobExecution) {
		if(!isWriteGrid()){
			return;
		}
		
		if(isRebuild()){
			if(luceneManagerService ==null){
				luceneManagerService = RemoteServiceManager.getInstance().getRemoteService(LuceneManagerService.class);
			}
			luceneManagerService.onServers(
					GridManager.getInstance().getGemFirePool(gridName))
					.rebuildIndex(path);
		}
		
		if(!isReportFlg()){
			return;
		}
		
		// Read skips summed over all steps, e.g. steps skipping 2 and 3 give "Skip Count:5".
		int skipCount=0;
		for(StepExecution stepExecution:jobExecution.getStepExecutions()){
			skipCount=skipCount+stepExecution.getReadSkipCount();
		}
		connectDBInfo="Skip Count:" + skipCount;
		
		XdDataUtils.endJob(path);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		reportMap.put("A", path);
		reportMap.put("B", sdf.format(XdDataUtils.getStartTime(path)));
		reportMap.put("C", sdf.format(XdDataUtils.getEndTime(path)));
		reportMap.put("D", String.valueOf(XdDataUtils.getJobDuration(path)));

		// The checks below query the grid, so the session from beforeJob is put on this thread
		// when it has none.
		if (AuthSessionContextHelper.getTlSession() == null) {
			AuthSessionContextHelper.setTlSession(tlSession);
		}

		// Both checks must run before the report sheet, since they fill G to L and valueMap, which
		// the sheet reads.
		boolean countFlg = checkCount();
		boolean fieldFlg = checkData();

		FileCreateUtil fcu = new FileCreateUtil();
		
		// The file name comes from the path with slashes turned to dashes, e.g. /orders gives
		// job-report-orders.
		fcu.createReportSheetWithConnectInfo(valueMap, reportMap, reportLocation, "job-report" + path.replace("/", "-"),titlePageContent,connectGridInfo,connectDBInfo,option);


		// The error text is the path followed by each failed check, e.g. "/orders Count not match.
		// Field not match." and a newline.
		if (!countFlg || !fieldFlg) {
			StringBuffer error = new StringBuffer();
			error.append(path).append(" ");
			if (!countFlg) {
				error.append("Count not match.");
			}
			if (!fieldFlg) {
				error.append(" Field not match.");
			}
			error.append("\n");
			fcu.createErrorTxt(reportLocation, error.toString());
		}
	}

	/**
	 * Looks up each sampled record in the grid by its key columns and returns true only if every
	 * sample has a grid row whose fields all equal the record's; a sample with no rows fails and
	 * gets an empty grid entry.
	 */
	private boolean checkData() {
		
		boolean equalFlg = true;

		StringBuffer readDataSb = new StringBuffer();
		StringBuffer gridDataSb = new StringBuffer();

		List<JsonObject> valueList = new ArrayList<JsonObject>();
		
		List<JsonObject> commitList=XdDataUtils.getRecordList(path);
		List<JsonObject> randomList = new ArrayList<JsonObject>();
		// Draws without repeats only when fewer samples are wanted than there are distinct
		// records, so the loop can always find a new one; e.g. 10 distinct records with
		// checkDataSize 3 draws until 3 different ones are picked.
		if(checkDataSize>0 && checkDataSize<new HashSet<JsonObject>(commitList).size()){
			int i=0;
			while(i<checkDataSize){
				int randomIndex = (int) (Math.random() * commitList.size());
				if(!randomList.contains(commitList.get(randomIndex))){
					randomList.add(commitList.get(randomIndex));
					i++;
				}
			}
		}else{
			randomList=commitList;
		}
		for (JsonObject readJO : randomList) {

			StringBuffer oql = new StringBuffer();
			oql.append("select * from ");
			if(path.startsWith("/")){
				oql.append(path);
			}else{
				oql.append("/").append(path);
			}
			// The first key is always compared as a quoted string; later keys compare to null when
			// the value is null or the text "null", e.g. keys id,region with region null give:
			// select * from /orders where id='7' and region= null
			if (keyArray.length > 0) {
				oql.append(" where ");
			}
			for (int i = 0; i < keyArray.length; i++) {
				if (i == 0) {
					oql.append(keyArray[i]).append("='").append(escapeOqlString(readJO.getValue(keyArray[i]))).append("' ");
				} else {
					if (readJO.getValue(keyArray[i]) == null || "null".equals(readJO.getValue(keyArray[i]))) {
						oql.append("and ").append(keyArray[i]).append("= null ");
					} else {
						oql.append("and ").append(keyArray[i]).append("='").append(escapeOqlString(readJO.getValue(keyArray[i])))
								.append("' ");
					}
				}
			}
			List resultList = adfService.onPath(path).queryOql(oql.toString());
			
			
			JsonObject valueJson = JsonObject.create();
			boolean resultFindFlg = true;
			if (resultList != null && !resultList.isEmpty()) {

				// Rows are tried in turn, and the loop stops at the first whose fields all match;
				// valueJson ends as that row, or as the last row tried when none match.
				for (Object instance : resultList) {

					valueJson = JsonObject.create();
					resultFindFlg = true;
					PdxInstance pdx = (PdxInstance) instance;
					for (String key : pdx.getFieldNames()) {	
										
						valueJson.append(key, pdx.getField(key));
					}

					// A field matches when both sides are non-null and equal, or the grid value is
					// null and the record value is null or "null"; the first mismatch ends this
					// row. The record's key:value text is appended before each comparison, so it
					// can appear more than once when several rows are tried.
					for (String key : readJO.toMap().keySet()) {
						
						 readDataSb.append(key).append(":").append(readJO.getValue(key)).append(";");
						if (resultFindFlg) {
							if ((pdx.getField(key) != null && readJO.getValue(key) != null && readJO.getValue(key)
									.equals(pdx.getField(key)))
									|| (pdx.getField(key) == null && (readJO.getValue(key) == null || "null".equals(readJO
											.getValue(key))))) {
								resultFindFlg = true;
								
							} else {
								resultFindFlg = false;
							}
						} 
						if(!resultFindFlg){
							break;
						}
					}
					if (resultFindFlg) {
						break;
					}
				}

			} else {
				
				for (String key : readJO.toMap().keySet()) {
					
					readDataSb.append(key).append(":").append(readJO.getValue(key)).append(";");
				}
				resultFindFlg = false;
			}
			if (!resultFindFlg) {
				equalFlg = false;
				
			}
			valueList.add(valueJson);
			
			gridDataSb.append(valueJson.toJson());
			// Drops the trailing semicolon of the last key:value pair before ending the line.
			readDataSb.deleteCharAt(readDataSb.length()-1);
			readDataSb.append("\n");
			gridDataSb.append("\n");
		}
		
		// J holds the record text and K the grid rows as JSON, one line per sample each; L is Y
		// only if every sample matched.
		reportMap.put("J", readDataSb.toString());
		reportMap.put("K", gridDataSb.toString());
		reportMap.put("L", equalFlg ? "Y" : "N");
		
		valueMap=new HashMap<String,List<JsonObject>>();
		
		valueMap.put("table", randomList);
		valueMap.put("grid", valueList);
		return equalFlg;
	}

	/**
	 * Doubles single quotes so a value like it's becomes it''s inside the quoted OQL literal; a
	 * null value becomes the text null.
	 */
	private static String escapeOqlString(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Compares the count added by the write listener with the grid count. If the query throws, the
	 * error is logged and entrySize stays 0, so the result is true only when nothing was counted.
	 */
	private boolean checkCount() {

		int entrySize = 0;
		try {
			entrySize = getGridSize();
			reportMap.put("G", Long.toString(XdDataUtils.getRecordCounts(path)));
			reportMap.put("H", Long.toString(entrySize));
			reportMap.put("I", XdDataUtils.getRecordCounts(path) == entrySize ? "Y" : "N");

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Get count failed:",e);
			
		}
		return XdDataUtils.getRecordCounts(path) == entrySize;
	}

	/**
	 * With deltaData only entries whose _UPT_ is after the getDeltaTime cutoff are counted, with
	 * the cutoff written as a long literal ending in L.
	 */
	private int getGridSize() {
		String oql="";
		if(path.startsWith("/")){
			oql="select count(*) from "+path;
		}else{
			oql="select count(*) from /"+path;
		}
		if (isDeltaData()) {
			oql=oql+" where _UPT_ >" + getDeltaTime() + "L";
		}
		
		List size =adfService.onPath(path).queryOql(oql);
		// count(*) yields a one-element list, and the cast unboxes its Integer.
		return (int) size.get(0);
	}

	/**
	 * Same query as getGridSize but always over the whole region, for the pre-load figure.
	 */
	private int getOriginGridSize() {
		String oql="";
		if(path.startsWith("/")){
			oql="select count(*) from "+path;
		}else{
			oql="select count(*) from /"+path;
		}

		List size =adfService.onPath(path).queryOql(oql);
		return (int) size.get(0);
	}

	/**
	 * Cutoff twelve hours back, cut to the start of that hour, in epoch milliseconds; e.g. at
	 * 14:35 it gives 02:00 that day.
	 */
	private long getDeltaTime() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, -12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime().getTime();
	}

	/**
	 * Connect to the gemfire grid and login.
	 */
	private void checkConnectGrid() {
		// Each missing setting throws IllegalArgumentException before any grid configuration is
		// changed.
		Assert.notNull(locators, "ADF locators are required.");
		Assert.notNull(namingServer, "ADF naming servers are required.");
		Assert.notNull(username, "A username is required.");
		Assert.notNull(password, "A password is required.");
		Assert.notNull(gridName, "A grid name is required.");
		Assert.notNull(path, "A path name is required.");

		ADFConfigHelper.setProperty(ADFConfigHelper.ITEMS.LOCATORS, locators);
		ADFConfigHelper.setProperty(ADFConfigHelper.ITEMS.NAMING_SERVER, namingServer);

		boolean isConnected = connect();
		Assert.isTrue(isConnected, "Connect to grid failed, locators are: " + locators + ".");

		// On a null session connectGridInfo is replaced with the failure text before the Assert
		// throws.
		tlSession = login();
		
		if(tlSession==null){
			connectGridInfo="Login to grid failed, username is: " + username + ".";
		}
		Assert.notNull(tlSession, "Login to grid failed, username is: " + username + ".");
	}

	private boolean connect() {
		return ADFClient.connectGridById(gridName);
	}

	/**
	 * Sets the success message before the session is checked; checkConnectGrid overwrites it when
	 * the session is null.
	 */
	private AuthInternalSession login() {
		authService = ADFContext.getBean(AuthService.class);
		AuthInternalSession session = authService.login(username, password);
		connectGridInfo="Connect to grid successful, username is:" + username + ".";
		logger.info(connectGridInfo);
		return session;
	}

	public String getGridName() {
		return gridName;
	}

	public void setGridName(String gridName) {
		this.gridName = gridName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNamingServer() {
		return namingServer;
	}

	public void setNamingServer(String namingServer) {
		this.namingServer = namingServer;
	}

	public String getLocators() {
		return locators;
	}

	public void setLocators(String locators) {
		this.locators = locators;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	
	public String getReportLocation() {
		return reportLocation;
	}

	public void setReportLocation(String reportLocation) {
		this.reportLocation = reportLocation;
	}

	
	public boolean isCdcMode() {
		return cdcMode;
	}

	
	public void setCdcMode(boolean cdcMode) {
		this.cdcMode = cdcMode;
	}

	
	public boolean isDeltaData() {
		return deltaData;
	}

	
	public void setDeltaData(boolean deltaData) {
		this.deltaData = deltaData;
	}

	
	public boolean isReportFlg() {
		return reportFlg;
	}

	
	public void setReportFlg(boolean reportFlg) {
		this.reportFlg = reportFlg;
	}

	
	public boolean isTrimKey() {
		return trimKey;
	}

	
	public void setTrimKey(boolean trimKey) {
		this.trimKey = trimKey;
	}

	public boolean isCleanData() {
		return cleanData;
	}

	public void setCleanData(boolean cleanData) {
		this.cleanData = cleanData;
	}

	public int getCheckDataSize() {
		return checkDataSize;
	}

	public void setCheckDataSize(int checkDataSize) {
		this.checkDataSize = checkDataSize;
	}

	public String getTitlePageContent() {
		return titlePageContent;
	}


	public void setTitlePageContent(String titlePageContent) {
		this.titlePageContent = titlePageContent;
	}
	
	/**
	 * Takes comma-separated key names. notParseColumn is read when this runs, so it must be set
	 * before keys for raw names to be kept.
	 */
	public void setKeys(String keys){
		if(StringUtils.isBlank(keys)){
			keyArray=new String[0];
		}else{
			String[] originalKeys = null;
			try{
				originalKeys = keys.split(",");
			}catch(Exception e){
				logger.error("keys split error, keys string is: {}",keys);
				originalKeys = null;
			}
			if(isNotParseColumn()){
				keyArray=originalKeys;
			}else{
				keyArray=ImportUtils.parseColumns(originalKeys);
			}
			
		}
	}

	
	public String getOption() {
		return option;
	}

	
	public void setOption(String option) {
		this.option = option;
	}

	
	public boolean isWriteGrid() {
		return writeGrid;
	}

	
	public void setWriteGrid(boolean writeGrid) {
		this.writeGrid = writeGrid;
	}

	public boolean isRebuild() {
		return rebuild;
	}

	public void setRebuild(boolean rebuild) {
		this.rebuild = rebuild;
	}


	public boolean isNotParseColumn() {
		return notParseColumn;
	}


	public void setNotParseColumn(boolean notParseColumn) {
		this.notParseColumn = notParseColumn;
	}

}
