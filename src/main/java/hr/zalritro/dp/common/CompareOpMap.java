/*
 * Holds a model pattern, an SDK version and a comparison operator as one unchangeable record.
 */
package hr.zalritro.dp.common;

final class CompareOpMap {
    final String modelPattern;
    final int sdkVersion;
    final CompareOp op;

    public CompareOpMap(String modelPattern, int sdkVersion, CompareOp op) {
        this.modelPattern = modelPattern;
        this.sdkVersion = sdkVersion;
        this.op = op;
    }
}
