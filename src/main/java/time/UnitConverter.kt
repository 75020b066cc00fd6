/*
 * Converts a Long count between kotlin.time units by mapping each to java.util.concurrent.TimeUnit
 * and delegating to its convert.
 */
package time

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

internal object UnitConverter {
    /**
     * Coarser targets truncate toward zero, so 1500 milliseconds gives 1 second; overflow
     * saturates at Long.MAX_VALUE or Long.MIN_VALUE.
     */
    fun convertTo(
        sourceValue: Long,
        sourceUnit: DurationUnit,
        targetUnit: DurationUnit,
    ): Long = targetUnit.toTimeUnit().convert(sourceValue, sourceUnit.toTimeUnit())
    
    /**
     * Converts the same way as convertTo.
     */
    fun convertToUnit(
        sourceValue: Long,
        sourceUnit: DurationUnit,
        targetUnit: DurationUnit,
    ): Long = targetUnit.toTimeUnit().convert(sourceValue, sourceUnit.toTimeUnit())
}
