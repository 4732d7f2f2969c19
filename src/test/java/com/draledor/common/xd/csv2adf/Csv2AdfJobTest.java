/*
 * Runs the whole job through JobTestSupport.run and checks the outcome in the in-process grid, the
 * captured log and the report workbooks. Regions outlive a run, so each test uses its own path.
 * Tests that run twice on one path check what the second run keeps, replaces or removes from the
 * first.
 */
package com.draledor.common.xd.csv2adf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draledor.adf.grid.manager.RegionHelper;
import com.gemstone.gemfire.pdx.PdxInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.beans.factory.BeanCreationException;

/**
 * Each job of the module, run through config/csv2adf.xml as the example host starts it.
 */
public class Csv2AdfJobTest extends JobTestSupport {

    @Test
    public void loadCreatesTheRegionAndWritesEveryLineUnderItsTrimmedKey() throws Exception {
        // Null here shows that the job itself has to create the region on first use.
        assertNull(RegionHelper.getRegion("/load"));
        assertEquals(BatchStatus.COMPLETED, run("/load", " 1,Ann,Oslo\n2,Bob,Lima\n", "trimKey=true").getStatus());
        assertEquals(2, size("/load"));
        // The stored value keeps the raw id with its leading space; only the key is trimmed, which
        // is why the entry is found under {"id":"1"}.
        assertEquals("{\"id\":\" 1\",\"name\":\"Ann\",\"city\":\"Oslo\"}", entry("/load", "{\"id\":\"1\"}").toJson());
    }

    @Test
    public void keyAddUUIDOrNoKeysKeepLinesWithTheSameKey() throws Exception {
        // Both lines have id 1, so a size of 2 shows the second line did not overwrite the first.
        run("/uuid", "1,Ann,Oslo\n1,Ann,Rome\n", "keyAddUUID=true");
        assertEquals(2, size("/uuid"));
        // "keys" alone removes the key option, so even two identical lines are expected to land
        // under separate keys.
        run("/nokeys", "1,Ann,Oslo\n1,Ann,Oslo\n", "keys", "cdcMode=true");
        assertEquals(2, size("/nokeys"));
    }

    @Test
    public void clientPutWritesTheLatestLineThroughTheBasicAndTheTemporalService() throws Exception {
        // The lines share a key, so finding Oslo shows the later line replaced the earlier one.
        run("/put", "1,Ann,Rome\n1,Ann,Oslo\n", "clientPut=true");
        assertEquals("Oslo", entry("/put", "{\"id\":\"1\"}").getValue("city"));
        run("/temporal", "1,Ann,Rome\n1,Ann,Oslo\n", "clientPut=true", "temporal=true");
        // entry() drops _UPT_, so the JSON holds only the line's fields followed by the valid-from
        // and written-time fields, in that order.
        assertEquals("{\"id\":\"1\",\"name\":\"Ann\",\"city\":\"Oslo\",\"_VALID_FROM_\":\"01/01/1970\","
                + "\"_WRITTEN_TIME_\":\"01/01/1970\"}", entry("/temporal", "{\"id\":\"1\"}").toJson());
    }

    @Test
    public void cdcWritesOnlyNewAndChangedLines() throws Exception {
        run("/cdc", "1,Ann,Oslo\n2,Bob,Lima\n");
        Object written = writeTime("/cdc", "{\"id\":\"1\"}");
        Thread.sleep(5);
        // The key option is given with a leading space, and id 3 also has one; trimKey is expected
        // to make the new key {"id":"3"}.
        run("/cdc", "1,Ann,Oslo\n2,Bob,Rome\n 3,Cid,Kyiv\n", "cdcMode=true", "keys= id", "trimKey=true");
        assertEquals(written, writeTime("/cdc", "{\"id\":\"1\"}"));
        assertEquals("Rome", entry("/cdc", "{\"id\":\"2\"}").getValue("city"));
        assertEquals("Kyiv", entry("/cdc", "{\"id\":\"3\"}").getValue("city"));
    }

    /**
     * Reads the write time straight from the PDX value, because entry() removes it.
     */
    private static Object writeTime(String path, String key) {
        return ((PdxInstance) RegionHelper.getRegion(path).get(key)).getField("_UPT_");
    }

    @Test
    public void cleanDataRemovesWhatTheRegionHeld() throws Exception {
        run("/clean", "1,Ann,Oslo\n2,Bob,Lima\n");
        // With cleanData the two earlier entries go before the load, leaving only the new line.
        // The log line reports the count removed.
        run("/clean", "3,Cid,Rome\n", "cleanData=true");
        assertEquals(1, size("/clean"));
        assertTrue(LOG.toString().contains("Remove data done. Region:/clean, totalCount:2"));
    }

    @Test
    public void rebuildRebuildsTheIndexAfterTheLoad() throws Exception {
        run("/rebuild", "1,Ann,Oslo\n", "rebuild=true");
        assertTrue(LOG.toString().contains("Rebuild index of region /rebuild"));
    }

    @Test
    public void reportVerifiesTheLoad() throws Exception {
        // Each report test writes into a fresh folder, because onlyWorkbook expects exactly one
        // workbook there.
        File reports = folder.newFolder();
        run("/report", "1,Ann,Oslo\n2,Bob,Lima\n", "reportFlg=true", "reportLocation=" + reports,
                "titlePageContent=People", "option=all");
        Workbook workbook = onlyWorkbook(reports);
        List<String> sheets = new ArrayList<String>();
        workbook.forEach(sheet -> sheets.add(sheet.getSheetName()));
        assertEquals(Arrays.asList("Title Page", "Login", "Report", "Table", "Grid", "CompareResult"), sheets);
        Sheet report = workbook.getSheet("Report");
        // Columns 8 and 11 of Report row 2 are the ones that turn N in the count and field
        // mismatch test below.
        assertEquals(Arrays.asList("2", "2", "Y", "Y", "all"), Arrays.asList(cell(report, 2, 6), cell(report, 2, 7),
                cell(report, 2, 8), cell(report, 2, 11), cell(report, 2, 12)));
        assertEquals("People", cell(workbook.getSheet("Title Page"), 0, 0));
        // A passing load writes the workbook and nothing else, so no error file is left beside it.
        assertEquals(1, reports.list().length);
    }

    /**
     * The timeout turns a sampling loop that never ends into a failed test instead of a hung
     * build.
     */
    @Test(timeout = 60000)
    public void reportSamplingEndsWhenTheRecordedLinesRepeat() throws Exception {
        File reports = folder.newFolder();
        StringBuilder csv = new StringBuilder();
        for (int id = 1; id <= 60; id++) {
            csv.append(id).append(",Ann,Oslo\n");
        }
        // 60 distinct lines are committed two at a time. The field check is still expected to
        // reach Y and the run to finish.
        run("/repeat", csv.toString(), "commitInterval=2", "checkDataSize=59", "reportFlg=true",
                "reportLocation=" + reports);
        assertEquals("Y", cell(onlyWorkbook(reports).getSheet("Report"), 2, 11));
    }

    @Test
    public void reportMarksCountAndFieldMismatchesAndWritesTheErrorFile() throws Exception {
        File reports = folder.newFolder();
        // Keying by city puts both Oslo lines under one key, so the grid holds one entry for two
        // lines. Both the count and the field check are expected to fail, and both reasons go into
        // the error file.
        run("/mismatch", "1,Ann,Oslo\n2,Bob,Oslo\n", "keys=city", "commitInterval=1", "reportFlg=true",
                "reportLocation=" + reports);
        Sheet report = onlyWorkbook(reports).getSheet("Report");
        assertEquals("N", cell(report, 2, 8));
        assertEquals("N", cell(report, 2, 11));
        File[] errors = reports.listFiles((dir, name) -> name.startsWith("error_"));
        assertEquals("/mismatch Count not match. Field not match.\n", new String(Files.readAllBytes(errors[0].toPath())));
    }

    @Test
    public void skipPolicyLogsAndSkipsUnparsableLinesOnlyWhenEnabled() throws Exception {
        File reports = folder.newFolder();
        // The middle line has two columns where three are declared, so parsing it fails.
        String csv = "1,Ann,Oslo\n2,Bob\n3,Cid,Rome\n";
        // With enable=true the bad line is skipped and its text logged; the two good lines are
        // still stored, and the Login sheet shows one skip.
        assertEquals(BatchStatus.COMPLETED, run("/skip", csv, "enable=true", "reportFlg=true",
                "reportLocation=" + reports).getStatus());
        assertEquals(2, size("/skip"));
        assertTrue(LOG.toString().contains("\n2,Bob\n"));
        assertEquals("Skip Count:1", cell(onlyWorkbook(reports).getSheet("Login"), 1, 0));
        // Without enable, the same file makes the job end FAILED instead of skipping.
        assertEquals(BatchStatus.FAILED, run("/noskip", csv).getStatus());
    }

    @Test
    public void dryRunConnectsToNothing() throws Exception {
        // With writeGrid=false the job still completes and a report is requested, yet the region
        // is never created.
        assertEquals(BatchStatus.COMPLETED, run("/dry", "1,Ann,Oslo\n", "writeGrid=false", "reportFlg=true").getStatus());
        assertNull(RegionHelper.getRegion("/dry"));
    }

    @Test
    public void startStopsOnAMissingOptionOrARefusedLogin() throws Exception {
        // "locators" alone removes that option. "password=" sets an empty password, which the stub
        // AuthService refuses by returning no session.
        assertStartFails("ADF locators are required.", "locators");
        assertStartFails("Login to grid failed, username is: tester.", "password=");
    }

    /**
     * Both failures surface while the context is built, so they come as BeanCreationException; the
     * job's own message is on the deepest cause.
     */
    private void assertStartFails(String message, String option) throws Exception {
        try {
            run("/start", "1,Ann,Oslo\n", option);
            fail();
        } catch (BeanCreationException e) {
            assertEquals(message, e.getMostSpecificCause().getMessage());
        }
    }
}
