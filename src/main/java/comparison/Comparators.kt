/*
 * Builds comparators from selector functions, comparing on each selector's result in turn with
 * nulls first, and offers a shared natural-order comparator.
 */
package comparison

public fun <T> compareBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    // An empty selector list throws IllegalArgumentException.
    require(selectors.size > 0)
    return Comparator { a, b ->
        compareBySelectors(selectors = selectors, a = a, b = b)
    }
}

public fun <T> compareBySelectors(
    selectors: Array<out (T) -> Comparable<*>?>,
    a: T,
    b: T,
): Int = compareWithSelectors(a = a, b = b, selectors = selectors)

public fun compareNullable(
    a: Comparable<Any?>?,
    b: Comparable<Any?>?,
): Int = when {
    // The same reference, including two nulls, counts as equal; a null sorts before any non-null
    // value.
    a === b -> 0
    a == null -> -1
    b == null -> 1
    else -> {
        a.compareTo(b)
    }
}

public fun <T> compareWithSelectors(
    a: T,
    b: T,
    selectors: Array<out (T) -> Comparable<*>?>,
): Int {
    // Selectors run in order, so a later selector only breaks ties left by earlier ones.
    for (selector in selectors) {
        // Both results are cast unchecked, so a selector that returns values of unrelated types
        // makes compareTo throw ClassCastException. With selectors age then name, (30, "b")
        // against (30, "a") ties on age and returns the name's positive result.
        val result =
            compareNullable(selector(a) as Comparable<Any?>?, selector(b) as Comparable<Any?>?)
        if (result != 0) {
            return result
        }
    }
    return 0
}

/**
 * Returns the one shared comparator, cast to the caller's type.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
