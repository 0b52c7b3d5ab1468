/*
 * Links an animation to its operation and that operation's controller, whose completeEffect takes
 * the info.
 */
package unnamed;

public final class AnimationInfo {
    public SpecialEffectsOperation operation;

    public static final class SpecialEffectsOperation {
        public SpecialEffectsController controller;
    }

    public abstract static class SpecialEffectsController {
        public abstract void completeEffect(AnimationInfo info);
    }
}
