/* A packed pair: two floats (a position or delta, see packOffset), or for a center two ints, x high and y low. */
package unnamed

class PointerInput(val packedValue: Long)
