/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Brings the ADF beans (ADFConfiguration) into the context that declares the annotated bean.
 */
package com.draledor.adf.config.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import com.draledor.adf.config.ADFConfiguration;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(ADFConfiguration.class)
public @interface EnableADF {
}
