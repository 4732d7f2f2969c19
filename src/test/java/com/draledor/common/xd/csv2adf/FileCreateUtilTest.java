/*
 * Calls FileCreateUtil's writers directly, with no job. The first test checks that every report
 * variant gives a workbook whose Report sheet shows the content value. It also checks that the
 * CompareResult formulas compare Table and Grid cells correctly, and that createErrorTxt writes
 * its text unchanged. The second test checks that a large report keeps every row.
 */
package com.draledor.common.xd.csv2adf;

import static org.junit.Assert.assertEquals;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.common.xd.csv2adf.utils.FileCreateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCreateUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyReportCallWritesAReadableWorkbookComparingPastColumnZ() throws Exception {
        JsonObject row = JsonObject.create();
        // 28 fields make 28 columns, so the last column is AB, past the single-letter columns A to
        // Z. This forces the formula to use a two-letter column name.
        for (int i = 1; i <= 28; i++) {
            row.append("c" + i, "v" + i);
        }
        Map<String, List<JsonObject>> values = new HashMap<String, List<JsonObject>>();
        values.put("table", Collections.singletonList(row));
        values.put("grid", Collections.singletonList(row));
        // The content value is expected in the first cell of Report row 2 for every variant.
        Map<String, String> content = Collections.singletonMap("A", "/path");
        String out = folder.getRoot().getPath();
        FileCreateUtil util = new FileCreateUtil();
        // Five workbooks named a to e plus one error file; only the .xlsx files are counted below.
        util.createReportSheet(values, content, out, "a", "title");
        util.createReportSheetWithConnectInfo(values, content, out, "b", "title", "grid", "db");
        util.createReportSheetWithConnectInfo(values, content, out, "c", "title", "grid", "db", "option");
        util.createSAPReportSheetWithConnectInfo(values, content, out, "d", "title", "grid", "db", "option", "function");
        util.createSAPReportSheetWithConnectInfo(values, content, out, "e", "title", "grid", "db");
        util.createErrorTxt(out, "error\n");

        File[] reports = folder.getRoot().listFiles((dir, name) -> name.endsWith(".xlsx"));
        assertEquals(5, reports.length);
        for (File report : reports) {
            Workbook workbook = WorkbookFactory.create(report);
            assertEquals("/path", workbook.getSheet("Report").getRow(2).getCell(0).toString());
            // Row index 2 is sheet row 3 and column index 27 is column AB, which matches the AB3
            // references in the expected formula.
            Cell compare = workbook.getSheet("CompareResult").getRow(2).getCell(27);
            assertEquals("IF(TRIM('Table'!AB3)=TRIM('Grid'!AB3),\"OK\",\"NG\")", compare.getCellFormula());
            // Evaluating the formula proves it parses and works, not just that its text was
            // stored; equal values give OK.
            assertEquals("OK", workbook.getCreationHelper().createFormulaEvaluator().evaluate(compare).getStringValue());
        }
        File[] errors = folder.getRoot().listFiles((dir, name) -> name.startsWith("error_"));
        assertEquals("error\n", new String(Files.readAllBytes(errors[0].toPath())));
    }

    @Test
    public void aReportOfMoreRowsThanAWorkbookHasCellStylesIsStillWritten() throws Exception {
        // As the test name says, the row count exceeds the number of cell styles a workbook can
        // hold; only the row count is checked.
        List<JsonObject> rows = Collections.nCopies(32001, JsonObject.create().append("id", "1"));
        Map<String, List<JsonObject>> values = new HashMap<String, List<JsonObject>>();
        values.put("table", rows);
        values.put("grid", rows);
        new FileCreateUtil().createReportSheetWithConnectInfo(values, Collections.singletonMap("A", "/path"),
                folder.getRoot().getPath(), "big", "title", "grid", "db", "option");
        File report = folder.getRoot().listFiles((dir, name) -> name.endsWith(".xlsx"))[0];
        // Data starts at row index 2, as in the first test, so 32001 rows end at index 32002.
        assertEquals(32002, WorkbookFactory.create(report).getSheet("CompareResult").getLastRowNum());
    }
}
