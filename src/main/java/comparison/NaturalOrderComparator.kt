/*
 * One shared comparator object that defers entirely to compareTo.
 */
package comparison

/** Orders comparables by their own compareTo. */
object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
}
