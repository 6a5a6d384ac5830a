/*
 * Maps the visible, enterTransition, exitTransition and modifiers props of AnimatedVisibilityProps
 * to integer indices for reading and writing, and publishes a static ClassDescriptor describing
 * them. Reads go through the getters, while writes assign the public fields directly. The two
 * transition list descriptors embed EnterTransitionRecordMapping.definition and
 * ExitTransitionRecordMapping.definition, so building this class's static block reads those
 * definitions first. The descriptor indices 0 to 3 must match the switch cases in both accessors.
 */
package unnamed;

import com.facebook.react.bridge.Dynamic;

import expo.modules.ui.AnimatedVisibilityProps;
import expo.modules.ui.EnterTransitionRecord;
import expo.modules.ui.ExitTransitionRecord;

import java.util.List;
import java.util.Map;

public final class AnimatedVisibilityMapping implements PropertyAccessor {
    public static final ClassDescriptor definition;

    /**
     * Casts realObject to AnimatedVisibilityProps and returns the getter for index; index 3
     * returns getModifiers(). An object of another type fails with ClassCastException.
     */
    @Override
    public Object __pika$PropertyGet(Object realObject, int index) {

        switch (index) {
            case 0:
                AnimatedVisibilityProps obj_visible = (AnimatedVisibilityProps) realObject;
                return obj_visible.getVisible();
            case 1:
                AnimatedVisibilityProps obj_enterTransition = (AnimatedVisibilityProps) realObject;
                return obj_enterTransition.getEnterTransition();
            case 2:
                AnimatedVisibilityProps obj_exitTransition = (AnimatedVisibilityProps) realObject;
                return obj_exitTransition.getExitTransition();
            case 3:
                AnimatedVisibilityProps obj_modifiers = (AnimatedVisibilityProps) realObject;
                return obj_modifiers.getModifiers();
            default:
                // Indices above 3 or below 0 are reported through PropertyErrors.unknownIndex;
                // null is returned only if that call comes back.
                PropertyErrors.unknownIndex(String.valueOf(index));
                return null;
        }
    }

    /**
     * Stores value straight into the public field picked by index, bypassing any setter. A
     * non-Boolean at index 0 or a non-List at 1 to 3 throws ClassCastException. The List casts are
     * raw, so element types are not checked at this point.
     */
    @Override
    public void __pika$PropertySet(Object realObject, int index, Object value) {

        switch (index) {
            case 0:
                AnimatedVisibilityProps obj_visible = (AnimatedVisibilityProps) realObject;
                obj_visible.visible = (Boolean) value;
                break;
            case 1:
                AnimatedVisibilityProps obj_enterTransition = (AnimatedVisibilityProps) realObject;
                obj_enterTransition.enterTransition = (List) value;
                break;
            case 2:
                AnimatedVisibilityProps obj_exitTransition = (AnimatedVisibilityProps) realObject;
                obj_exitTransition.exitTransition = (List) value;
                break;
            case 3:
                AnimatedVisibilityProps obj_modifiers = (AnimatedVisibilityProps) realObject;
                obj_modifiers.modifiers = (List) value;
                break;
            default:
                PropertyErrors.unknownIndex(String.valueOf(index));
                break;
        }
    }

    static {
        // A single accessor instance serves all four property descriptors.
        AnimatedVisibilityMapping mapping = new AnimatedVisibilityMapping();
        PropertyDescriptor[] properties = new PropertyDescriptor[4];
        AnnotationDescriptor[] classAnnotations = {
                new AnnotationDescriptor(PropsClassMarker.class, 8, EmptyArgumentMap.INSTANCE)
        };
        // None of the four properties carries annotations, so they all share this one empty array.
        AnnotationDescriptor[] noAnnotations = EmptyDescriptorArrays.NO_ANNOTATIONS;
        properties[0] = new PropertyDescriptor(
                "visible",
                PropertyVisibility.PUBLIC,
                noAnnotations,
                TypeDescriptors.BOOLEAN,
                0,
                mapping
        );
        // The element type of this list points at EnterTransitionRecordMapping.definition, so each
        // element is described by that nested class descriptor.
        properties[1] = new PropertyDescriptor(
                "enterTransition",
                PropertyVisibility.PUBLIC,
                noAnnotations,
                TypeDescriptors.genericType(List.class, true, ListBuilders.listOf(new TypeArgument[]{
                        TypeDescriptors.simpleType(EnterTransitionRecord.class, false,
                                EnterTransitionRecordMapping.definition)
                })),
                1,
                mapping
        );
        // Mirrors enterTransition, with ExitTransitionRecord elements described by
        // ExitTransitionRecordMapping.definition.
        properties[2] = new PropertyDescriptor(
                "exitTransition",
                PropertyVisibility.PUBLIC,
                noAnnotations,
                TypeDescriptors.genericType(List.class, true, ListBuilders.listOf(new TypeArgument[]{
                        TypeDescriptors.simpleType(ExitTransitionRecord.class, false,
                                ExitTransitionRecordMapping.definition)
                })),
                2,
                mapping
        );
        // A list of maps with String keys and Dynamic values; Dynamic is described with no nested
        // class descriptor.
        properties[3] = new PropertyDescriptor(
                "modifiers",
                PropertyVisibility.PUBLIC,
                noAnnotations,
                TypeDescriptors.genericType(List.class, false, ListBuilders.listOf(new TypeArgument[]{
                        TypeDescriptors.genericType(Map.class, false, ListBuilders.listOf(new TypeArgument[]{
                                TypeDescriptors.STRING,
                                TypeDescriptors.simpleType(Dynamic.class, false, null)
                        }))
                })),
                3,
                mapping
        );
        // Eight separately constructed FunctionDescriptor instances, each built with no arguments,
        // fill the function slots of the class descriptor.
        FunctionDescriptor[] functions = {
                new FunctionDescriptor(), new FunctionDescriptor(), new FunctionDescriptor(), new FunctionDescriptor(),
                new FunctionDescriptor(), new FunctionDescriptor(), new FunctionDescriptor(), new FunctionDescriptor()
        };
        // Assigned after every property slot is set, so readers of definition always see the
        // complete properties array.
        definition = new ClassDescriptor(
                AnimatedVisibilityProps.class,
                classAnnotations,
                properties,
                functions
        );
    }
}
