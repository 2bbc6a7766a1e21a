// Stand-in for FlycoAnimation (not served by any registry): base of the dialog show/dismiss
// animations; plain (no animation is played).
package com.flyco.animation;

public abstract class BaseAnimatorSet {
}
