/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package dk.elvotec.cphairport.analytics;

public final class AnalyticsMarker {}
