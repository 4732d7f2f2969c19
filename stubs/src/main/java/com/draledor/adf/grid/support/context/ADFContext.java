/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Static access to the ADF beans of the context that @EnableADF set up.
 */
package com.draledor.adf.grid.support.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ADFContext implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public static <T> T getBean(String name, Class<T> type) {
        return context.getBean(name, type);
    }
}
