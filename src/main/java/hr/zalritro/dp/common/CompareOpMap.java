package hr.zalritro.dp.common;

final class CompareOpMap {
    final String modelPattern;
    final int sdkVersion;
    final CompareOp op;

    public CompareOpMap(String optionKey, int units, CompareOp compare) {
        modelPattern = optionKey;
        sdkVersion = units;
        op = compare;
    }
}
