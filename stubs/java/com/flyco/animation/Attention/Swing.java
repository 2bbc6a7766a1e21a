// Stand-in for FlycoAnimation (not served by any registry): the Swing attention animation; plain.
package com.flyco.animation.Attention;

import com.flyco.animation.BaseAnimatorSet;

public class Swing extends BaseAnimatorSet {
}
