/*
 * Implements one Function1 whose behaviour is chosen by caseId, with four Object slots and one int
 * that each case casts to its own types. The cases place measured items across an axis, build a
 * slide-and-fade content swap, compute the largest height that fits above or below an anchor in
 * the visible window, run two focus searches, make two reflective calls into the billing client
 * that report results or errors to a ResultSink, and make one React host call. Each case uses only
 * the captured fields and the invoke argument, and returns Unit.INSTANCE unless it yields a value.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramInformationDialogListener;
import com.android.billingclient.api.BillingProgramInformationDialogParams;
import com.facebook.react.bridge.Callback;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactInstance;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchFunction implements Function1 {
    /**
     * Selects the branch in invoke; the first three constructors differ only in parameter order,
     * and the billing dialog constructor fixes it at 5.
     */
    public final int caseId;
    /**
     * Int captured for the case: passed to the alignments, IntLambda, the window margin, the focus
     * searches, the billing program parameters, or f.
     */
    public final int intArg;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchFunction(Object first, int intArg, Object second, Object third, Object fourth, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.intArg = intArg;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public DispatchFunction(Object first, Object second, int intArg, Object third, Object fourth, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
        this.intArg = intArg;
        this.third = third;
        this.fourth = fourth;
    }

    public DispatchFunction(Object first, Object second, Object third, int intArg, Object fourth, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
        this.third = third;
        this.intArg = intArg;
        this.fourth = fourth;
    }

    /**
     * Only constructor with typed parameters; it fills the slots in the order case 5 reads them
     * back.
     */
    public DispatchFunction(int intArg, DialogArgs dialogArgs, BillingClient billingClient, Activity activity, BillingHost host) {
        this.caseId = 5;
        this.intArg = intArg;
        this.first = dialogArgs;
        this.second = billingClient;
        this.third = activity;
        this.fourth = host;
    }

    @Override
    public final Object invoke(Object arg) {
        int caseId = this.caseId;
        // int.class, needed so getMethod finds parameters declared as primitive int; Integer.class
        // would not match them.
        Class billingProgramClass = Integer.TYPE;
        LogLevel errorLevel = LogLevel.Error;
        Object fourth = this.fourth;
        Object third = this.third;
        int intArg = this.intArg;
        Object second = this.second;
        Object first = this.first;
        switch (caseId) {
            // Places items[i] at main-axis position positions[i], so positions needs at least
            // items.length entries; the cross-axis offset comes from an alignment given intArg,
            // the item's extent and the scope's layout direction.
            case 0: {
                PlacedItem[] items = (PlacedItem[]) first;
                LinearMeasurePolicy policy = (LinearMeasurePolicy) second;
                LayoutScope scope = (MeasuringScope) third;
                int[] positions = (int[]) fourth;
                PlacementContext context = (PlacementContext) arg;
                int length = items.length;
                for (int i = 0; i < length; i++) {
                    PlacedItem item = items[i];
                    Object data = item.getLayoutData();
                    // layoutData is null when the item's data is missing or of another type.
                    ItemLayoutData layoutData = data instanceof ItemLayoutData ? (ItemLayoutData) data : null;
                    LayoutDir layoutDirection = scope.getLayoutDirection();
                    CrossAlignment alignment = layoutData != null ? layoutData.crossAlignment : null;
                    // Per-item alignment wins over the policy's default alignment.
                    PlacementContext.place(context, item, alignment != null ? alignment.position(intArg, item.extent, layoutDirection) : policy.alignment.align(item.extent, intArg, layoutDirection), positions[i]);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                AnimSpec slideAnim = (AnimSpec) first;
                AnimSpec enterFadeAnim = (AnimSpec) second;
                AnimSpec exitFadeAnim = (AnimSpec) third;
                AnimSpec sizeAnim = (AnimSpec) fourth;
                ContentSwapScope scope = (ContentSwapScope) arg;
                ContentSwap swap;
                // Direction 1 enters with OffsetLambda(14) and exits with the intArg-based
                // IntLambda; every other direction swaps the two offsets. Both slides share
                // slideAnim.
                if (((SwapState) scope.getState()).direction == 1) {
                    OffsetLambda enterOffset = new OffsetLambda(14);
                    SlideOffset enterSlide = new SlideOffset(1, enterOffset);
                    EnterAnim enter = new EnterAnim(new TransitionSpecData(null, new SlideSpec(enterSlide, slideAnim), null, null, null, 125)).plus(Anims.enter(enterFadeAnim, 0.0F, 2));
                    ExitAnim fade = Anims.exit(exitFadeAnim, 0.0F, 2);
                    IntLambda exitOffset = new IntLambda(intArg, 3);
                    SlideOffset exitSlide = new SlideOffset(3, exitOffset);
                    // Here the fade comes first and the slide is added to it; the other branch
                    // adds the fade to the slide.
                    ExitAnim exit = fade.plus(new ExitAnim(new TransitionSpecData(null, new SlideSpec(exitSlide, slideAnim), null, null, null, 125)));
                    swap = new ContentSwap(enter, exit);
                } else {
                    IntLambda enterOffset = new IntLambda(intArg, 3);
                    SlideOffset enterSlide = new SlideOffset(1, enterOffset);
                    EnterAnim enter = new EnterAnim(new TransitionSpecData(null, new SlideSpec(enterSlide, slideAnim), null, null, null, 125)).plus(Anims.enter(enterFadeAnim, 0.0F, 2));
                    OffsetLambda exitOffset = new OffsetLambda(14);
                    SlideOffset exitSlide = new SlideOffset(3, exitOffset);
                    ExitAnim exit = new ExitAnim(new TransitionSpecData(null, new SlideSpec(exitSlide, slideAnim), null, null, null, 125)).plus(Anims.exit(exitFadeAnim, 0.0F, 2));
                    swap = new ContentSwap(enter, exit);
                }
                // The size transition of the swap is driven by sizeAnim through CaseLambda.
                CaseLambda sizeLambda = new CaseLambda(11, sizeAnim);
                return scope.withSize(swap, new SizeSpec(sizeLambda));
            }
            case 2: {
                WindowViewHolder holder = (WindowViewHolder) first;
                MutableValue coordinatesState = (MutableValue) second;
                IntValue widthState = (IntValue) third;
                IntValue heightState = (IntValue) fourth;
                Coordinates coordinates = (Coordinates) arg;
                // Stores the new coordinates first; the bounds below are read back from this
                // state.
                coordinatesState.setValue(coordinates);
                // Width is the high 32 bits of the packed size: a size of (300L << 32) | 120 gives
                // 300.
                int width = (int) (coordinates.getSize() >> 32);
                ((IntValueImpl) widthState).setInt(width);
                View view = holder.view;
                Rect rect = new Rect();
                // Fills rect with the window's visible display frame; only its top and bottom are
                // used.
                view.getWindowVisibleDisplayFrame(rect);
                int top = rect.top;
                int bottom = rect.bottom;
                Coordinates value = (Coordinates) coordinatesState.getValue();
                BoundsRect bounds;
                if (value != null && value.isAttached()) {
                    // An attached layout gives its window-relative box; a detached or missing one
                    // falls back to BoundsRect.ZERO.
                    bounds = RectMath.fromOffsetAndSize(value.toWindow(0L), SizeMath.toSize(value.getSize()));
                } else {
                    bounds = BoundsRect.ZERO;
                }
                // intArg is a margin kept from both edges of the visible frame.
                int minTop = top + intArg;
                int maxBottom = bottom - intArg;
                float boundsTop = bounds.top;
                float boundsBottom;
                int available;
                // While the anchor is on screen, use the larger space above or below it.
                if (!(boundsTop > bottom) && !((boundsBottom = bounds.bottom) < top)) {
                    // Example: frame 0..2000, intArg 16, anchor 500..600 gives max(500 - 16, 1984
                    // - 600) = 1384.
                    available = MathUtil.roundToInt(Math.max(boundsTop - minTop, maxBottom - boundsBottom));
                } else {
                    // Anchor wholly above or below the frame: the whole frame less both margins is
                    // available.
                    available = maxBottom - minTop;
                }
                // Clamped so a frame smaller than twice the margin stores 0, not a negative
                // height.
                int maxHeight = Math.max(available, 0);
                ((IntValueImpl) heightState).setInt(maxHeight);
                return Unit.INSTANCE;
            }
            case 3: {
                FocusNode focused = (FocusNode) first;
                FocusNode node = (FocusNode) second;
                FocusNode target = (FocusNode) third;
                FocusVisitor visitor = (FocusVisitor) fourth;
                BoundsScope scope = (BoundsScope) arg;
                Boolean result = null;
                // If the focused node captured earlier is no longer the owner's active node, the
                // search is skipped and TRUE is returned.
                if (focused != Nodes.requireOwner(node).getFocusOwner().getActiveNode()) {
                    result = Boolean.TRUE;
                } else {
                    boolean found = FocusSearch.searchBeyond(node, target, intArg, visitor);
                    // Returns null only when nothing was found and the scope still has more
                    // content; otherwise it returns the found flag.
                    if (found || !scope.hasMoreContent()) {
                        result = found;
                    }
                }
                return result;
            }
            case 4: {
                BillingClient billingClient = (BillingClient) first;
                Object[] objArr = new Object[2];
                BillingHost host = (BillingHost) second;
                ProgramRequest request = (ProgramRequest) third;
                ResultCallback callback = (ResultCallback) fourth;
                ResultSink sink = (ResultSink) arg;
                try {
                    // Lets the ClassNotFoundException handler below compile.
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    // The listener is a dynamic proxy of BillingProgramAvailabilityListener whose
                    // calls go to AvailabilityHandler with host, sink, request and callback, so
                    // results reach the sink from there.
                    Object listener = Proxy.newProxyInstance(BillingProgramAvailabilityListener.class.getClassLoader(), new Class[]{BillingProgramAvailabilityListener.class}, new AvailabilityHandler(host, sink, request, callback));
                    // Looked up by name at run time, so a billing client without this method
                    // raises NoSuchMethodException and the sink gets an Unsupported error instead
                    // of the call failing.
                    Method method = billingClient.getClass().getMethod("isBillingProgramAvailableAsync", billingProgramClass, BillingProgramAvailabilityListener.class);
                    objArr[0] = Integer.valueOf(intArg);
                    objArr[1] = listener;
                    // Arguments are the boxed intArg and the proxy; Method.invoke unboxes the
                    // first for the int parameter.
                    method.invoke(billingClient, objArr);
                } catch (NoSuchMethodException e) {
                    IapLog.log(errorLevel, "isBillingProgramAvailableAsync not found. Requires Billing Library 8.2.0+", e, "OpenIapModule");
                    ResultSink.fail(sink, new IapError.Unsupported(null));
                } catch (ClassNotFoundException e) {
                    ResultSink.fail(sink, new IapError.Unsupported(null));
                } catch (Exception e) {
                    IapLog.log(errorLevel, "Failed to check billing program availability: " + e.getMessage(), e, "OpenIapModule");
                    String message = e.getMessage();
                    // Any other failure is reported as Failed with the exception's message, or its
                    // simple class name when the message is null.
                    ResultSink.fail(sink, new IapError.Failed(message == null ? e.getClass().getSimpleName() : message));
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Object[] objArr = new Object[1];
                DialogArgs dialogArgs = (DialogArgs) first;
                BillingClient billingClient = (BillingClient) second;
                Activity activity = (Activity) third;
                BillingHost host = (BillingHost) fourth;
                ResultSink sink = (ResultSink) arg;
                try {
                    // Lets the ClassNotFoundException handler below compile.
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    // Builds the dialog params reflectively: the static newBuilder, then
                    // setBillingProgram(intArg), setExternalTransactionToken with the captured
                    // token, then build, each found by name.
                    Object builder = BillingProgramInformationDialogParams.class.getMethod("newBuilder", new Class[0]).invoke(null, new Object[0]);
                    BillingProgramInformationDialogParams.Builder.class.getMethod("setBillingProgram", new Class[]{billingProgramClass}).invoke(builder, intArg);
                    Method tokenSetter = BillingProgramInformationDialogParams.Builder.class.getMethod("setExternalTransactionToken", new Class[]{String.class});
                    objArr[0] = dialogArgs.transactionToken;
                    tokenSetter.invoke(builder, objArr);
                    Object params = BillingProgramInformationDialogParams.Builder.class.getMethod("build", new Class[0]).invoke(builder, new Object[0]);
                    // Dialog results are delivered by DialogHandler, built with host, sink and 1,
                    // behind a proxy of BillingProgramInformationDialogListener.
                    Object listener = Proxy.newProxyInstance(BillingProgramInformationDialogListener.class.getClassLoader(), new Class[]{BillingProgramInformationDialogListener.class}, new DialogHandler(host, sink, 1));
                    // Shown on the captured activity; a missing method or class is reported to the
                    // sink as Unsupported, and other exceptions as Failed, as in case 4.
                    billingClient.getClass().getMethod("showBillingProgramInformationDialog", Activity.class, BillingProgramInformationDialogParams.class, BillingProgramInformationDialogListener.class).invoke(billingClient, activity, params, listener);
                } catch (NoSuchMethodException e) {
                    IapLog.log(errorLevel, "showBillingProgramInformationDialog not found. Requires Billing Library 9.1.0+", e, "OpenIapModule");
                    ResultSink.fail(sink, new IapError.Unsupported(null));
                } catch (ClassNotFoundException e) {
                    IapLog.log(errorLevel, "BillingProgramInformationDialogParams not found. Requires Billing Library 9.1.0+", e, "OpenIapModule");
                    ResultSink.fail(sink, new IapError.Unsupported(null));
                } catch (Exception e) {
                    IapLog.log(errorLevel, "Failed to show Billing Program information dialog: " + e.getMessage(), e, "OpenIapModule");
                    String message = e.getMessage();
                    ResultSink.fail(sink, new IapError.Failed(message == null ? e.getClass().getSimpleName() : message));
                }
                return Unit.INSTANCE;
            }
            case 6: {
                ReactHostImpl reactHostImpl = (ReactHostImpl) first;
                ReactInstance reactInstance = (ReactInstance) arg;
                // Calls stateTracker.enterState with the string from second and "Execute", then
                // registerSegment with intArg and third, then the callback; a throw from an
                // earlier call skips the later ones.
                reactHostImpl.stateTracker.enterState((String) second, "Execute");
                reactInstance.registerSegment(intArg, (String) third);
                ((Callback) fourth).invoke();
                return Unit.INSTANCE;
            }
            default: {
                FocusNode focused = (FocusNode) first;
                FocusNode node = (FocusNode) second;
                BoundsRect bounds = (BoundsRect) third;
                FocusVisitor visitor = (FocusVisitor) fourth;
                BoundsScope scope = (BoundsScope) arg;
                Boolean result = null;
                if (focused != Nodes.requireOwner(node).getFocusOwner().getActiveNode()) {
                    result = Boolean.TRUE;
                } else {
                    // Same flow as case 3, but the search is RectFocusSearch.search over the
                    // captured bounds instead of searchBeyond toward a target node.
                    boolean found = RectFocusSearch.search(intArg, visitor, node, bounds);
                    if (found || !scope.hasMoreContent()) {
                        result = found;
                    }
                }
                return result;
            }
        }
    }
}
