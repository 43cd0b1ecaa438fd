/*
 * Lists three device categories: NEXUS, OTHERS and UNKNOWN.
 */
package hr.zalritro.dp.common;

enum DeviceType {
    NEXUS,
    OTHERS,
    UNKNOWN
}
