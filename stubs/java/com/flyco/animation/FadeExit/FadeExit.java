// Stand-in for FlycoAnimation (not served by any registry): the FadeExit animation; plain.
package com.flyco.animation.FadeExit;

import com.flyco.animation.BaseAnimatorSet;

public class FadeExit extends BaseAnimatorSet {
}
