/*
 * Base for the job tests. A static block starts the in-process grid in a fresh folder under target
 * and copies everything logged into LOG. run writes the CSV to a temporary file, sets the default
 * options plus the test's own as system properties, and builds a new Spring context to run the
 * job. Every property name set is cleared after each test and again at the start of the next run.
 * The remaining helpers read regions and report workbooks for assertions.
 */
package com.draledor.common.xd.csv2adf;

import static org.junit.Assert.assertEquals;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.grid.connect.ADFClient;
import com.draledor.adf.grid.manager.RegionHelper;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.pdx.JSONFormatter;
import com.gemstone.gemfire.pdx.PdxInstance;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Runs the module's job as the example host joins it: example/launch.xml, options as system properties.
 */
public abstract class JobTestSupport {

    /**
     * The same grid name is used for the connection below and for the grid option of every run.
     */
    protected static final String GRID = "test";

    /** What the module logs while the tests run. */
    protected static final StringWriter LOG = new StringWriter();

    static {
        try {
            // Must be set before connectGridById, which reads it when creating the cache. Each JVM
            // gets a new folder, but within one JVM a test can see regions written by another.
            System.setProperty("adf.grid.dir", Files.createTempDirectory(Paths.get("target"), "grid").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ADFClient.connectGridById(GRID);
        // Uses the default pattern layout; tests only use contains on LOG, so the line format does
        // not matter.
        Appender appender = WriterAppender.createAppender(PatternLayout.createDefaultLayout(), null, LOG, "test", false, true);
        appender.start();
        ((org.apache.logging.log4j.core.Logger) LogManager.getRootLogger()).addAppender(appender);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds every name set or cleared by the current run, so clearOptions can undo all of them.
     */
    private final List<String> options = new ArrayList<String>();

    @After
    public void clearOptions() {
        for (String option : options) {
            System.clearProperty(option);
        }
        options.clear();
    }

    /**
     * Runs the job on a CSV file of the given lines (columns id,name,city, key id, grid options set).
     *
     * @param options name=value pairs that add to or replace the defaults; a name alone leaves that option out
     */
    protected JobExecution run(String path, String csv, String... options) throws Exception {
        // Clearing first stops a test that runs twice from carrying options it passed only to the
        // first run.
        clearOptions();
        File file = folder.newFile();
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        set("resources=" + file.toURI(), "columns=id,name,city", "keys=id", "path=" + path, "grid=" + GRID,
                "locators=localhost[10334]", "namingServer=localhost:1099", "username=tester", "password=secret");
        set(options);
        // A new context per call makes its placeholders see the properties just set; it is closed
        // as run returns.
        try (GenericXmlApplicationContext context = new GenericXmlApplicationContext("file:example/launch.xml")) {
            return context.getBean(JobLauncher.class).run(context.getBean("job", Job.class), new JobParameters());
        }
    }

    private void set(String... nameValues) {
        for (String nameValue : nameValues) {
            // Splits at the first '=' only. "password=" gives two parts, the second empty, while
            // "keys" gives one part and so clears the property.
            String[] option = nameValue.split("=", 2);
            if (option.length == 1) {
                System.clearProperty(option[0]);
            } else {
                System.setProperty(option[0], option[1]);
            }
            // Recorded even when cleared, so the property is cleared again after the test.
            options.add(option[0]);
        }
    }

    /** @return the JSON of the region's value under the given key, without its write time */
    protected static JsonObject entry(String path, String key) {
        Region<String, PdxInstance> region = RegionHelper.getRegion(path);
        // A missing key gives a null from the region, which this conversion does not handle.
        JsonObject value = JsonObject.fromJson(JSONFormatter.toJSON(region.get(key)));
        // _UPT_ changes with every write, so it is removed to allow exact JSON comparisons.
        value.toMap().remove("_UPT_");
        return value;
    }

    protected static int size(String path) {
        return RegionHelper.getRegion(path).size();
    }

    protected static Workbook onlyWorkbook(File folder) throws Exception {
        File[] reports = folder.listFiles((dir, name) -> name.endsWith(".xlsx"));
        // Exactly one workbook must be present, so a stray report fails here instead of being read
        // by mistake.
        assertEquals(1, reports.length);
        return WorkbookFactory.create(reports[0]);
    }

    protected static String cell(Sheet sheet, int row, int column) {
        // A missing row or cell causes a NullPointerException, which fails the calling test.
        return sheet.getRow(row).getCell(column).toString();
    }
}
