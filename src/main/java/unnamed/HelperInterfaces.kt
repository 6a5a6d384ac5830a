/*
 * Interfaces for subtitle parsing, resource transcoding, value creation, library loading, key
 * hashing and an indexed entry cache, with the small value types, enums and okhttp and okio
 * aliases they share. None of these declarations has behavior of its own except protocolName,
 * which reads the protocol's string form.
 */
package unnamed

import java.security.MessageDigest

// The roles BeldazaNotificationHelper plays for its library callers.

interface SubtitleParserProvider {
  fun supportsFormat(format: TrackFormat): Boolean
  fun createParser(format: TrackFormat): CueParser?
  fun cueReplacementBehavior(format: TrackFormat): Int
}

interface ResourceTranscoding {
  fun transcode(resource: ResourceHandle, options: DecodeOptions): ResourceHandle
}

interface ValueFactory {
  fun newValue(): ProvidedValue
}

interface LibraryLoader {
  fun loadLibrary(name: String): Boolean
}

interface KeyBytesUpdater {
  fun update(keyBytes: ByteArray, value: Any?, digest: MessageDigest)
}

interface EntryStore {
  fun clear()
  fun hasEntry(index: Int): Boolean
  fun putEntry(index: Int, entry: CacheEntry)
  fun replaceEntry(index: Int, entry: CacheEntry)
  fun firstEntry(): CacheEntry?
  fun lastEntry(): CacheEntry?
  fun entryAt(index: Int): CacheEntry?
}

interface TypeHolder {
  fun getType(): ModelType
}

/**
 * Either key or value may be null; both fields are nullable.
 */
class CacheEntry(@JvmField val key: Any?, @JvmField val value: Any?)

interface ProvidedValue

class SimpleProvidedValue(@JvmField val value: Boolean) : ProvidedValue

typealias HelperOwner = kotlin.jvm.internal.DefaultConstructorMarker

class StateSnapshot(@JvmField val state: Int)

enum class StorePlatform { Apple, Horizon, Amazon, Google, Unknown }

/**
 * UNSET is a separate constant from NONE, so the two cases can be told apart.
 */
enum class TextTransform { NONE, UPPERCASE, LOWERCASE, CAPITALIZE, UNSET }

typealias HttpProtocol = okhttp3.Protocol

// The ALPN name, e.g. "http/1.1" or "h2".
val HttpProtocol.protocolName: String get() = toString()

/**
 * An okio Buffer is a byte queue: writes append at its tail and reads consume from its head.
 */
typealias ByteQueue = okio.Buffer
