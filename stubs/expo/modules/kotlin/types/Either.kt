// Stand-in for Expo's Either argument type (expo-modules-core): a value of one of two types.
package expo.modules.kotlin.types

class Either<FirstType, SecondType>(val value: Any)
