package com.sonyericsson.paneview;

/**
 * State of touch, used as shorthand when setting state.
 */
enum TouchState {
    RESTING,
    CLICKED,
    LONGPRESSED,
    DRAGGING_HORIZONTALLY,
    DRAGGING_VERTICALLY,
    /**
     * The touch passed the slop along an axis whose dragging is disabled.
     */
    NON_ACTIVE_DRAG
}
