/*
 * Checks ParserErrorSkipPolicy on its own: a parse error is not skipped until setEnable(true), and
 * even then a different exception is not skipped. The skip count passed in is 0 in every call.
 */
package com.draledor.common.xd.csv2adf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draledor.common.xd.csv2adf.reader.ParserErrorSkipPolicy;

import org.junit.Test;
import org.springframework.batch.item.file.FlatFileParseException;

public class ParserErrorSkipPolicyTest {

    @Test
    public void skipsOnlyParseErrorsAndOnlyWhenEnabled() {
        ParserErrorSkipPolicy policy = new ParserErrorSkipPolicy();
        FlatFileParseException parseError = new FlatFileParseException(
                "Parsing error at line: 2 in resource=[file], input=[a,b]", "a,b", 2);
        assertFalse(policy.shouldSkip(parseError, 0));
        policy.setEnable(true);
        assertTrue(policy.shouldSkip(parseError, 0));
        assertFalse(policy.shouldSkip(new IllegalStateException("write failed"), 0));
    }
}
