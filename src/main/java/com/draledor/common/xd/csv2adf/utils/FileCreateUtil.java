/*
 * Builds .xlsx report workbooks with Apache POI and appends error text to a daily text file. Each
 * public report method builds a timestamped path under the output directory and creates the Title
 * Page, Login and Report sheets at indices 0 to 2. It then hands the workbook to createValueSheet,
 * which adds a Table sheet at index 3 from the "table" rows. createGridValueSheet then adds a Grid
 * sheet at index 4 from the "grid" rows, and createCompareSheet adds a CompareResult sheet at
 * index 5 with one OK/NG formula per cell and writes the file. Sheet names are set by fixed index,
 * so the sheets must be created in exactly this order; exceptions caught in the try blocks are
 * logged and not passed back to the caller.
 */
package com.draledor.common.xd.csv2adf.utils;

import com.draledor.adf.client.api.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the static logger; each report call creates, fills and writes its own
 * XSSFWorkbook, so calls share nothing.
 */
public class FileCreateUtil
{
	private static final Logger logger = LoggerFactory.getLogger(FileCreateUtil.class);

	/**
	 * Adds the Table sheet from valueMapper's "table" rows and passes the same column list on to
	 * the Grid and CompareResult builders. It expects the workbook to already hold exactly three
	 * sheets, because the new sheets are named by index 3, 4 and 5. It ends by writing the
	 * workbook to filePath, either directly or through createCompareSheet.
	 */
	private void createValueSheet(Map<String, List<JsonObject>> valueMapper,String outPutPath , String filePath, XSSFWorkbook workBook)
	{
		List<String> header = new ArrayList<String>();
		List<JsonObject> valueList = valueMapper.get("table");
		// With no table rows the workbook is written as it stands, so it holds only the sheets
		// built by the caller.
		if(valueList == null || valueList.size() == 0)
		{
			FileOutputStream xlsxOutStream = null;
			try
			{
				xlsxOutStream = new FileOutputStream(filePath);
				workBook.write(xlsxOutStream);
			}
			catch (Exception e)
			{
				logger.error("create report failed:", e);
			}finally{
				try{
					if(xlsxOutStream != null)
					{
						xlsxOutStream.close();
					}
				}catch(Exception e){
					logger.error("create report failed:", e);
				}
			}
			// Returning here means the Table, Grid and CompareResult sheets are never created for
			// an empty table.
			return;
		}
			
		// The column list comes from the keys of the first row only; later rows are read through
		// these keys, so a key that appears only in later rows gets no column.
		JsonObject jo = valueList.get(0);
		for(String key : jo.toMap().keySet())
		{
			header.add(key);
		}
		
		try
		{
			if(header != null && header.size() > 0)
			{
				// createSheet appends at the next index, which is 3 only when the caller made
				// exactly three sheets before; setSheetName(3) relies on that.
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(3, "Table");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				// The header goes in row index 1 (Excel row 2) and row 0 stays empty; the data
				// rows and the compare formulas depend on this layout.
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				for(String cellvalue : header)
				{
					XSSFCell cell = row.createCell(i);
					try
					{
						// 32767 characters is the Excel limit for one cell. Longer text keeps its
						// first 32763 characters plus "...", 32766 in all, which fits under the
						// limit.
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						// Any failure while setting the value leaves an empty string, so the
						// column count of the header row stays the same.
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		try
		{
			if(valueList != null && valueList.size() > 0)
			{
				// Reads back the sheet created above. If the header was empty, no sheet exists at
				// index 3, getSheetAt throws, and the catch below logs it.
				XSSFSheet xlsxSheet = workBook.getSheetAt(3);
				// After the header row this is 1, so the first data row is created at index 2
				// (Excel row 3), and row n of the list lands at index n+2.
				int lastRowNum = xlsxSheet.getLastRowNum();
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				for(int num = 0; num < valueList.size(); num++)
				{	
					lastRowNum++;
					XSSFRow row = xlsxSheet.createRow(lastRowNum);
					int i = 0;
					for(String key : header)
					{
						XSSFCell cell = row.createCell(i);
						try
						{
							// If getValue returns null, the length() call throws and the cell
							// falls back to an empty string.
							String cellvalue = valueList.get(num).getValue(key);
							if(cellvalue.length() >= 32767)
							{
								cell.setCellValue(cellvalue.substring(0, 32763)+"...");
							}
							else
							{
								cell.setCellValue(cellvalue);
							}
						}
						catch(Exception e)
						{
							cell.setCellValue("");
						}
						cell.setCellStyle(cellStyle);	
						i++;
					}
				}
			}	
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		// The Grid sheet reuses the Table column list, so the same column letter holds the same
		// key on both sheets, which the compare formulas need.
		createGridValueSheet(valueMapper.get("grid"), filePath, header, workBook);
		
		// Passes the table row count, so the compare sheet covers only as many rows as the Table
		// sheet, whatever the grid row count is. The workbook reaches disk in this call only when
		// the header is non-empty.
		createCompareSheet(filePath, header, valueList.size(), workBook);
		
	}
	
	/**
	 * Builds the Grid sheet at index 4 with the same header row and row layout as the Table sheet,
	 * filling cells by key from the grid rows. It does not write the file; createCompareSheet,
	 * which runs next, does that.
	 */
	private void createGridValueSheet(List<JsonObject> gridValueList, String filePath,List<String> header, XSSFWorkbook workBook)
	{
		try
		{
			// The header row is written even when there are no grid rows, so the Grid sheet exists
			// for the compare formulas to reference.
			if(header != null && header.size() > 0)
			{
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(4, "Grid");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				for(String cellvalue : header)
				{
					XSSFCell cell = row.createCell(i);
					try
					{
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		try
		{
			// A null or empty grid list leaves only the header row, and every compare formula then
			// compares table values with blank Grid cells.
			if(gridValueList != null && gridValueList.size() > 0)
			{
				XSSFSheet xlsxSheet = workBook.getSheetAt(4);
				int lastRowNum = xlsxSheet.getLastRowNum();
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				for(int num = 0; num < gridValueList.size(); num++)
				{	
					// Starts at index 2 like the Table sheet, so grid row n sits at the same Excel
					// row as table row n.
					lastRowNum++;
					XSSFRow row = xlsxSheet.createRow(lastRowNum);
					int i = 0;
					for(String key : header)
					{
						XSSFCell cell = row.createCell(i);
						
						try
						{
							// A missing or null value, or any other failure, becomes an empty cell
							// through the catch below, as on the Table sheet.
							String cellvalue = gridValueList.get(num).getValue(key);
							if(cellvalue.length() >= 32767)
							{
								cell.setCellValue(cellvalue.substring(0, 32763)+"...");
							}
							else
							{
								cell.setCellValue(cellvalue);
							}
						}
						catch(Exception e)
						{
							cell.setCellValue("");
						}
						
						cell.setCellStyle(cellStyle);	
						i++;
					}
				}
			}	
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
	}
	
	/**
	 * Builds the CompareResult sheet at index 5, holding one formula per Table cell that compares
	 * it with the Grid cell at the same address, then writes the whole workbook to filePath.
	 * dbcount sets how many data rows get formulas.
	 */
	private void createCompareSheet(String filePath,List<String> header, int dbcount, XSSFWorkbook workBook)
	{
		FileOutputStream xlsxOutStream = null;
		try
		{
			// Repeats the shared header row so the compare sheet columns line up with Table and
			// Grid.
			if(header != null && header.size() > 0)
			{
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(5, "CompareResult");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				for(String cellvalue : header)
				{
					XSSFCell cell = row.createCell(i);
					try
					{
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		try
		{
			// The file is written only inside this branch, so an empty header means nothing is
			// saved here.
			if(header != null && header.size() > 0)
			{
				XSSFSheet xlsxSheet = workBook.getSheetAt(5);
				int lastRowNum = xlsxSheet.getLastRowNum();
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				for(int num = 0; num < dbcount; num++)
				{	
					// Row indices start at 2, matching the data rows on Table and Grid, so each
					// formula refers to its own row.
					lastRowNum++;
					XSSFRow row = xlsxSheet.createRow(lastRowNum);
					int i = 0;
					for(int count = 1;count <= header.size();count++)
					{
						// turn the 1-based column number into Excel column letters (A, Z, AA, ...)
						int count1 = count > 702?(count-27)/676:0, count2 = 0;
						if( count1 > 0){
							count2 = (count - count1*676) >= 26 ? (count - count1*676 -1)/26 : 0;
						}else{
							count2 = count > 26 ? (count-1)/26 : 0;
						}
						// The remainder after the two higher places is always 1 to 26, which is
						// why the letters are computed with no zero digit.
						int count3 = count - count1*676 - count2*26;
						StringBuffer sb = new StringBuffer();
						if( count1 > 0 ){
							// Adding 64 turns 1 to 26 into 'A' (65) to 'Z' (90).
							sb.append(String.valueOf((char)(count1+64)));
						}
						if( count2 > 0 ){
							sb.append(String.valueOf((char)(count2+64)));
						}
						sb.append(String.valueOf((char)(count3+64)));
						XSSFCell cell = row.createCell(i);
						try
						{
							// The POI row index is 0-based and Excel rows are 1-based, hence
							// lastRowNum+1. For column 2 at row index 2 this gives
							// IF(TRIM('Table'!B3)=TRIM('Grid'!B3),"OK","NG"); TRIM makes leading
							// and trailing spaces not count as a difference.
							String cellvalue = "IF(TRIM('Table'!"+sb.toString()+(lastRowNum+1)+")=TRIM('Grid'!"+sb.toString()+(lastRowNum+1)+"),\"OK\",\"NG\")";
							cell.setCellFormula(cellvalue);
						}
						catch(Exception e)
						{
							cell.setCellValue("");
							// Rethrowing leaves both loops; the outer catch logs the error, and
							// the write below is skipped for this workbook.
							throw e;
						}
						
						cell.setCellStyle(cellStyle);	
						i++;
					}
				}
				// POI stores the formulas without computed results, so this asks Excel to compute
				// them when the file is opened.
				xlsxSheet.setForceFormulaRecalculation(true);
				// Opening the stream replaces the empty file made earlier by createNewFile, or
				// creates it if it is absent.
				xlsxOutStream = new FileOutputStream(filePath);
				workBook.write(xlsxOutStream);
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}finally{
			try{
				// The stream is closed in finally so it is released whether or not the write
				// failed.
				if(xlsxOutStream != null)
				{
					xlsxOutStream.close();
				}
			}catch(Exception e){
				logger.error("create report failed:", e);
			}
		}
	}
	
	/**
	 * Builds the Title Page, an empty Login sheet and the Report sheet with one summary row, then
	 * passes the workbook on to createValueSheet, which adds the data sheets and saves the file.
	 */
	public void createReportSheet(Map<String, List<JsonObject>> valueMapper,Map<String, String> contentRowMapper, String outPutPath, 
								String filename, String titlePageContent)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name ends in a timestamp with second precision, so two calls with the same filename
		// in the same second resolve to the same path.
		String filePath = outPutPath+File.separator+filename+"_"+sdf.format(new Date())+".xlsx";
		File xlsxFile = null;
		XSSFWorkbook workBook = new XSSFWorkbook();
		try
		{
			xlsxFile = new File(filePath);
			File parent = xlsxFile.getParentFile();
			// Missing parent directories are created so the later write can open the file.
			if (parent != null && !parent.exists()) 
				{parent.mkdirs();}
			
			XSSFSheet titlexlsxSheet = workBook.createSheet();
			workBook.setSheetName(0, "Title Page");
			titlexlsxSheet.setTabColor(123);
			XSSFRow titleRow = titlexlsxSheet.createRow(0);
			XSSFCell titleCell = titleRow.createCell(0);
			titleCell.setCellValue(titlePageContent);
			
			Map<String,String> headRowMapper = null;
			// headRowMapper is built, and the Report sheet created, only when the file does not
			// exist yet. The content-row step below reads sheet index 2 and relies on it.
			if (!xlsxFile.exists())
			{
				// Creates an empty placeholder file; the real content is written over it later by
				// a FileOutputStream.
				xlsxFile.createNewFile();
				headRowMapper = new HashMap<String, String>();
				// The letter keys do not set the column: cells are written in HashMap iteration
				// order, one after another from column 0.
				headRowMapper.put("A", "Path");
				headRowMapper.put("B", "Start");
				headRowMapper.put("C", "End");
				headRowMapper.put("D", "Duration");
				headRowMapper.put("E", "GridCountBeforeImport");
				headRowMapper.put("F", "GridCountEqualsZero");
				headRowMapper.put("G", "ReadCount");
				headRowMapper.put("H", "GridCount");
				headRowMapper.put("I", "CountVerify");
				headRowMapper.put("J", "readData");
				headRowMapper.put("K", "GridData");
				headRowMapper.put("L", "DataVerify");
			}
			
		//	创建login sheet
			workBook.createSheet();
			// This overload leaves the Login sheet blank; it is still needed so that Report lands
			// at index 2.
			workBook.setSheetName(1, "Login");
			
			if(headRowMapper != null)
			{
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(2, "Report");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				// The header sits in row index 1, so the content row below goes to index 2.
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = headRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					XSSFCell cell = row.createCell(i);  
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					
					cell.setCellStyle(cellStyle);	
					i++;
				}
				
			}
			
			// Writes one row of values in the iteration order of the given map; matching the
			// header columns depends on that order.
			if(contentRowMapper != null)
			{
				XSSFSheet xlsxSheet =  workBook.getSheetAt(2);
				
				int lastRowNum = xlsxSheet.getLastRowNum();
				// Appends after the last existing row, which is index 2 when the header was
				// written at index 1.
				XSSFRow row = xlsxSheet.createRow(lastRowNum+1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = contentRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					XSSFCell cell = row.createCell(i);  
					try
					{
						// A null map value throws on toString and the cell gets an empty string
						// instead.
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		// Runs even if the steps above failed and were logged, so the data sheets are still
		// attempted with whatever sheets exist.
		createValueSheet(valueMapper, outPutPath, filePath, workBook);
	}
	
	/**
	 * Same as createReportSheet, but with a thirteenth "Filter" header and the two connection
	 * strings written into the Login sheet.
	 */
	public void createReportSheetWithConnectInfo(Map<String, List<JsonObject>> valueMapper,Map<String, String> contentRowMapper, String outPutPath, 
			String filename, String titlePageContent, String connectGridInfo, String connectDBInfo)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String filePath = outPutPath+File.separator+filename+"_"+sdf.format(new Date())+".xlsx";
		File xlsxFile = null;
		XSSFWorkbook workBook = new XSSFWorkbook();
		try
		{
			xlsxFile = new File(filePath);
			File parent = xlsxFile.getParentFile();
			if (parent != null && !parent.exists()) 
				{parent.mkdirs();}
			
			XSSFSheet titlexlsxSheet = workBook.createSheet();
			workBook.setSheetName(0, "Title Page");
			titlexlsxSheet.setTabColor(123);
			XSSFRow titleRow = titlexlsxSheet.createRow(0);
			XSSFCell titleCell = titleRow.createCell(0);
			titleCell.setCellValue(titlePageContent);
			
			Map<String,String> headRowMapper = null;
			if (!xlsxFile.exists())
			{
				xlsxFile.createNewFile();
				headRowMapper = new HashMap<String, String>();
				headRowMapper.put("A", "Path");
				headRowMapper.put("B", "Start");
				headRowMapper.put("C", "End");
				headRowMapper.put("D", "Duration");
				headRowMapper.put("E", "GridCountBeforeImport");
				headRowMapper.put("F", "GridCountEqualsZero");
				headRowMapper.put("G", "ReadCount");
				headRowMapper.put("H", "GridCount");
				headRowMapper.put("I", "CountVerify");
				headRowMapper.put("J", "readData");
				headRowMapper.put("K", "GridData");
				headRowMapper.put("L", "DataVerify");
				// Thirteen headers here, so the content map is expected to supply up to thirteen
				// values.
				headRowMapper.put("M", "Filter");
			}
			
		//	创建login sheet
			XSSFSheet loginxlsxSheet = workBook.createSheet();
			// The Login sheet gets connectGridInfo in A1 and connectDBInfo in A2.
			workBook.setSheetName(1, "Login");
			XSSFRow loginInforow1 = loginxlsxSheet.createRow(0);
			XSSFRow loginInforow2 = loginxlsxSheet.createRow(1);
			XSSFCell infocell1 = loginInforow1.createCell(0);
			infocell1.setCellValue(connectGridInfo);
			XSSFCell infocell2 = loginInforow2.createCell(0);
			infocell2.setCellValue(connectDBInfo);
			
			if(headRowMapper != null)
			{
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(2, "Report");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = headRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					XSSFCell cell = row.createCell(i);  
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					
					cell.setCellStyle(cellStyle);	
					i++;
				}
				
			}
			
			if(contentRowMapper != null)
			{
				XSSFSheet xlsxSheet =  workBook.getSheetAt(2);
				
				// Index 1 holds the header, so the content row lands at index 2.
				int lastRowNum = xlsxSheet.getLastRowNum();
				XSSFRow row = xlsxSheet.createRow(lastRowNum+1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = contentRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					XSSFCell cell = row.createCell(i);  
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		// The data sheets follow at indices 3 to 5 on top of the three sheets built here.
		createValueSheet(valueMapper, outPutPath, filePath, workBook);
	}
	
	/**
	 * Same as the seven-argument overload, but appends option as one more cell after the last
	 * content value.
	 */
	public void createReportSheetWithConnectInfo(Map<String, List<JsonObject>> valueMapper,Map<String, String> contentRowMapper, String outPutPath, 
			String filename, String titlePageContent, String connectGridInfo, String connectDBInfo,String option)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String filePath = outPutPath+File.separator+filename+"_"+sdf.format(new Date())+".xlsx";
		File xlsxFile = null;
		XSSFWorkbook workBook = new XSSFWorkbook();
		try
		{
			xlsxFile = new File(filePath);
			File parent = xlsxFile.getParentFile();
			if (parent != null && !parent.exists()) 
				{parent.mkdirs();}
			
			XSSFSheet titlexlsxSheet = workBook.createSheet();
			workBook.setSheetName(0, "Title Page");
			titlexlsxSheet.setTabColor(123);
			XSSFRow titleRow = titlexlsxSheet.createRow(0);
			XSSFCell titleCell = titleRow.createCell(0);
			titleCell.setCellValue(titlePageContent);
			
			Map<String,String> headRowMapper = null;
			if (!xlsxFile.exists())
			{
				xlsxFile.createNewFile();
				headRowMapper = new HashMap<String, String>();
				headRowMapper.put("A", "Path");
				headRowMapper.put("B", "Start");
				headRowMapper.put("C", "End");
				headRowMapper.put("D", "Duration");
				headRowMapper.put("E", "GridCountBeforeImport");
				headRowMapper.put("F", "GridCountEqualsZero");
				headRowMapper.put("G", "ReadCount");
				headRowMapper.put("H", "GridCount");
				headRowMapper.put("I", "CountVerify");
				headRowMapper.put("J", "readData");
				headRowMapper.put("K", "GridData");
				headRowMapper.put("L", "DataVerify");
				headRowMapper.put("M", "Filter");
			}
			
		//	创建login sheet
			XSSFSheet loginxlsxSheet = workBook.createSheet();
			workBook.setSheetName(1, "Login");
			XSSFRow loginInforow1 = loginxlsxSheet.createRow(0);
			XSSFRow loginInforow2 = loginxlsxSheet.createRow(1);
			XSSFCell infocell1 = loginInforow1.createCell(0);
			infocell1.setCellValue(connectGridInfo);
			XSSFCell infocell2 = loginInforow2.createCell(0);
			infocell2.setCellValue(connectDBInfo);
			
			if(headRowMapper != null)
			{
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(2, "Report");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				// Header cells follow the HashMap iteration order of the letter keys, not
				// alphabetical order.
				Iterator<Map.Entry<String, String>> propertyIterator = headRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					XSSFCell cell = row.createCell(i);  
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					
					cell.setCellStyle(cellStyle);	
					i++;
				}
				
			}
			
			if(contentRowMapper != null)
			{
				XSSFSheet xlsxSheet =  workBook.getSheetAt(2);
				
				int lastRowNum = xlsxSheet.getLastRowNum();
				XSSFRow row = xlsxSheet.createRow(lastRowNum+1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = contentRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					XSSFCell cell = row.createCell(i);  
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
				// option goes right after the content values: with 12 map entries, i is 12 and
				// option lands in column index 12 (M).
				XSSFCell cell = row.createCell(i);
				cell.setCellValue(option);
				cell.setCellStyle(cellStyle);
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
			// Besides logging, this overload also prints the stack trace to standard error.
			e.printStackTrace();
		}
		
		// Called even after a caught failure, as in the other overloads.
		createValueSheet(valueMapper, outPutPath, filePath, workBook);
	}
	
	/**
	 * Builds the SAP variant of the report with fifteen header columns, writing the content
	 * values, padding, then option and functionName in the last two columns.
	 */
	public void createSAPReportSheetWithConnectInfo(Map<String, List<JsonObject>> valueMapper,Map<String, String> contentRowMapper, String outPutPath, 
			String filename, String titlePageContent, String connectGridInfo, String connectDBInfo,String option,String functionName)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String filePath = outPutPath+File.separator+filename+"_"+sdf.format(new Date())+".xlsx";
		File xlsxFile = null;
		XSSFWorkbook workBook = new XSSFWorkbook();
		try
		{
			xlsxFile = new File(filePath);
			File parent = xlsxFile.getParentFile();
			if (parent != null && !parent.exists()) 
				{parent.mkdirs();}
			
			XSSFSheet titlexlsxSheet = workBook.createSheet();
			workBook.setSheetName(0, "Title Page");
			titlexlsxSheet.setTabColor(123);
			XSSFRow titleRow = titlexlsxSheet.createRow(0);
			XSSFCell titleCell = titleRow.createCell(0);
			titleCell.setCellValue(titlePageContent);
			
			Map<String,String> headRowMapper = null;
			if (!xlsxFile.exists())
			{
				xlsxFile.createNewFile();
				headRowMapper = new HashMap<String, String>();
				headRowMapper.put("A", "Path");
				headRowMapper.put("B", "Start");
				headRowMapper.put("C", "End");
				headRowMapper.put("D", "Duration");
				headRowMapper.put("E", "GridCountBeforeImport");
				headRowMapper.put("F", "GridCountEqualsZero");
				headRowMapper.put("G", "ReadCount");
				headRowMapper.put("H", "GridCount");
				headRowMapper.put("I", "CountVerify");
				headRowMapper.put("J", "readData");
				headRowMapper.put("K", "GridData");
				headRowMapper.put("L", "DataVerify");
				// Fifteen headers, so the last three column positions are 12, 13 and 14.
				headRowMapper.put("M", "Time Out");
				headRowMapper.put("N", "Filter on the table");
				headRowMapper.put("O", "Function Module used");
			}
			
		//	创建login sheet
			XSSFSheet loginxlsxSheet = workBook.createSheet();
			workBook.setSheetName(1, "Login");
			XSSFRow loginInforow1 = loginxlsxSheet.createRow(0);
			XSSFRow loginInforow2 = loginxlsxSheet.createRow(1);
			XSSFCell infocell1 = loginInforow1.createCell(0);
			infocell1.setCellValue(connectGridInfo);
			XSSFCell infocell2 = loginInforow2.createCell(0);
			infocell2.setCellValue(connectDBInfo);
			
			if(headRowMapper != null)
			{
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(2, "Report");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = headRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					XSSFCell cell = row.createCell(i);  
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					
					cell.setCellStyle(cellStyle);	
					i++;
				}
				
			}
			
			// This block reads headRowMapper.size() below, so it relies on the header map having
			// been built in this call.
			if(contentRowMapper != null)
			{
				XSSFSheet xlsxSheet =  workBook.getSheetAt(2);
				
				int lastRowNum = xlsxSheet.getLastRowNum();
				XSSFRow row = xlsxSheet.createRow(lastRowNum+1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = contentRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					XSSFCell cell = row.createCell(i);  
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
				// Pads with blank cells up to index 12 (15 - 3). With 10 content values it adds
				// blanks at 10 and 11; with 12 or more it adds none.
				while(i < headRowMapper.size()-3)
				{
					XSSFCell cell = row.createCell(i);
					cell.setCellValue("");
					cell.setCellStyle(cellStyle);
					i++;
				}
				// Leaves one more blank, then puts option and functionName in the next two cells.
				// With 12 content values they land at indices 13 and 14, the last two of the
				// fifteen header columns.
				XSSFCell cell = row.createCell(i);
				cell.setCellValue("");
				cell.setCellStyle(cellStyle);
				i++;
				cell = row.createCell(i);
				cell.setCellValue(option);
				cell.setCellStyle(cellStyle);
				i++;
				cell = row.createCell(i);
				cell.setCellValue(functionName);
				cell.setCellStyle(cellStyle);
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		createValueSheet(valueMapper, outPutPath, filePath, workBook);
	}
	
	/**
	 * SAP variant without option and functionName; it pads the content row with blank cells to the
	 * full fifteen columns.
	 */
	public void createSAPReportSheetWithConnectInfo(Map<String, List<JsonObject>> valueMapper,Map<String, String> contentRowMapper, String outPutPath, 
			String filename, String titlePageContent, String connectGridInfo, String connectDBInfo)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String filePath = outPutPath+File.separator+filename+"_"+sdf.format(new Date())+".xlsx";
		File xlsxFile = null;
		XSSFWorkbook workBook = new XSSFWorkbook();
		try
		{
			xlsxFile = new File(filePath);
			File parent = xlsxFile.getParentFile();
			if (parent != null && !parent.exists()) 
				{parent.mkdirs();}
			
			XSSFSheet titlexlsxSheet = workBook.createSheet();
			workBook.setSheetName(0, "Title Page");
			titlexlsxSheet.setTabColor(123);
			XSSFRow titleRow = titlexlsxSheet.createRow(0);
			XSSFCell titleCell = titleRow.createCell(0);
			titleCell.setCellValue(titlePageContent);
			
			Map<String,String> headRowMapper = null;
			if (!xlsxFile.exists())
			{
				xlsxFile.createNewFile();
				headRowMapper = new HashMap<String, String>();
				headRowMapper.put("A", "Path");
				headRowMapper.put("B", "Start");
				headRowMapper.put("C", "End");
				headRowMapper.put("D", "Duration");
				headRowMapper.put("E", "GridCountBeforeImport");
				headRowMapper.put("F", "GridCountEqualsZero");
				headRowMapper.put("G", "ReadCount");
				headRowMapper.put("H", "GridCount");
				headRowMapper.put("I", "CountVerify");
				headRowMapper.put("J", "readData");
				headRowMapper.put("K", "GridData");
				headRowMapper.put("L", "DataVerify");
				headRowMapper.put("M", "Time Out");
				headRowMapper.put("N", "Filter on the table");
				headRowMapper.put("O", "Function Module used");
			}
			
		//	创建login sheet
			XSSFSheet loginxlsxSheet = workBook.createSheet();
			workBook.setSheetName(1, "Login");
			XSSFRow loginInforow1 = loginxlsxSheet.createRow(0);
			XSSFRow loginInforow2 = loginxlsxSheet.createRow(1);
			XSSFCell infocell1 = loginInforow1.createCell(0);
			infocell1.setCellValue(connectGridInfo);
			XSSFCell infocell2 = loginInforow2.createCell(0);
			infocell2.setCellValue(connectDBInfo);
			
			if(headRowMapper != null)
			{
				XSSFSheet xlsxSheet = workBook.createSheet();
				workBook.setSheetName(2, "Report");
				xlsxSheet.setDefaultColumnWidth(30);
				xlsxSheet.setTabColor(123);
				XSSFRow row = xlsxSheet.createRow(1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleHeader(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = headRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					XSSFCell cell = row.createCell(i);  
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						// This overload writes a single space, not an empty string, when a header
						// cell fails.
						cell.setCellValue(" ");
					}
					
					cell.setCellStyle(cellStyle);	
					i++;
				}
				
			}
			
			if(contentRowMapper != null)
			{
				XSSFSheet xlsxSheet =  workBook.getSheetAt(2);
				
				int lastRowNum = xlsxSheet.getLastRowNum();
				XSSFRow row = xlsxSheet.createRow(lastRowNum+1);
				int i = 0;
				XSSFCellStyle cellStyle = createCellStyleRow(workBook);
				Iterator<Map.Entry<String, String>> propertyIterator = contentRowMapper.entrySet().iterator();  
				while (propertyIterator.hasNext())   
				{
					Map.Entry<String, String> propertyEntry = propertyIterator.next();
					XSSFCell cell = row.createCell(i);  
					try
					{
						String cellvalue = propertyEntry.getValue().toString();
						if(cellvalue.length() >= 32767)
						{
							cell.setCellValue(cellvalue.substring(0, 32763)+"...");
						}
						else
						{
							cell.setCellValue(cellvalue);
						}
					}
					catch(Exception e)
					{
						cell.setCellValue("");
					}
					cell.setCellStyle(cellStyle);	
					i++;
				}
				// With 12 content values this adds blanks at indices 12, 13 and 14, so the row
				// spans all fifteen columns; with 15 or more it adds none.
				while(i < headRowMapper.size())
				{
					XSSFCell cell = row.createCell(i);
					cell.setCellValue("");
					cell.setCellStyle(cellStyle);
					i++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
		// The data sheets and the file write follow, as in the other report methods.
		createValueSheet(valueMapper, outPutPath, filePath, workBook);
	}
	
	/**
	 * Appends errorinfo to one error file per day under outPutPath, creating the file on first
	 * use.
	 */
	public void createErrorTxt(String outPutPath, String errorinfo)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The file name has only year, month and day, so every call on the same day appends to the
		// same file.
		String filePath = outPutPath+File.separator+"error_"+sdf.format(new Date())+".txt";
		
		try
		{
			File f = new File(filePath);
			// Files.write with only APPEND fails on a missing file, so the file is created first.
			if(!f.exists())
            	{f.createNewFile();}
			// Bytes use the platform default charset and no line separator is added, so callers
			// must include their own.
			Files.write(Paths.get(filePath), errorinfo.getBytes(), StandardOpenOption.APPEND);
		}
		catch (Exception e)
		{
			logger.error("create report failed:", e);
		}
		
	}
	
	/**
	 * Builds the header style: solid sea-green fill, thin borders on all sides, centered text and
	 * a 15-point Calibri font. Each call adds a new style and font to the workbook, so every sheet
	 * build creates its own.
	 */
	private XSSFCellStyle createCellStyleHeader(XSSFWorkbook workBook)
	{
		XSSFCellStyle cellStyle = workBook.createCellStyle();
		cellStyle.setFillForegroundColor(IndexedColors.SEA_GREEN.getIndex());
		cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        
        XSSFFont fontHeader = workBook.createFont();
		fontHeader.setFontHeightInPoints((short) 15);
        fontHeader.setFontName("Calibri");
        cellStyle.setFont(fontHeader);
		return cellStyle;
	}
	
	/**
	 * Same borders, centering and font as the header style, but with no fill, for data and summary
	 * cells.
	 */
	private XSSFCellStyle createCellStyleRow(XSSFWorkbook workBook)
	{
		XSSFCellStyle cellStyle = workBook.createCellStyle();
		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        
        XSSFFont fontHeader = workBook.createFont();
		fontHeader.setFontHeightInPoints((short) 15);
        fontHeader.setFontName("Calibri");
        cellStyle.setFont(fontHeader);
		return cellStyle;
	}

}
