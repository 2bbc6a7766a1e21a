// Stand-in for FlycoAnimation (not served by any registry): the BounceEnter animation; plain.
package com.flyco.animation.BounceEnter;

import com.flyco.animation.BaseAnimatorSet;

public class BounceEnter extends BaseAnimatorSet {
}
