/*
 * Lifecycle of a dialog: none yet, shown and waiting, confirmed, or cancelled.
 */
package hr.zalritro.dp.common;

public enum DialogStatus
{
	NO_DIALOG, IN_PROGRESS, OK, FAILED  
}
