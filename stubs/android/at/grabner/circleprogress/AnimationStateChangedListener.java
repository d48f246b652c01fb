// Stand-in for CircleProgressView's AnimationStateChangedListener (the registry does not serve at.grabner:circleprogress).
package at.grabner.circleprogress;

public interface AnimationStateChangedListener {
    void onAnimationStateChanged(AnimationState animationState);
}
