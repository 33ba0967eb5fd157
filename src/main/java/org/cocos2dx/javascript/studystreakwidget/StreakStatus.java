/*
 * Widget status for today; NONE means no streak is running.
 */
package org.cocos2dx.javascript.studystreakwidget;

enum StreakStatus {
    NONE,
    ACHIEVED,
    NOT_ACHIEVED,
    WARNING
}
