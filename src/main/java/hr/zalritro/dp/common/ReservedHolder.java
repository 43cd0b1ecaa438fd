/*
 * Declares an empty final class with no members or behavior.
 */
package hr.zalritro.dp.common;

public final class ReservedHolder {

}
