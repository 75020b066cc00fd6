package time

import kotlin.time.DurationUnit

/**
 * Both limits stay below 2^62, so shifting left one bit and adding the unit bit never overflows a
 * Long.
 */
internal const val MAX_MILLIS: Long = 4_611_686_018_427_387_903L

internal const val MAX_NANOS: Long = 4_611_686_018_426_999_999L

private const val NANOS_IN_MILLIS: Long = 1_000_000L

/** Packs a value with its unit discriminator in the lowest bit. */
internal fun Long.durationOf(unitDiscriminator: Int): Duration =
    Duration((this shl 1) + unitDiscriminator)

/** A lowest bit of 0 marks a value stored in nanoseconds. */
private fun Long.durationOfNanos(): Duration = Duration(this shl 1)

/** A lowest bit of 1 marks a value stored in milliseconds. */
internal fun Long.durationOfMillis(): Duration = Duration((this shl 1) + 1L)

internal fun Long.millisToNanos(): Long = this * NANOS_IN_MILLIS

fun Int.toDuration(unit: DurationUnit): Duration {
    // Int.MAX_VALUE seconds is about 2.1e18 ns, inside MAX_NANOS, so these units convert to
    // nanoseconds without a range check.
    return if (unit <= DurationUnit.SECONDS) {
        UnitConverter.convertToUnit(this.toLong(), unit, DurationUnit.NANOSECONDS).durationOfNanos()
    } else {
        this.toLong().toDuration(unit)
    }
}

fun Long.toDuration(unit: DurationUnit): Duration {
    // MAX_NANOS expressed in the given unit, truncated; for SECONDS it is 4_611_686_018.
    val maxNsInUnit = UnitConverter.convertToUnit(MAX_NANOS, DurationUnit.NANOSECONDS, unit)
    if (this in -maxNsInUnit..maxNsInUnit) {
        return UnitConverter.convertToUnit(this, unit, DurationUnit.NANOSECONDS).durationOfNanos()
    }
    // Values outside the nanosecond range fall back to a clamped millisecond representation
    return UnitConverter.convertTo(this, unit, DurationUnit.MILLISECONDS)
        .coerceIn(-MAX_MILLIS, MAX_MILLIS)
        .durationOfMillis()
}
