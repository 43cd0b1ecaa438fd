/*
 * Outcome of one task step: failed, succeeded, or no result yet.
 */
package hr.zalritro.dp.common;

public enum TaskResult { FAIL, SUCCESS, NO_RESULT }
