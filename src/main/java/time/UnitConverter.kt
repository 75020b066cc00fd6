package time

/**
 * Both delegate to TimeUnit.convert, which truncates toward zero and saturates at the Long bounds.
 */
internal object UnitConverter {
    fun convertTo(
        sourceValue: Long,
        sourceUnit: DurationUnit,
        targetUnit: DurationUnit,
    ): Long = targetUnit.toJavaTimeUnit().convert(sourceValue, sourceUnit.toJavaTimeUnit())
    
    fun convertToUnit(
        sourceValue: Long,
        sourceUnit: DurationUnit,
        targetUnit: DurationUnit,
    ): Long = targetUnit.toJavaTimeUnit().convert(sourceValue, sourceUnit.toJavaTimeUnit())
}
