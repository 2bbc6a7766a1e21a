// Stand-in for FlycoAnimation (not served by any registry): the FadeEnter animation; plain.
package com.flyco.animation.FadeEnter;

import com.flyco.animation.BaseAnimatorSet;

public class FadeEnter extends BaseAnimatorSet {
}
