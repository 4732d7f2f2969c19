/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * The ADF beans that @EnableADF brings into a context.
 */
package com.draledor.adf.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.draledor.adf.client.api.ADFService;
import com.draledor.adf.dataingestion.remoteService.IDataCleanAllService;
import com.draledor.adf.grid.auth.AuthService;
import com.draledor.adf.grid.client.api.support.BasicGridService;
import com.draledor.adf.grid.manager.RegionHelper;
import com.draledor.adf.grid.support.context.ADFContext;
import com.gemstone.gemfire.cache.Region;

@Configuration
public class ADFConfiguration {

    @Bean
    public ADFContext adfContext() {
        return new ADFContext();
    }

    @Bean
    public ADFService adfService() {
        return new ADFService();
    }

    @Bean
    public AuthService authService() {
        return new AuthService();
    }

    @Bean(name = "_adf_basic")
    public BasicGridService basicGridService() {
        return new BasicGridService(false);
    }

    @Bean(name = "_adf_temporal_basic")
    public BasicGridService temporalBasicGridService() {
        return new BasicGridService(true);
    }

    @Bean
    public IDataCleanAllService dataCleanAllService() {
        return path -> {
            Region<Object, Object> region = RegionHelper.getRegion(path);
            Set<Object> keys = new HashSet<Object>(region.keySet());
            region.removeAll(keys);
            return Collections.singletonList(keys.size());
        };
    }
}
