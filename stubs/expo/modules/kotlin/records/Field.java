// Stand-in for Expo's @Field record annotation (not on Maven Central): marks a record property.
package expo.modules.kotlin.records;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
}
