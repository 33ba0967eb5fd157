/*
 * Copies an array into a new list, throwing NullPointerException on the first null element, and
 * returns a read-only view; an empty array gives an empty list.
 */
package org.cocos2dx.javascript.studystreakwidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ListUtils {
    public static <E> List<E> copyToUnmodifiableList(E[] elements) {
        var answer = new ArrayList<E>(elements.length);
        for (E element : elements) answer.add(Objects.requireNonNull(element));
        return Collections.unmodifiableList(answer);
    }
}
