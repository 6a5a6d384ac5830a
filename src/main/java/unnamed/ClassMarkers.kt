/* Class-level markers of described classes: a props class, a record class. */
package unnamed

annotation class PropsClassMarker

annotation class MetadataClassMarker
