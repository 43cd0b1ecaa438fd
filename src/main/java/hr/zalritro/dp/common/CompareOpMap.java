package hr.zalritro.dp.common;

final class CompareOpMap {
    final String label;
    final int code;
    final CompareOp op;

    public CompareOpMap(String optionKey, int units, CompareOp compare) {
        label = optionKey;
        code = units;
        op = compare;
    }
}
