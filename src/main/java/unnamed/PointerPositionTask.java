/*
 * Scheduler: a button action (buttons 0 press, 1 release, 2 click, 3 double click; modifiers 1 for
 * the secondary button) at a position, sent at once as a type 18 pointer state once a link is up.
 */
package unnamed;

public final class PointerPositionTask implements Runnable {
    public final float x;
    public final int buttons;
    public final float y;
    public final int modifiers;

    public PointerPositionTask(float x, int buttons, float y, int modifiers) {
        this.x = x;
        this.buttons = buttons;
        this.y = y;
        this.modifiers = modifiers;
    }

    @Override
    public void run() {
        if (VideoStreamClient.scrollDirty) VideoStreamClient.flushPointer(true);
        VideoStreamClient.pendingButtons = buttons;
        VideoStreamClient.pendingModifiers = modifiers;
        VideoStreamClient.pointerX = x;
        VideoStreamClient.pointerY = y;
        VideoStreamClient.pointerDirty = true;
        if (VideoStreamClient.connectionState.ordinal() >= 2) VideoStreamClient.flushPointer(false);
    }
}
