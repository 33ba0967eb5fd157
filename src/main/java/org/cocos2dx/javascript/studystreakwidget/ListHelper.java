/*
 * Builds an unmodifiable two-element list through ListUtils, which rejects null elements.
 */
package org.cocos2dx.javascript.studystreakwidget;

import java.util.List;

public abstract class ListHelper {
    @SuppressWarnings("unchecked")
    public static <E> List<E> listOf(E first, E second) {
        return ListUtils.copyToUnmodifiableList((E[]) new Object[]{first, second});
    }
}
