// Stand-in for CircleProgressView's AnimationState (the registry does not serve at.grabner:circleprogress).
package at.grabner.circleprogress;

public enum AnimationState {
    IDLE,
    SPINNING,
    START_ANIMATING_AFTER_SPINNING,
    ANIMATING
}
