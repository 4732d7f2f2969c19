/*
 * A Spring Batch item writer that sends each chunk of JSON rows to a grid path. afterPropertiesSet
 * checks the connection settings, turns the comma-separated key string into key names, connects
 * and logs in to the grid, and copies key and load flags into an ADFImport instance. write then
 * installs the saved login session on the current thread when none is present. It sends the chunk
 * either to the table-comparison delta service when cdcMode is set, or through
 * ADFImport.batchImport. When writeGrid is false both initialisation and writing do nothing.
 */
package com.draledor.common.xd.csv2adf.writer;

import com.draledor.adf.client.api.IBiz;
import com.draledor.adf.client.api.IRemoteService;
import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.config.annotations.EnableADF;
import com.draledor.adf.grid.auth.AuthService;
import com.draledor.adf.grid.auth.impl.AuthSessionContextHelper;
import com.draledor.adf.grid.auth.session.AuthInternalSession;
import com.draledor.adf.grid.connect.ADFClient;
import com.draledor.adf.grid.delta.DeltaFilterObject;
import com.draledor.adf.grid.delta.TableComparisonDeltaService;
import com.draledor.adf.grid.support.system.ADFConfigHelper;
import com.draledor.adf.grid.utils.ImportUtils;
import com.draledor.common.xd.csv2adf.utils.ADFImport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Write Json items to the grid by importing or incremental comparing.
 *
 */
@EnableADF
public class JsonItemDataWriter implements ItemWriter<JsonObject>, InitializingBean {

    //
    // Attributes
    //
    private static final Logger logger = LoggerFactory.getLogger(JsonItemDataWriter.class);

    private String path;
    private String grid;
    private String namingServer;
    private String locators;
    private String username;
    private String password;
    /**
     * Owned by this writer; setTemporal and setColumns forward to it at once, while the key, trim,
     * UUID, client-put and full-load settings reach it only in afterPropertiesSet.
     */
    private ADFImport importData = new ADFImport();

    @Autowired
    private AuthService authService;

    /**
     * Session obtained at startup; write reuses it on any thread that has no session yet.
     */
    private AuthInternalSession tlSession;
    private boolean cdcMode;
    private String[] keyArray;
    private boolean fullLoad;
    private IRemoteService<TableComparisonDeltaService> cdcSrv;

	private boolean trimKey;
	private boolean keyAddUUID;
    private boolean temporal;
    private boolean writeGrid;
    private boolean clientPut;
    private boolean notParseColumn;
    private String keys;

    //
    // Methods
    //
    @Override
    public void write(List<? extends JsonObject> items) throws Exception {
        // With writeGrid off the chunk is dropped without error.
        if (!writeGrid) {
            return;
        }

        try {
            if (AuthSessionContextHelper.getTlSession() == null) {
                AuthSessionContextHelper.setTlSession(tlSession);
            }

            if (cdcMode) {
                invokeCdcService(items);
            } else {
                invokeAdfImport(items);
            }
        } catch (Exception exception) {
            // The item count is logged and the same exception rethrown, so the step still sees the
            // failure.
            logger.error("Spring XD loading data failed. Items size : {}", items.size(), exception);
            throw exception;
        }
    }

    /**
     * The CDC mode.
     *
     * @param items
     */
    private void invokeCdcService(List<? extends JsonObject> items) {

        // Each row becomes one filter object whose key and resolver are both the row key and whose
        // value is the row JSON.
        Set<DeltaFilterObject> filterSet = new HashSet<DeltaFilterObject>();

        for (int i = 0; i < items.size(); i++) {
            JsonObject jo = items.get(i);
            String key = findKey(jo);
            DeltaFilterObject fo = new DeltaFilterObject();
            fo.setKey(key);
            fo.setResolver(key);
            fo.setValue(jo.toJson());
            filterSet.add(fo);
        }
        // afterPropertiesSet already fetches the service in CDC mode; this covers a writer whose
        // service was not set up there.
        if (cdcSrv == null) {
            cdcSrv = IBiz.remote(TableComparisonDeltaService.class);
        }
        cdcSrv.onRegion(path, filterSet).execute();

    }

    /**
     * Import data.
     *
     * @param items
     */
    private void invokeAdfImport(List<? extends JsonObject> items) {

        // batchImport takes List<JsonObject>, so the wildcard-typed chunk is copied into a new
        // list of that type.
        List<JsonObject> list = new ArrayList<JsonObject>();
        list.addAll(items);
        importData.batchImport(grid, path, list);
    }

    /**
     * Search the keys in Json format for an item.
     *
     * @param item
     * @return the primary keys
     */
    private String findKey(JsonObject item) {
        // Without configured keys every row gets a random UUID key.
        if (keyArray == null) {
            return UUID.randomUUID().toString();
        }

        JsonObject pk = JsonObject.create();
        for (String key : keyArray) {
            String value = item.getValue(key);
            // Unlike ADFImport.findKey, empty strings are trimmed too, and no UUID field is
            // appended here; a UUID name can only come from the key list itself.
            if (isTrimKey() && value != null){
                pk.append(key, value.trim());
            }else{
                pk.append(key, value);
            }
        }
        return pk.toJson();
    }

    @Override
    public void afterPropertiesSet() {
        // Returns before any check, so a writer with writeGrid off needs no grid settings.
        if (!writeGrid) {
            return;
        }

        // Checks the parameters of basic grid.
        Assert.notNull(locators, "ADF locators are required.");
        // Assert failures throw IllegalArgumentException and stop the bean from being initialised.
        Assert.notNull(namingServer, "ADF naming servers are required.");
        Assert.notNull(username, "A username is required.");
        Assert.notNull(password, "A password is required.");
        Assert.notNull(grid, "A grid name is required.");
        Assert.notNull(path, "A path name is required.");
        // Checks the keys.
        if (StringUtils.isBlank(keys)) {
            // Blank keys leave keyArray null, so both findKey methods fall back to random UUIDs.
            importData.setKeys(null);
        } else {
            String[] originalKeys = null;
            try {
				// The keys field itself is extended. Example: "id,name" becomes "id,name,UUID" and
				// splits into three names; split does not trim, so "id, name" yields " name".
				if (isKeyAddUUID()) keys = keys + ",UUID";
				originalKeys = keys.split(",");
            } catch (Exception e) {
                logger.error("keys split error, keys string is: {}", keys);
                originalKeys = null;
            }

            // With notParseColumn the split names are used as they are; otherwise they go through
            // ImportUtils.parseColumns before being shared with importData.
            if (isNotParseColumn()) keyArray = originalKeys;
            else keyArray = ImportUtils.parseColumns(originalKeys);

            importData.setKeys(keyArray);
        }

        // connect grid.
        ADFConfigHelper.setProperty(ADFConfigHelper.ITEMS.LOCATORS, locators);
        // Locators and naming server are stored in ADFConfigHelper before connect() is called, and
        // a failed connection or login stops initialisation.
        ADFConfigHelper.setProperty(ADFConfigHelper.ITEMS.NAMING_SERVER, namingServer);
        boolean isConnected = connect();
        Assert.isTrue(isConnected, "Connect to grid failed, locators are: " + locators + ".");

        tlSession = login();
        Assert.notNull(tlSession, "Login to grid failed, username is: " + username + ".");

        // Checks full load.
        if (fullLoad) {
            // Only a true value is copied; otherwise importData keeps its own default.
            importData.setFullLoad(true);
        }

        if (cdcMode) {
            cdcSrv = IBiz.remote(TableComparisonDeltaService.class);
            Assert.notNull(cdcSrv, "Cannot get bean TableComparisonCdcService from IBiz.");
        }

        // These flags are copied once here, so changing them on this writer after initialisation
        // does not reach importData.
        importData.setTrimKey(trimKey);

		importData.setKeyAddUUID(keyAddUUID);

        importData.setClientPut(clientPut);
    }

    private boolean connect() {
		return ADFClient.connectGridById(grid);
    }

    private AuthInternalSession login() {
        return authService.login(username, password);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public boolean isTemporal() {
        return temporal;
    }

    public void setTemporal(boolean temporal) {
        this.temporal = temporal;
        // Audit in ADFImport controls temporal wrapping and which service bean a client-side put
        // uses.
        importData.setAudit(temporal);
    }

    public void setColumns(String columns) {
        // Split on commas without trimming; a null string throws NullPointerException.
        importData.setColumns(columns.split(","));
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getKeys() {
        return keys;
    }

    public String getLocators() {
        return locators;
    }

    public void setLocators(String locators) {
        this.locators = locators;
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

    public boolean isCdcMode() {
        return cdcMode;
    }

    public void setCdcMode(boolean cdcMode) {
        this.cdcMode = cdcMode;
    }

    public boolean isFullLoad() {
        return fullLoad;
    }

    public void setFullLoad(boolean fullLoad) {
        this.fullLoad = fullLoad;
    }

    public boolean isTrimKey() {
        return trimKey;
    }

    public void setTrimKey(boolean trimKey) {
		this.trimKey = trimKey;
    }

	public boolean isKeyAddUUID() {
		return keyAddUUID;
	}

	public void setKeyAddUUID(boolean keyAddUUID) {
		this.keyAddUUID = keyAddUUID;
	}

    public boolean isWriteGrid() {
        return writeGrid;
    }

    public void setWriteGrid(boolean writeGrid) {
        this.writeGrid = writeGrid;
    }

    public boolean isClientPut() {
        return clientPut;
    }

    public void setClientPut(boolean clientPut) {
        this.clientPut = clientPut;
    }

    public boolean isNotParseColumn() {
        return notParseColumn;
    }

    public void setNotParseColumn(boolean notParseColumn) {
        this.notParseColumn = notParseColumn;
    }

}
