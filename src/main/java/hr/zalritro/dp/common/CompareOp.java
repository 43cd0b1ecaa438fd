package hr.zalritro.dp.common;

/**
 * Comparison operators.
 */
enum CompareOp {
    OP_EQ, OP_LT, OP_GT
}
