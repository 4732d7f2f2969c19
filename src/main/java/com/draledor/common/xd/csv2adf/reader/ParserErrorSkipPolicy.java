package com.draledor.common.xd.csv2adf.reader;

import com.draledor.adf.grid.utils.LogUtil;

import org.springframework.batch.core.step.skip.SkipLimitExceededException;
import org.springframework.batch.core.step.skip.SkipPolicy;
import org.springframework.batch.item.file.FlatFileParseException;

/**
 * Implement a skip policy for exceptions while reading data.
 */
public class ParserErrorSkipPolicy implements SkipPolicy {

    //
    // Attributes
    //
    private boolean enable=false;	// Default is false.
	private static final String tag = "input=[";

    public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.springframework.batch.core.step.skip.SkipPolicy#shouldSkip(java.lang.Throwable,
	 *      int)
	 */
	@Override
	public boolean shouldSkip(Throwable t, int skipCount) throws SkipLimitExceededException {

		// While disabled, no exception is ever skipped, whatever its type or the current
		// skipCount.
		if (!enable) {
			return false;
		}

		if (t instanceof FlatFileParseException) {
			// Log only the raw input line, taken from between "input=[" and the closing bracket.
			String msg = t.getMessage();
			int i = msg.indexOf(tag);
			// Expects the message to contain the tag and to end with the closing bracket; only the
			// text between them is logged.
			msg = msg.substring(i+tag.length(), msg.length()-1);
			LogUtil.getMqSyncLog().error(msg);
			// The stack trace goes only to debug level, so the error log carries just the raw
			// input line.
			LogUtil.getMqSyncLog().debug(msg, t);
			return true;
		}

		// Any exception other than a parse error is never skipped, even when enabled.
		return false;
    }

}
