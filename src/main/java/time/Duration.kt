package time

/**
 * A duration packed into one Long: the value shifted left by one bit, with the lowest bit telling
 * the unit (0 = nanoseconds, 1 = milliseconds). See durationOf in DurationKt.
 */
@JvmInline
value class Duration internal constructor(internal val rawValue: Long)
