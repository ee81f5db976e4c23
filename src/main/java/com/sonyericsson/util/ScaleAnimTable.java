/*
 * Maps a cell's position within a grid to one of the scale-up enter animations, so the animation
 * chosen depends on where in the area the cell lies.
 */
package com.sonyericsson.util;

import com.sonyericsson.xhome.R;

public final class ScaleAnimTable {
    /**
     * Scales cellx and celly from a cellw by cellh area onto the table's 7 by 7 index range. For
     * example, with cellw 700 and cellx 350, ix = 350 * 7 / 700 = 3, so column 3 is picked; x is
     * the first index and y the second.
     */
    public static int pickAnim(final int cellw, final int cellh,
            final int cellx, final int celly) {
        int result = 0;
        // A zero width or height would divide by zero, so the method returns 0 instead of an
        // animation id.
        if (cellw != 0 && cellh != 0) {
            final int ah = animIds.length;
            final int av = animIds[0].length;
            // Integer division truncates toward zero, so a small negative position such as -50 of
            // 700 gives 0. A position of exactly cellw gives 7.
            int ix = (cellx * ah) / cellw;
            int iy = (celly * av) / cellh;
            // Clamps both indices into 0..6, so positions on or outside the edge, like the 7 above
            // or -2, still pick the nearest border animation.
            ix = ix >= ah ? ah - 1 : ix < 0 ? 0 : ix;
            iy = iy >= av ? av - 1 : iy < 0 ? 0 : iy;
            result = animIds[ix][iy];
        }
        return result;
    }

    /**
     * Enter animations for a 7 x 7 grid of cells; {@code animIds[x][y]} is
     * the resource scale_up_enter_x_y.
     */
    static final int animIds[][] = {
        {
            R.anim.scale_up_enter_0_0,
            R.anim.scale_up_enter_0_1,
            R.anim.scale_up_enter_0_2,
            R.anim.scale_up_enter_0_3,
            R.anim.scale_up_enter_0_4,
            R.anim.scale_up_enter_0_5,
            R.anim.scale_up_enter_0_6,
        },
        {
            R.anim.scale_up_enter_1_0,
            R.anim.scale_up_enter_1_1,
            R.anim.scale_up_enter_1_2,
            R.anim.scale_up_enter_1_3,
            R.anim.scale_up_enter_1_4,
            R.anim.scale_up_enter_1_5,
            R.anim.scale_up_enter_1_6,
        },
        {
            R.anim.scale_up_enter_2_0,
            R.anim.scale_up_enter_2_1,
            R.anim.scale_up_enter_2_2,
            R.anim.scale_up_enter_2_3,
            R.anim.scale_up_enter_2_4,
            R.anim.scale_up_enter_2_5,
            R.anim.scale_up_enter_2_6,
        },
        {
            R.anim.scale_up_enter_3_0,
            R.anim.scale_up_enter_3_1,
            R.anim.scale_up_enter_3_2,
            R.anim.scale_up_enter_3_3,
            R.anim.scale_up_enter_3_4,
            R.anim.scale_up_enter_3_5,
            R.anim.scale_up_enter_3_6,
        },
        {
            R.anim.scale_up_enter_4_0,
            R.anim.scale_up_enter_4_1,
            R.anim.scale_up_enter_4_2,
            R.anim.scale_up_enter_4_3,
            R.anim.scale_up_enter_4_4,
            R.anim.scale_up_enter_4_5,
            R.anim.scale_up_enter_4_6,
        },
        {
            R.anim.scale_up_enter_5_0,
            R.anim.scale_up_enter_5_1,
            R.anim.scale_up_enter_5_2,
            R.anim.scale_up_enter_5_3,
            R.anim.scale_up_enter_5_4,
            R.anim.scale_up_enter_5_5,
            R.anim.scale_up_enter_5_6,
        },
        {
            R.anim.scale_up_enter_6_0,
            R.anim.scale_up_enter_6_1,
            R.anim.scale_up_enter_6_2,
            R.anim.scale_up_enter_6_3,
            R.anim.scale_up_enter_6_4,
            R.anim.scale_up_enter_6_5,
            R.anim.scale_up_enter_6_6,
        },
    };
}
