package comparison

public fun <T> compareBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    // An empty selector list throws IllegalArgumentException.
    require(selectors.size > 0)
    return Comparator { o, o1 ->
        compareBySelectors(selectors = selectors, o = o, o1 = o1)
    }
}

public fun <T> compareBySelectors(
    selectors: Array<out (T) -> Comparable<*>?>,
    o: T,
    o1: T,
): Int = compareWithSelectors(o = o, o1 = o1, selectors = selectors)

public fun compareNullable(
    comparable: Comparable<Any?>?,
    comparable1: Comparable<Any?>?,
): Int = when {
    // The same reference, including two nulls, counts as equal; a null sorts before any non-null
    // value.
    comparable === comparable1 -> 0
    comparable == null -> -1
    comparable1 == null -> 1
    else -> {
        comparable.compareTo(comparable1)
    }
}

public fun <T> compareWithSelectors(
    o: T,
    o1: T,
    selectors: Array<out (T) -> Comparable<*>?>,
): Int {
    // Selectors run in order, so a later selector only breaks ties left by earlier ones.
    for (selector in selectors) {
        val one =
            compareNullable(selector(o) as Comparable<Any?>?, (selector(o1) as Comparable<Any?>?))
        if (one != 0) {
            return one
        }
    }
    return 0
}

@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
